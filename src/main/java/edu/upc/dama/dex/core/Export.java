package edu.upc.dama.dex.core;

import java.awt.Color;

/**
 * Says how Graph.export draws a graph: the graph's label, which types are written, and how each
 * node and edge looks. Each holder starts from the values the export uses when none is set.
 */
public interface Export {

    /** The output formats. */
    enum Type {
        /**
         * GRAPHVIZ output opens with "digraph G {" and carries the graph's label as graph
         * [label="..."].
         */
        GRAPHVIZ,
        GRAPHML,
        YGRAPHML
    }

    /** Called with the graph before anything is asked. */
    void prepare(Graph graph);

    /** Called once the export is written. */
    void release();

    /**
     * The label of the whole graph.
     */
    GraphExport getGraph();

    /** The look of every node of a type that getNode leaves to it (null). */
    NodeExport getNodeType(int type);

    /** The look of every edge of a type that getEdge leaves to it (null). */
    EdgeExport getEdgeType(int type);

    /**
     * The look of one node; null leaves it to getNodeType for the node's type.
     */
    NodeExport getNode(long node);

    /**
     * The look of one edge; null leaves it to getEdgeType for the edge's type.
     */
    EdgeExport getEdge(long edge);

    /** Whether the objects of a type are written. */
    boolean enableType(int type);

    /** The graph's label; without one the graph is named G. */
    class GraphExport {

        private String label = null;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /** The look of a node. Without a label it is named by its type and number. */
    class NodeExport {

        /**
         * YGraphML writes ROUND as an ellipse.
         */
        public enum Shape {
            BOX,
            ROUND
        }

        private String label = null;
        private Shape shape = Shape.BOX;
        /**
         * The default fill, written in YGraphML as #a5c3f6.
         */
        private Color color = new Color(0xA5C3F6);
        private Color colorLabel = Color.BLACK;
        private int fontSize = 10;
        private boolean fit = false;
        private float height = 25;
        private int width = 25;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Shape getShape() {
            return shape;
        }

        public void setShape(Shape shape) {
            this.shape = shape;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public Color getColorLabel() {
            return colorLabel;
        }

        public void setColorLabel(Color colorLabel) {
            this.colorLabel = colorLabel;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        /** Whether the size follows the label rather than height and width. */
        public boolean isFit() {
            return fit;
        }

        public void setFit(boolean fit) {
            this.fit = fit;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /** The look of an edge. */
    class EdgeExport {

        public enum Direction {
            DIRECTED,
            UNDIRECTED
        }

        private String label = null;
        private Color color = Color.LIGHT_GRAY;
        private Color colorLabel = Color.BLACK;
        private int fontSize = 10;
        private int width = 1;
        /**
         * A directed edge is drawn with an arrow at the head only; YGraphML writes it as
         * source="none" target="standard".
         */
        private Direction direction = Direction.DIRECTED;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public Color getColorLabel() {
            return colorLabel;
        }

        public void setColorLabel(Color colorLabel) {
            this.colorLabel = colorLabel;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public Direction getDirection() {
            return direction;
        }

        public void setDirection(Direction direction) {
            this.direction = direction;
        }
    }
}
