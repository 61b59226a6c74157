package com.sparsity.dex.gdb;

import java.io.FileNotFoundException;

/**
 * Stand-in for the native engine: it creates and opens the in-memory databases of this folder.
 * It checks no licence key, and every database it opens runs under the evaluation restriction
 * (see Graph.MAX_NODES).
 */
public class Dex {

    private final DexConfig cfg;

    public Dex(DexConfig cfg) {
        this.cfg = cfg;
    }

    public static String getVersion() {
        return "in-memory stand-in 1.0";
    }

    public Database create(String path, String alias) throws FileNotFoundException {
        return new Database(path, alias);
    }

    public Database open(String path, boolean readOnly) throws FileNotFoundException {
        return new Database(path, readOnly);
    }

    /**
     * No-op here; DEX shuts its engine down.
     */
    public void close() {
    }
}
