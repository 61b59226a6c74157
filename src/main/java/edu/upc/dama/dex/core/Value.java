package edu.upc.dama.dex.core;

import com.sparsity.dex.gdb.DataType;

import java.util.Calendar;

/**
 * A comparable data value that can be type of {@code INT}, {@code STRING}, {@code DOUBLE}, {@code BOOL}, {@code TIMESTAMP}, {@code TEXT}, {@code LONG}.
 */
public class Value {

    /**
     * Strings of this length or longer are rejected, so the longest accepted string has 2047
     * characters.
     */
    public static final int STRING_MAX_LENGTH = 2048;

    /**
     * Holds every non-text value, including NULL; the engine type of this handle decides the
     * scalar type reported.
     */
    private com.sparsity.dex.gdb.Value handle;

    /**
     * When non-null the value is TEXT, and this takes precedence over whatever the handle still
     * holds.
     */
    private TextStream stream;

    /**
     * The main constructor.
     *
     * @param value The associated handle for the value object.
     */
    Value(com.sparsity.dex.gdb.Value value) {
        // Stores the given handle itself, so later changes made through either reference are seen
        // by both.
        handle = value;
        stream = null;
    }

    /**
     * Innitialize a Value instance to NULL.
     */
    public Value() {
        handle = new com.sparsity.dex.gdb.Value();
        // Goes through setNull so the stream is cleared as well as the handle.
        setNull();
    }

    /**
     * Initialize a Value instance to Integer.
     *
     * @param v The integer value.
     * @see #setInt(int)
     */
    public Value(int v) {
        handle = new com.sparsity.dex.gdb.Value();
        setInt(v);
    }

    /**
     * Initialize a Value instance to Long.
     *
     * @param v The long value.
     * @see #setLong(long)
     */
    public Value(long v) {
        handle = new com.sparsity.dex.gdb.Value();
        setLong(v);
    }

    /**
     * Initialize a Value instance to String.
     *
     * @param v The string value.
     * @see #setString(String)
     */
    public Value(String v) {
        handle = new com.sparsity.dex.gdb.Value();
        setString(v);
    }

    /**
     * Initialize a Value instance to Boolean.
     *
     * @param v The boolean value.
     * @see #setBool(boolean)
     */
    public Value(boolean v) {
        handle = new com.sparsity.dex.gdb.Value();
        setBool(v);
    }

    /**
     * Initialize a Value instance to Double.
     *
     * @param v The double value.
     * @see #setDouble(double)
     */
    public Value(double v) {
        handle = new com.sparsity.dex.gdb.Value();
        setDouble(v);
    }

    /**
     * Initialize a Value instance to Timestamp.
     *
     * @param v The timestamp value.
     * @see #setTimestamp(Calendar)
     */
    public Value(Calendar v) {
        handle = new com.sparsity.dex.gdb.Value();
        setTimestamp(v);
    }

    /**
     * Initialize a Value instance to Text.
     *
     * @param v The text value.
     * @see #setTextStream(TextStream)
     */
    public Value(TextStream v) {
        handle = new com.sparsity.dex.gdb.Value();
        // setTextStream leaves the fresh handle as it is; the value reads as TEXT only while v is
        // non-null.
        setTextStream(v);
    }

    /**
     * Initialize a Value instance according to the datatype of the object
     * supplied. If the object is not either an Integer, String, Long, Double,
     * Boolean, TextStream or Calendar, an IllegalArgumentException will be
     * thrown.
     *
     * @param object The object.
     * @throws IllegalArgumentException if the type of the object is not
     * supported or the value's string length reaches 2048 characters.
     */
    public Value(Object object) {
        handle = new com.sparsity.dex.gdb.Value();
        // A null object gives a NULL value instead of an exception.
        if (object == null) {
            this.setNull();
        } else if (object instanceof Integer) {
            this.setInt(((Integer) object).intValue());
        } else if (object instanceof String) {
            // Same limit as setString: a 2048-character string throws, a 2047-character one is
            // stored.
            if (((String) object).length() >= STRING_MAX_LENGTH) {
                throw new IllegalArgumentException(
                        "Illegal argument object: object string length cannot exceed 2048 characters");
            }
            this.setString((String) object);
        } else if (object instanceof Double) {
            this.setDouble(((Double) object).doubleValue());
        } else if (object instanceof Boolean) {
            this.setBool(((Boolean) object).booleanValue());
        } else if (object instanceof Calendar) {
            this.setTimestamp((Calendar) object);
        } else if (object instanceof Long) {
            this.setLong(((Long) object).longValue());
        } else if (object instanceof TextStream) {
            this.setTextStream((TextStream) object);
        } else {
            // Boxed types not listed here, such as Short or Float, are rejected rather than
            // widened.
            throw new IllegalArgumentException(
                    "Illegal argument object: datatype not supported for "
                            + object.getClass().getName());
        }
    }

    /**
     * Returns the value corresponding to the Value object. A
     * {@link TextStream} object will be returned in the case this value holds a
     * TextStream.
     *
     * @return The value of the Value object
     */
    public Object get() {
        Object object = null;
        // The stream is checked first because setTextStream does not clear the handle, which may
        // still hold an earlier scalar.
        if (stream != null) {
            object = stream;
        } else if (!handle.isNull()) {
            // Only the six scalar engine types are mapped; any other engine type throws.
            switch (handle.getDataType()) {
                case Integer:
                    object = new Integer(handle.getInteger());
                    break;
                case String:
                    object = handle.getString();
                    break;
                case Double:
                    object = new Double(handle.getDouble());
                    break;
                case Boolean:
                    object = new Boolean(handle.getBoolean());
                    break;
                case Timestamp:
                    object = handle.getTimestampAsCalendar();
                    break;
                case Long:
                    object = new Long(handle.getLong());
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }
        return object;
    }

    /**
     * Displays the value of the Value object in String format.
     *
     * @return a String representation of the value of the Value object.
     */
    @Override
    public String toString() {
        if (stream != null) {
            return stream.toString();
        }
        if (!handle.isNull()) {
            // Timestamps are printed through Date.toString, which uses the default time zone, not
            // the handle's own text form.
            if (handle.getDataType() == DataType.Timestamp) {
                return handle.getTimestampAsCalendar().getTime().toString();
            }
            return handle.toString();
        }
        // A NULL value prints as the four letters "null" and never returns a null reference.
        return "null";
    }

    /**
     * Returns the type of the Value object.
     *
     * @return the type of the Value object. The available types are NULL(0),
     * INT(1), STRING(2), DOUBLE(3), BOOL(4), TIMESTAMP(5), LONG(6), TEXT(7)
     */
    public short getType() {
        // TEXT is tested before NULL for the same reason as in get: the handle may be null or
        // stale while a stream is set.
        if (stream != null) {
            return TEXT;
        }
        if (handle.isNull()) {
            return NULL;
        }
        return Value.convertToDataType(handle.getDataType());
    }

    /**
     * Sets the Value object's type to NULL.
     *
     * @return the Value object as a null type.
     */
    public Value setNull() {
        handle.setNull();
        stream = null;
        return this;
    }

    /**
     * Returns if the Value object is null type.
     *
     * @return whether the Value object is null type or not.
     */
    public boolean isNull() {
        // Null only when there is no stream and the handle is null; a set stream always makes the
        // value non-null.
        return stream == null && handle.isNull();
    }

    /**
     * Sets the Value object's type and value to integer.
     *
     * @param value The value of the assigned value object.
     * @return the Value object as an integer type.
     */
    public Value setInt(int value) {
        handle.setInteger(value);
        stream = null;
        return this;
    }

    /**
     * Returns the integer value of the Value object.
     *
     * @return the value of the Value object if its type is integer.
     * @exception ClassCastException if the type of the Value object is not
     * integer.
     */
    public int getInt() {
        checkType(INT);
        return handle.getInteger();
    }

    /**
     * Sets the Value object's type and value to String.
     *
     * @param value The new string value of the Value object.
     * @return the Value object as String type.
     * @throws IllegalArgumentException if the length of the string value
     * supplied reaches 2048 characters.
     */
    public Value setString(String value) {
        // A null string makes the value NULL instead of throwing.
        if (value == null) {
            setNull();
        } else {
            if (value.length() >= STRING_MAX_LENGTH) {
                throw new IllegalArgumentException(
                        "Illegal argument value: value length cannot exceed 2048 characters");
            }
            // The stream is cleared first so a former TEXT value does not keep masking the new
            // string.
            stream = null;
            handle.setString(value);
        }
        return this;
    }

    /**
     * Returns the string value of the Value object.
     *
     * @return the value of the Value object if its type is String.
     * @exception ClassCastException if the type of the Value object is not
     * String.
     */
    public String getString() {
        checkType(STRING);
        return handle.getString();
    }

    /**
     * Sets the Value object's type and value to Double.
     *
     * @param value The new double value of the Value object.
     * @return the Value object as DOUBLE type.
     */
    public Value setDouble(double value) {
        handle.setDouble(value);
        stream = null;
        return this;
    }

    /**
     * Returns the double value of the Value object.
     *
     * @return the value of the Value object if its type is Double.
     * @exception ClassCastException if the type of the Value object is not
     * Double.
     */
    public double getDouble() {
        checkType(DOUBLE);
        return handle.getDouble();
    }

    /**
     * Sets the Value object's type and value to Boolean.
     *
     * @param value The new boolean value of the Value object.
     * @return the Value object as Boolean type.
     */
    public Value setBool(boolean value) {
        handle.setBoolean(value);
        stream = null;
        return this;
    }

    /**
     * Returns the boolean value of the Value object.
     *
     * @return the value of the Value object if its type is Boolean.
     * @exception ClassCastException if the type of the Value object is not
     * Boolean.
     */
    public boolean getBool() {
        checkType(BOOL);
        return handle.getBoolean();
    }

    /**
     * Sets the Value object's type and value to Timestamp.
     *
     * @param value The new timestamp value of the Value object.
     * @return the Value object as Timestamp type.
     */
    public Value setTimestamp(Calendar value) {
        handle.setTimestamp(value);
        stream = null;
        return this;
    }

    /**
     * Returns the Calendar object for the timestamp value of the Value object.
     *
     * @return the value of the Value object as calendar, if its type is
     * Timestamp.
     * @exception ClassCastException if the type of the Value object is not
     * Timestamp.
     */
    public Calendar getTimestamp() {
        checkType(TIMESTAMP);
        return handle.getTimestampAsCalendar();
    }

    /**
     * Returns the value of the Timestamp.
     *
     * @return the value of the Value object as long, if its type is Timestamp.
     * @exception ClassCastException if the type of the Value object is not
     * Timestamp.
     */
    public long getTimestampValue() {
        checkType(TIMESTAMP);
        Calendar c = this.getTimestamp();
        // Milliseconds since the epoch, as given by Calendar.getTimeInMillis.
        return c.getTimeInMillis();
    }

    /**
     * Sets the Value object's type and value to long.
     *
     * @param value The new long value of the Value object.
     * @return the Value object as LONG type.
     */
    public Value setLong(long value) {
        handle.setLong(value);
        stream = null;
        return this;
    }

    /**
     * Returns the long value of the Value object.
     *
     * @return the value of the Value object if its type is Long.
     * @exception ClassCastException if the type of the Value object is not
     * Long.
     */
    public long getLong() {
        checkType(LONG);
        return handle.getLong();
    }

    /**
     * Sets the {@link TextStream} object. Intended to be used for example with
     * blobs, clobs, nclobs.
     *
     * @param tstrm the stream to associate.
     * @return the Value object as TextStream type.
     */
    public Value setTextStream(TextStream tstrm) {
        // The handle is left untouched, so passing null here turns the value back into whatever
        // scalar or NULL the handle held.
        stream = tstrm;
        return this;
    }

    /**
     * Returns the TextStream object of the Value object.
     *
     * @return the value of the Value object if its type is TextStream.
     * @exception ClassCastException if the type of the Value object is not
     * TextStream.
     */
    public TextStream getTextStream() {
        checkType(TEXT);
        return stream;
    }

    /**
     * Compares the Value object with the passed Value object. Both values must
     * be of the same type; an exception is thrown for different types, for a
     * null compared with a non-null value, and for text values.
     *
     * @param value the other Value object to compare with.
     * @return 0 if the two values are equals, -1 if the Value object's value is
     * smaller, and 1 if it is larger.
     */
    public short compare(Value value) {
        // Rules: text on either side throws, two NULLs are equal, NULL against non-NULL throws,
        // and non-NULL values must share the same engine type.
        if (stream == null && value.stream == null) {
            if (!handle.isNull() && !value.isNull()) {
                // Types are compared strictly, so an INT 1 against a LONG 1 throws instead of
                // comparing numerically.
                if (handle.getDataType() != value.getHandle().getDataType()) {
                    throw new RuntimeException("Value.compare/different types");
                }
                short rc = 0;
                // The engine result is folded to -1, 0 or 1; for example a raw 17 becomes 1.
                int cmp = handle.compare(value.getHandle());
                if (cmp < 0) {
                    rc = -1;
                } else if (cmp > 0) {
                    rc = 1;
                }
                return rc;
            } else if (handle.isNull() && value.isNull()) {
                return 0;
            }
            throw new RuntimeException("Cannot compare with null");
        }
        throw new RuntimeException("Cannot compare text values");
    }

    /**
     * Returns the name of the type specified.
     *
     * @param type a number representing a type. The available types are NULL(0),
     * INT(1), STRING(2), DOUBLE(3), BOOL(4), TIMESTAMP(5), LONG(6), TEXT(7)
     * @return The name of the type specified.
     * @throws IllegalArgumentException if the argument type is not one of the
     * types described above.
     */
    public static String getTypeName(short type) {
        String result = "";

        switch (type) {
            case NULL:
                result = "NULL";
                break;
            case INT:
                result = "INT";
                break;
            case STRING:
                result = "STRING";
                break;
            case DOUBLE:
                result = "DOUBLE";
                break;
            case BOOL:
                result = "BOOL";
                break;
            case TIMESTAMP:
                result = "TIMESTAMP";
                break;
            case LONG:
                result = "LONG";
                break;
            case TEXT:
                result = "TEXT";
                break;
            default:
                throw new IllegalArgumentException("Illegal argument type: type "
                        + type + " not valid.");
        }
        return result;
    }

    /**
     * Returns the number value of the type specified.
     *
     * @param typename the name of a type to check. The available types are NULL,
     * INT, STRING, DOUBLE, BOOL, TIMESTAMP, LONG and TEXT.
     * @return the value of the type specified.
     * @throws IllegalArgumentException if the argument typename is not one of the
     * typenames described above.
     *
     */
    public static short getType(String typename) {
        // Matching ignores case, so "int" and "Int" both give 1; a null name throws
        // NullPointerException.
        if (typename.equalsIgnoreCase("NULL")) {
            return NULL;
        }
        if (typename.equalsIgnoreCase("INT")) {
            return INT;
        }
        if (typename.equalsIgnoreCase("STRING")) {
            return STRING;
        }
        if (typename.equalsIgnoreCase("DOUBLE")) {
            return DOUBLE;
        }
        if (typename.equalsIgnoreCase("BOOL")) {
            return BOOL;
        }
        if (typename.equalsIgnoreCase("TIMESTAMP")) {
            return TIMESTAMP;
        }
        if (typename.equalsIgnoreCase("LONG")) {
            return LONG;
        }
        if (typename.equalsIgnoreCase("TEXT")) {
            return TEXT;
        }
        throw new IllegalArgumentException("Illegal argument type: + " + typename
                + " is not valid.");
    }

    /**
     * Returns the hash code for the Value object.
     *
     * @return the hash code for the Value object.
     */
    @Override
    public int hashCode() {
        // A TEXT value hashes by its stream, so equal text from two stream objects may hash
        // differently.
        return stream != null ? stream.hashCode() : handle.hashCode();
    }

    /**
     * Indicates whether some other Value object is "equal to" this one.
     *
     * @param obj the reference object with which to compare
     * @return true if this object is the same as the obj argument; false
     * otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // Throws instead of returning false when this value is TEXT or obj is a TextStream.
        if (stream == null && !(obj instanceof TextStream)) {
            return handle.equals(obj instanceof Value ? ((Value) obj).handle : obj);
        }
        throw new RuntimeException("Cannot compare text values");
    }

    /**
     * Checks whether the input value type argument is the same as the Value
     * object's associated type.
     *
     * @param type a value type argument to compare with.
     * @exception ClassCastException if the type of the Value object is not the
     * same as the input argument, with information on both types.
     */
    private void checkType(short type) {
        // getType is called again for the message, so both the expected and the actual type name
        // appear.
        if (this.getType() != type) {
            throw new ClassCastException("Illegal type:" + getTypeName(type)
                    + ", current type:" + getTypeName(getType()));
        }
    }

    /**
     * Method available to transform a value type into its corresponding embedded
     * engine value.
     *
     * @param datatype the value type argument.
     */
    static DataType convertFromDataType(short datatype) {
        // NULL has no engine counterpart here, so passing NULL or any code outside 1..7 throws.
        DataType dt;
        switch (datatype) {
            case INT:
                dt = DataType.Integer;
                break;
            case STRING:
                dt = DataType.String;
                break;
            case DOUBLE:
                dt = DataType.Double;
                break;
            case TIMESTAMP:
                dt = DataType.Timestamp;
                break;
            case BOOL:
                dt = DataType.Boolean;
                break;
            case LONG:
                dt = DataType.Long;
                break;
            case TEXT:
                dt = DataType.Text;
                break;
            default:
                throw new IllegalArgumentException("Invalid datatype");

        }
        return dt;
    }

    /**
     * Method available to transform an embedded engine value into its
     * corresponding value type.
     *
     * @param datatype the embedded engine value.
     */
    static short convertToDataType(DataType datatype) {
        short dt;
        switch (datatype) {
            case Integer:
                dt = INT;
                break;
            case String:
                dt = STRING;
                break;
            case Double:
                dt = DOUBLE;
                break;
            case Timestamp:
                dt = TIMESTAMP;
                break;
            case Boolean:
                dt = BOOL;
                break;
            case Long:
                dt = LONG;
                break;
            case Text:
                dt = TEXT;
                break;
            default:
                throw new IllegalArgumentException("Invalid datatype");

        }
        return dt;
    }

    /**
     * Return the associated Value handle.
     *
     * @return the Value according to the embedded engine implementation.
     */
    public com.sparsity.dex.gdb.Value getHandle() {
        return handle;
    }

    /**
     * Method to set the Value handle.
     *
     * @param value the value to be linked to the Value object.
     */
    void setHandle(com.sparsity.dex.gdb.Value value) {
        // Replacing the handle also drops any stream, so the value follows the new handle's type.
        handle = value;
        stream = null;
    }

    /**
     * Null value type.
     */
    public final static short NULL = 0;
    /**
     * Integer value type.
     */
    public final static short INT = 1;
    /**
     * String value type.
     */
    public final static short STRING = 2;
    /**
     * Double value type.
     */
    public final static short DOUBLE = 3;
    /**
     * Boolean value type.
     */
    public final static short BOOL = 4;
    /**
     * Timestamp value type.
     */
    public final static short TIMESTAMP = 5;
    /**
     * Long value type.
     */
    public final static short LONG = 6;
    /**
     * TextStream value type. Intended to be user with blobs, ncblos, clobs, nclobs.
     */
    public final static short TEXT = 7;

    /**
     * Method to check if the value type argument is valid.
     *
     * @param datatype the value type argument.
     * @return true if the type belongs to the set of value types, false otherwise.
     */
    static boolean isValidDatatype(short datatype) {
        // Relies on the type codes being contiguous from NULL (0) to TEXT (7).
        return ((datatype >= NULL) && (datatype <= TEXT));
    }

}
