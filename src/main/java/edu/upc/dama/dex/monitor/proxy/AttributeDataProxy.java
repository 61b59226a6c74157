/*
 * Holds a serializable copy of a graph attribute's metadata in plain public fields. The values can
 * be passed around or stored without the core attribute object.
 */
package edu.upc.dama.dex.monitor.proxy;

import edu.upc.dama.dex.core.Graph;

import java.io.Serializable;

public class AttributeDataProxy implements Serializable {

    public long   count    = 0;
    public short  datatype = 0;
    public String name     = "";
    public long   parent   = 0;
    public long   size     = 0;
    public int    type     = 0;
    public boolean isRanked = false;
    public short kind = 0;
    
    /**
     * Leaves every field at its declared default: zeros, an empty name and false.
     */
    public AttributeDataProxy() {
        
    }
    
    public AttributeDataProxy(Graph.AttributeData attrData) {
        count    = attrData.getCount();
        datatype = attrData.getDatatype();
        name     = attrData.getName();
        parent   = attrData.getParent();
        size     = attrData.getSize();
        type     = attrData.getType();
        kind     = attrData.getKind();
    }
    
}
