package edu.upc.dama.dex.core;

/**
 * <i><b>Deprecated!</b> - This enum is kept for compatibility purposes only.</i>
 * 
 * Operators for conditions.
 * <p>
 * <table class="tableClass">
 * <thead><tr><th><p><b>Constant</b></p></th><th><p><b>Name</b></p></th></tr></thead>
 * <tbody>
 * <tr><td>BETWEEN</td><td>Between arguments</td></tr>
 * <tr><td>EQ</td><td>Equal to argument</td></tr>
 * <tr><td>GE</td><td>Greater than, or equal to argument</td></tr>			
 * <tr><td>GT</td><td>Greater than argument</td></tr>
 * <tr><td>ILIKE</td><td>Case insensitive pattern matching</td></tr>
 * <tr><td>LE</td><td>Less than, or equal to argument</td></tr>
 * <tr><td>LIKE</td><td>Pattern matching</td></tr>
 * <tr><td>LT</td><td>Less than argument</td></tr>
 * <tr><td>NE</td><td>Not equal to the argument</td></tr>
 * <tr><td>ERE</td><td>Regular expression matching</td></tr>
 * </tbody>
 * </table>
 */
@Deprecated
public enum Operation { 
	
	/**
	 * Value is less than the value
	 */
	LT(1), 
	
	/**
	 * Value is less than or equal to the value
	 */
	LE(2),
	
	/**
	 * Value is equal to the value
	 */
	EQ(3), 
	
	/**
	 * Value is greater than or equal to the value
	 */
	GE(4), 
	
	/**
	 * Value is greater than the value
	 */
	GT(5), 
	
	/**
	 * Value is not equal to the value
	 */
	NE(6), 
	
	/**
	 * Value is between the lower and upper probe values
	 */
	BETWEEN(9), 
	
	/**
	 * Value matches the pattern
	 */
	LIKE(7),
	
	/**
	 * Value matches the pattern, ignoring the case
	 */
	ILIKE(11),
	
	/**
	 * Value matches the regular expression.
	 */
	ERE(12);

	/**
	 * The code is not the ordinal: BETWEEN is 9 but declared before LIKE (7). Use toShort() where
	 * the code is needed.
	 */
	private short op;
	
	private Operation(int op) {
		this.op = (short) op;
	}
	
	public short toShort() {
		return this.op;
	}
	
	/**
	 * Checks only whether this operator applies to the value's type, not whether the comparison
	 * holds. A null value is accepted for every operator.
	 */
	public boolean satisfy(Value v){
                    
                if(v != null) {
                    short type = v.getType();

                    // NULL accepts every operation; LIKE/ILIKE need STRING; BOOL only allows EQ and NE
                    if(type != Value.NULL) {

                        if(this == Operation.LIKE || this == Operation.ILIKE) {
                            return type == Value.STRING;
                        } else if(type == Value.BOOL) {
                            return this == Operation.EQ || this == Operation.NE;
                        }
                    }
                }
		return true;
	}
}
