package com.sparsity.dex.gdb;

/**
 * Stand-in for the native engine's database statistics, filled by Database.getStatistics.
 */
public class DatabaseStatistics {

    long data;
    long read;
    long write;

    public long getData() {
        return data;
    }

    public long getRead() {
        return read;
    }

    public long getWrite() {
        return write;
    }

    /**
     * Always 0 in this stub; DEX reports its cache usage.
     */
    public long getCache() {
        return 0;
    }

    public long getTemp() {
        return 0;
    }
}
