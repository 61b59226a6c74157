package edu.upc.dama.dex.io;

import edu.upc.dama.dex.core.Graph;

/**
 * The extension of the loader for loading edges with different tails 
 * positions and semantics.
 *
 * This class is used to load edges that have their tail and head are 
 * not identified in the FIRST and SECOND columns of the input file but are 
 * available by specifying their positions in the file and the attribute's 
 * names of those attributes by which to match.
 *
 */
public class EdgeTypeLoader extends Loader {

    /**
     * Construct of Loader, that will load the EdgeType defined by the parameter. 
     * The tail and head position are different from the defaults.
     * 
     * @param rowReader a {@link RowReader} to get the line to parse.
     * @param graph the graph wrapper associated to the database
     * @param edgeType the description of the edge type to be loaded.
     * @param tailAttr The tailAttr value. 
     * @param tailPos The tailPos value. 
     * @param headAttr The headAttr value. 
     * @param headPos The headPos value. 
     * @see Loader#Loader(RowReader, Graph, int)
     */
    public EdgeTypeLoader(RowReader rowReader, Graph graph, int edgeType, long tailAttr, int tailPos, long headAttr, int headPos) {
        // The superclass constructor runs first, before the custom head and tail settings below
        // are in place.
        super(rowReader, graph, edgeType);

        // Checked only when assertions are enabled; otherwise a non-edge type is not caught here.
        assert graph.isTypeEdge(edgeType);

        this.headAttr = headAttr;
        Graph.AttributeData headAttrData = graph.getAttributeData(headAttr);
        // a basic attribute is neither indexed nor unique
        if (headAttrData.getKind() == Graph.ATTR_KIND_BASIC) {
            throw new IllegalArgumentException("Attribute " + graph.getTypeData(headAttrData.getType()).getName() + "." + headAttrData.getName() + " must be indexed or unique");
        }
        this.headPos = headPos;

        this.tailAttr = tailAttr;
        Graph.AttributeData tailAttrData = graph.getAttributeData(tailAttr);
        // The tail attribute gets the same check as the head attribute; the message names both
        // type and attribute.
        if (tailAttrData.getKind() == Graph.ATTR_KIND_BASIC) {
            throw new IllegalArgumentException("Attribute " + graph.getTypeData(tailAttrData.getType()).getName() + "." + tailAttrData.getName() + " must be indexed or unique");
        }
        this.tailPos = tailPos;

        // The datatypes come from the same two attribute ids that were validated above.
        tailType = graph.getAttributeData(tailAttr).getDatatype();
        headType = graph.getAttributeData(headAttr).getDatatype();
    }
}
