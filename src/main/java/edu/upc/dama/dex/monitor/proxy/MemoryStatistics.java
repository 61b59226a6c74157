/*
 * Wraps a map of named memory figures. The constants are the keys callers use to look values up.
 */
package edu.upc.dama.dex.monitor.proxy;

import java.io.Serializable;
import java.util.HashMap;

public class MemoryStatistics implements Serializable {

    public static final String SYSTEM_MEMORY_FREE = "system.memory.free";
    public static final String SYSTEM_MEMORY_TOTAL = "system.memory.total";
    public static final String SYSTEM_MEMORY_MAX = "system.memory.max";

    /**
     * The map passed to the constructor is stored as given, so later changes to it show through
     * get.
     */
    private HashMap<String, Long> properties;

    public MemoryStatistics(HashMap<String, Long> properties) {
        this.properties = properties;
    }

    /**
     * Returns null when no value is stored under the id.
     */
    public Long get(String id) {
        return properties.get(id);
    }
}
