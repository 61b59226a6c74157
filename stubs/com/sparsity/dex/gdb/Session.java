package com.sparsity.dex.gdb;

import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.util.TreeSet;

/**
 * Stand-in for the native engine's session. Committing writes the image; closing drops the
 * session attributes made through its graph.
 */
public class Session {

    private final Database db;
    private Graph graph = null;

    Session(Database db) {
        this.db = db;
    }

    public Graph getGraph() {
        if (graph == null) {
            graph = new Graph(db, this);
        }
        return graph;
    }

    /**
     * No-op here; the native engine starts a transaction.
     */
    public void begin() {
    }

    public void commit() {
        try {
            db.save();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Objects newObjects() {
        return new Objects(new TreeSet<Long>());
    }

    public void close() {
        synchronized (db) {
            db.attributes.values().removeIf(a -> a.owner == this);
        }
    }
}
