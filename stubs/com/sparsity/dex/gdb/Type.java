package com.sparsity.dex.gdb;

import java.io.Serializable;

/**
 * Stand-in for the native engine's type: a node type or an edge type, directed or not,
 * restricted to a tail and a head node type or not, with neighbours materialised or not.
 */
public class Type implements Serializable {

    private final int id;
    private final String name;
    private final ObjectType objectType;
    private final boolean directed;
    private final boolean neighbors;
    private final int from;
    private final int to;

    Type(int id, String name, ObjectType objectType, boolean directed, boolean neighbors, int from, int to) {
        this.id = id;
        this.name = name;
        this.objectType = objectType;
        this.directed = directed;
        this.neighbors = neighbors;
        this.from = from;
        this.to = to;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public boolean getIsDirected() {
        return directed;
    }

    public boolean getAreNeighborsIndexed() {
        return neighbors;
    }

    public boolean getIsRestricted() {
        return from != 0;
    }

    public int getRestrictedFrom() {
        return from;
    }

    public int getRestrictedTo() {
        return to;
    }
}
