package com.sparsity.dex.gdb;

/**
 * Stand-in for the native engine's edge data: the tail and head of an edge.
 */
public class EdgeData {

    private final long tail;
    private final long head;

    EdgeData(long tail, long head) {
        this.tail = tail;
        this.head = head;
    }

    public long getTail() {
        return tail;
    }

    public long getHead() {
        return head;
    }
}
