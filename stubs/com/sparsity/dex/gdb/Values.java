package com.sparsity.dex.gdb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the native engine's distinct values of an attribute, taken when asked for.
 */
public class Values {

    private final ArrayList<Value> values;

    Values(Collection<Value> ascending) {
        values = new ArrayList<Value>(ascending);
    }

    public ValuesIterator iterator(Order order) {
        ArrayList<Value> list = new ArrayList<Value>(values);
        if (order == Order.Descendent) {
            Collections.reverse(list);
        }
        return new ValuesIterator(list.iterator());
    }

    public void close() {
    }
}
