package com.sparsity.dex.gdb;

import java.util.Iterator;

/**
 * Stand-in for the native engine's values iterator.
 */
public class ValuesIterator {

    private final Iterator<Value> it;

    ValuesIterator(Iterator<Value> it) {
        this.it = it;
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public Value next() {
        return it.next().copy();
    }

    /**
     * Does nothing here; the native iterator frees its storage.
     */
    public void close() {
    }
}
