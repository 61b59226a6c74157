/*
 * Copies the ids it is given and keeps their order.
 */
package com.sparsity.dex.gdb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Stand-in for the native engine's list of attribute ids.
 */
public class AttributeList implements Iterable<Integer> {

    private final ArrayList<Integer> ids;

    AttributeList(Collection<Integer> ids) {
        this.ids = new ArrayList<Integer>(ids);
    }

    public int count() {
        return ids.size();
    }

    public Iterator<Integer> iterator() {
        return ids.iterator();
    }
}
