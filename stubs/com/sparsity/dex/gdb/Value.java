package com.sparsity.dex.gdb;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stand-in for the native engine's value: null or one Boolean, Integer, Long, Double, Timestamp
 * (kept as milliseconds) or String. Equal and hashed by content, ordered within one data type.
 */
public class Value implements Serializable, Comparable<Value> {

    private DataType type = null;
    private Object data = null;

    public Value() {
    }

    Value(DataType type, Object data) {
        this.type = data == null ? null : type;
        this.data = data;
    }

    Value copy() {
        return new Value(type, data);
    }

    Object data() {
        return data;
    }

    void set(Value v) {
        type = v == null ? null : v.type;
        data = v == null ? null : v.data;
    }

    public boolean isNull() {
        return data == null;
    }

    public DataType getDataType() {
        return type;
    }

    public void setNull() {
        set(null);
    }

    public void setInteger(int v) {
        set(new Value(DataType.Integer, v));
    }

    public void setLong(long v) {
        set(new Value(DataType.Long, v));
    }

    public void setDouble(double v) {
        set(new Value(DataType.Double, v));
    }

    public void setBoolean(boolean v) {
        set(new Value(DataType.Boolean, v));
    }

    public void setString(String v) {
        set(new Value(DataType.String, v));
    }

    public void setTimestamp(Calendar v) {
        set(new Value(DataType.Timestamp, v == null ? null : v.getTimeInMillis()));
    }

    public int getInteger() {
        return (Integer) as(DataType.Integer);
    }

    public long getLong() {
        return (Long) as(DataType.Long);
    }

    public double getDouble() {
        return (Double) as(DataType.Double);
    }

    public boolean getBoolean() {
        return (Boolean) as(DataType.Boolean);
    }

    public String getString() {
        return (String) as(DataType.String);
    }

    public Calendar getTimestampAsCalendar() {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis((Long) as(DataType.Timestamp));
        return c;
    }

    private Object as(DataType t) {
        if (type != t) {
            throw new ClassCastException("Value is " + type + ", not " + t);
        }
        return data;
    }

    /**
     * Orders two values of one data type; a null value comes first.
     */
    @SuppressWarnings("unchecked")
    public int compare(Value v) {
        if (data == null || v.data == null) {
            return (data == null ? 0 : 1) - (v.data == null ? 0 : 1);
        }
        if (type != v.type) {
            throw new IllegalArgumentException("Cannot compare " + type + " with " + v.type);
        }
        return ((Comparable<Object>) data).compareTo(v.data);
    }

    public int compareTo(Value v) {
        return compare(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && type == ((Value) o).type
                && (data == null ? ((Value) o).data == null : data.equals(((Value) o).data));
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
