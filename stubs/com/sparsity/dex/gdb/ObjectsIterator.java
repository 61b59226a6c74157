package com.sparsity.dex.gdb;

import java.util.NavigableSet;

/**
 * Stand-in for the native engine's object iterator. It walks the set in ascending order from
 * the last oid it gave, so the set may change while it is open.
 */
public class ObjectsIterator {

    private final NavigableSet<Long> set;
    private Long last;

    ObjectsIterator(NavigableSet<Long> set, Long before) {
        this.set = set;
        this.last = before;
    }

    private Long peek() {
        return last != null ? set.higher(last) : set.isEmpty() ? null : set.first();
    }

    public boolean hasNext() {
        return peek() != null;
    }

    public long next() {
        Long n = peek();
        if (n == null) {
            throw new java.util.NoSuchElementException();
        }
        last = n;
        return n;
    }

    public void close() {
    }
}
