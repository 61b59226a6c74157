/*
 * Edge navigation that also names a weight attribute, checked at construction to belong to the
 * edge type; equality and hashing cover edge type, direction and attribute.
 */
package edu.upc.dama.dex.algorithms.navigation;

import edu.upc.dama.dex.core.Graph;

import java.util.Set;

public class WeightedEdgeNavigation extends EdgeNavigation {
    private long attrtype;
    
    public WeightedEdgeNavigation(Graph graph, int edgetype, short direction,
                                  long attributetype) {
        // Must run before the attribute check, which reads the eType field this call sets.
        super(graph, edgetype, direction);
        
        assertEdgeAttributeType(graph, attributetype);
        
        attrtype = attributetype;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match keeps this from equalling an unweighted navigation.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WeightedEdgeNavigation other = (WeightedEdgeNavigation) obj;
        if (this.eType != other.eType) {
            return false;
        }
        if (this.direction != other.direction) {
            return false;
        }
        if (this.attrtype != other.attrtype) {
            return false;
        }
        return true;
    }
    /**
     * Returns the weight attribute type.
     * @return Attribute type.
     */
    public long getAttributeType() {
        return attrtype;
    }

    /**
     * Returns the hashcode of the edge information.
     * @return Edge information hashcode.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + this.eType;
        hash = 53 * hash + this.direction;
        // Folds the 64-bit attribute id into an int by XORing its high and low halves, the same
        // mix Long.hashCode uses.
        hash = 53 * hash + (int) (this.attrtype ^ (this.attrtype >>> 32));
        return hash;
    }
    
    private void assertEdgeAttributeType(Graph graph, long attributetype) {
        Set<Long> attrs = graph.getAttributesFromType(eType);
        
        // An attribute that exists in the graph but belongs to another type is rejected too.
        if (! attrs.contains(attributetype)) {
            throw new IllegalArgumentException("The given attribute type " + attributetype + " is not " +
                    "valid.");
        }
    }

}
