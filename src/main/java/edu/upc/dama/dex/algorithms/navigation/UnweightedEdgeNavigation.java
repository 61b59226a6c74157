/*
 * Edge navigation without a weight, with value equality on edge type and direction so instances
 * can act as hash keys.
 */
package edu.upc.dama.dex.algorithms.navigation;

import edu.upc.dama.dex.core.Graph;

public class UnweightedEdgeNavigation extends EdgeNavigation {
    
    public UnweightedEdgeNavigation(Graph graph, int edgeType, short direction) {
        super(graph, edgeType, direction);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match means this never equals a WeightedEdgeNavigation with the same type
        // and direction.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UnweightedEdgeNavigation other = (UnweightedEdgeNavigation) obj;
        if (this.eType != other.eType) {
            return false;
        }
        if (this.direction != other.direction) {
            return false;
        }
        return true;
    }
    /**
     * Returns the hashcode of the edge information.
     * @return Edge information's hashcode.
     */
    @Override
    public int hashCode() {
        // Example: eType 3 gives 23*5+3 = 118, then 118*23 + direction = 2714 + direction.
        int hash = 5;
        hash = 23 * hash + eType;
        hash = 23 * hash + direction;
        return hash;
    }
}
