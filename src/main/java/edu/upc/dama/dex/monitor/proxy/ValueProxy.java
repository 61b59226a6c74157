package edu.upc.dama.dex.monitor.proxy;

import edu.upc.dama.dex.core.Value;

import java.io.Serializable;

public class ValueProxy implements Serializable {
    public Object obj;
    public String typename;

    /**
     * Keeps the raw object and its type name so the value can be shown without the core Value
     * class.
     */
    public ValueProxy(Value value) {
	obj = value.get();
	typename = Value.getTypeName(value.getType());
    }

    /**
     * @return the text of the wrapped value, or "" when it is null
     */
    @Override
    public String toString() {
	return obj == null ? ""  : obj.toString();
    }

}
