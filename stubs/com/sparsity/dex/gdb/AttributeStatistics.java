/*
 * A plain holder that Graph.getAttributeStatistics fills in; min, max and mode start as empty
 * Values.
 */
package com.sparsity.dex.gdb;

/**
 * Stand-in for the native engine's attribute statistics, filled by Graph.getAttributeStatistics.
 */
public class AttributeStatistics {

    long total;
    long nulls;
    long distinct;
    Value min = new Value();
    Value max = new Value();
    Value mode = new Value();
    long modeCount;
    double mean;
    double variance;
    double median;

    public long getTotal() {
        return total;
    }

    public long getNull() {
        return nulls;
    }

    public long getDistinct() {
        return distinct;
    }

    public Value getMin() {
        return min;
    }

    public Value getMax() {
        return max;
    }

    public Value getMode() {
        return mode;
    }

    public long getModeCount() {
        return modeCount;
    }

    public double getMean() {
        return mean;
    }

    public double getVariance() {
        return variance;
    }

    public double getMedian() {
        return median;
    }
}
