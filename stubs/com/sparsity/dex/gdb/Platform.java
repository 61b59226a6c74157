package com.sparsity.dex.gdb;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Stand-in for the native engine's platform probe: it reads the JVM's management beans.
 */
public class Platform {

    public static void GetStatistics(PlatformStatistics ps) {
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // Unlike the native OS split, user time covers live JVM threads only; system time takes
        // the rest.
        long user = 0;
        for (long id : threads.getAllThreadIds()) {
            user += Math.max(0, threads.getThreadUserTime(id));
        }
        ps.cpus = os.getAvailableProcessors();
        ps.realTime = ManagementFactory.getRuntimeMXBean().getUptime() * 1000;
        ps.userTime = user / 1000;
        ps.systemTime = Math.max(0, os.getProcessCpuTime() - user) / 1000;
        ps.totalMem = os.getTotalMemorySize();
        ps.availableMem = os.getFreeMemorySize();
    }
}
