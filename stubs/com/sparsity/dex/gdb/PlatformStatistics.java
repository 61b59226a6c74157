package com.sparsity.dex.gdb;

/**
 * Stand-in for the native engine's platform statistics, filled by Platform.GetStatistics. Times
 * are in microseconds, memory in bytes.
 */
public class PlatformStatistics {

    int cpus;
    long realTime;
    long userTime;
    long systemTime;
    long totalMem;
    long availableMem;

    public int GetNumCPUs() {
        return cpus;
    }

    public long GetRealTime() {
        return realTime;
    }

    public long GetUserTime() {
        return userTime;
    }

    public long GetSystemTime() {
        return systemTime;
    }

    public long GetTotalMem() {
        return totalMem;
    }

    public long GetAvailableMem() {
        return availableMem;
    }
}
