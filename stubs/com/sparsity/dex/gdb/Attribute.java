package com.sparsity.dex.gdb;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the native engine's attribute. It also holds the attribute's values, by object
 * and by value, so that it can answer selects, statistics and distinct values.
 */
public class Attribute implements Serializable {

    private final int id;
    private final String name;
    private final int typeId;
    private final DataType dataType;
    AttributeKind kind;
    /** The session that made a session attribute; null for a persistent one. */
    transient Session owner;
    final TreeMap<Long, Value> values = new TreeMap<Long, Value>();
    final TreeMap<Value, TreeSet<Long>> index = new TreeMap<Value, TreeSet<Long>>();

    Attribute(int id, String name, int typeId, DataType dataType, AttributeKind kind) {
        this.id = id;
        this.name = name;
        this.typeId = typeId;
        this.dataType = dataType;
        this.kind = kind;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return typeId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public AttributeKind getKind() {
        return kind;
    }

    /**
     * @return the number of distinct values
     */
    public long getSize() {
        return index.size();
    }

    /**
     * @return the number of objects that hold a value
     */
    public long getCount() {
        return values.size();
    }

    /**
     * Sets (or, with a null value, removes) the value of an object; a unique attribute refuses a
     * value that another object holds.
     */
    void put(long oid, Value v) {
        if (v != null && !v.isNull()) {
            if (v.getDataType() != dataType) {
                throw new IllegalArgumentException("Attribute " + name + " takes " + dataType + ", not " + v.getDataType());
            }
            TreeSet<Long> holders = index.get(v);
            if (kind == AttributeKind.Unique && holders != null && !holders.contains(oid)) {
                throw new IllegalArgumentException("Unique attribute " + name + " already holds " + v);
            }
        }
        Value old = values.remove(oid);
        if (old != null) {
            TreeSet<Long> holders = index.get(old);
            holders.remove(oid);
            if (holders.isEmpty()) {
                index.remove(old);
            }
        }
        if (v != null && !v.isNull()) {
            values.put(oid, v.copy());
            index.computeIfAbsent(v.copy(), k -> new TreeSet<Long>()).add(oid);
        }
    }
}
