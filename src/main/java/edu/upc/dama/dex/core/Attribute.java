/*
 * Deprecated name/value pair whose toString shows placeholders for null parts, e.g.
 * "<no-name>=<no-value>".
 */
package edu.upc.dama.dex.core;

@Deprecated
public final class Attribute {

	public String name; //attribute name
	public Value value; //the value object

	@Override
	public String toString() {
            return (name != null ? name : "<no-name>") + "=" + (value != null ? value : "<no-value>");
	}

}
