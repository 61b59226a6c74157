package edu.upc.dama.dex.io;

import edu.upc.dama.dex.core.Graph;

/**
 * The extension of the exporter for exporting edges with different tails
 * positions and semantics.
 *
 *
 */
public class EdgeTypeExporter extends Exporter {

    /**
     * Construct of Exporter to export the EdgeType defined by the parameter. 
     * The tail and head position are different from the defaults.
     * 
     * @param rowWriter the stream to write the edges
     * @param graph the graph wrapper associated to the database
     * @param edgeType the description of the edge type to be exported.
     * @param tailPos The tailPos value. 
     * @param tailAttr The tailAttr value. 
     * @param headPos The headPos value. 
     * @param headAttr The headAttr value. 
     * @see Exporter#Exporter(RowWriter, Graph, int)
     */
    public EdgeTypeExporter(RowWriter rowWriter, Graph graph, int edgeType, int tailPos, long tailAttr, int headPos, long headAttr) {
        // The superclass constructor runs before these assignments, so it cannot see the custom
        // positions and attributes.
        super(rowWriter, graph, edgeType);
        // tailPos and tailAttr select the column holding the tail and the attribute used to match
        // it; headPos and headAttr do the same for the head.
        this.tailPos = tailPos;
        this.tailAttr = tailAttr;
        this.headPos = headPos;
        this.headAttr = headAttr;
    }

    /**
     * Construct of Exporter to export the EdgeType defined by the parameter. 
     * The tail and head position are different from the defaults.
     * 
     * @param rowWriter the stream to write the edges
     * @param graph the graph wrapper associated to the database
     * @param edgeType the description of the edge type to be exported.
     * @param exportAttr the attribute identifiers of the attributes of the edge.
     * @param tailPos The tailPos value. 
     * @param tailAttr The tailAttr value. 
     * @param headPos The headPos value. 
     * @param headAttr The headAttr value. 
     * @see Exporter#Exporter(RowWriter, Graph, int, Long[])
     */
    public EdgeTypeExporter(RowWriter rowWriter, Graph graph, int edgeType, Long[] exportAttr, int tailPos, long tailAttr, int headPos, long headAttr) {
        // As above, the inherited fields are overwritten only after the superclass constructor,
        // with its attribute list, has finished.
        super(rowWriter, graph, edgeType, exportAttr);
        this.tailPos = tailPos;
        this.tailAttr = tailAttr;
        this.headPos = headPos;
        this.headAttr = headAttr;
    }
}
