/*
 * Snapshots system statistics into serializable public fields. minus turns a later snapshot into
 * CPU-time and elapsed-time deltas against an earlier one.
 */
package edu.upc.dama.dex.monitor.proxy;

import edu.upc.dama.dex.core.DEX;

import java.io.Serializable;

public class DEXStatistics implements Serializable {

    public int cpu;
    public long realTime;
    /**
     * Neither constructor assigns this field, so it stays -1 unless set from outside.
     */
    public double cpuPercent = -1;
    public long userTime;
    public long sysTime;
    public long totalMem ;
    public long availMem;

    public DEXStatistics() {
	cpu = 0;
	realTime = 0;
	userTime = 0;
	sysTime = 0;
	totalMem = 0;
	availMem = 0;
    }

    public DEXStatistics(DEX.SystemStatistics sys) {
	cpu = sys.cpu;
	realTime = sys.realTime;
	userTime = sys.userTime;
	sysTime = sys.sysTime;
	totalMem = sys.totalMem;
	availMem = sys.availMem;
    }

    /**
     * Changes this object in place and returns it, so calls can be chained. Only user, system and
     * real time are reduced; cpu and both memory figures keep this snapshot's values. A null
     * argument leaves everything unchanged. Example: userTime 500 minus an earlier 200 gives 300.
     */
    public DEXStatistics minus(DEXStatistics earlier) {
	if (earlier!=null) {
	    userTime -= earlier.userTime;
	    sysTime -= earlier.sysTime;
	    realTime -= earlier.realTime;
	}
	return this;
    }
}
