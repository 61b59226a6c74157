/*
 * Copies the five counters of a graph pool statistics object into serializable public fields. The
 * only constructor reads from its argument, so it needs a non-null source.
 */
package edu.upc.dama.dex.monitor.proxy;

import edu.upc.dama.dex.core.GraphPool;

import java.io.Serializable;

public class GraphPoolStatistics implements Serializable {

    public long in    = 0;
    public long out   = 0;
    public long data  = 0;
    public long cache = 0;
    public long temp  = 0;

    public GraphPoolStatistics(GraphPool.Statistics st) {
        in    = st.in;
        out   = st.out;
        data  = st.data;
        cache = st.cache;
        temp  = st.temp;
    }

}
