/*
 * Stores an edge type and a direction for graph navigation after checking both against a graph, so
 * subclasses only hold settings that passed validation; any failed check throws
 * IllegalArgumentException before a field is set.
 */
package edu.upc.dama.dex.algorithms.navigation;

import edu.upc.dama.dex.core.Graph;

public abstract class EdgeNavigation {
    protected int eType;
    protected short direction;
    
    public EdgeNavigation(Graph graph, int edgetype, short edgedirection) {
        // Direction is checked first, so a bad direction is reported even when the edge type is
        // also invalid.
        assertDirection(edgedirection);
        assertEdgeType(graph, edgetype);
        
        eType = edgetype;
        direction = edgedirection;
    }
    
    public int getType() {
        return eType;
    }
    
    
    public short getDirection() {
        return direction;
    }
    
    private void assertDirection(short edgedirection) {
        // only the three edge direction codes are accepted
        switch(edgedirection) {
            case Graph.EDGES_IN:
            case Graph.EDGES_OUT:
            case Graph.EDGES_BOTH:
                break;
            default:
                throw new IllegalArgumentException("The given edge direction " + edgedirection + " is not " +
                        "valid.");
        }
    }
    
    private void assertEdgeType(Graph graph, int edgetype) {
        // The type must be an edge type of this graph.
        if (!graph.isTypeEdge(edgetype)) {
            throw new IllegalArgumentException("The given edge type " + edgetype + " doesn't exist " +
                    "in the graph.");
        }
    }
    
}
