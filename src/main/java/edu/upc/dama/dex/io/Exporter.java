package edu.upc.dama.dex.io;

import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.Identifiers;
import edu.upc.dama.dex.core.Objects;
import edu.upc.dama.dex.core.TextStream;
import edu.upc.dama.dex.core.Value;
import edu.upc.dama.dex.utils.StringLib;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TreeSet;

/**
 * Writes the objects of a type to a {@link RowWriter} in the form a {@link Loader} reads back: a
 * first row naming the columns, then one row per object, a null value as an empty cell. An
 * edge's tail and head stand at tailPos and headPos, as oids or, where tailAttr and headAttr are
 * set, as the values of those attributes; the attributes fill the other columns in order.
 */
public class Exporter {

    protected RowWriter rowWriter;
    protected Graph graph;
    protected int type;
    protected Long[] attributes;
    protected int tailPos = 0;
    protected int headPos = 1;
    protected long tailAttr = Identifiers.INVALID_ATTRIBUTE;
    protected long headAttr = Identifiers.INVALID_ATTRIBUTE;

    /**
     * Exports every attribute of the type.
     */
    public Exporter(RowWriter rowWriter, Graph graph, int type) {
        // The TreeSet drops repeated attributes and sorts the ids, so the columns follow ascending
        // attribute id.
        this(rowWriter, graph, type, new TreeSet<Long>(graph.getAttributesFromType(type)).toArray(new Long[0]));
    }

    public Exporter(RowWriter rowWriter, Graph graph, int type, Long[] attributes) {
        this.rowWriter = rowWriter;
        this.graph = graph;
        this.type = type;
        this.attributes = attributes;
    }

    public void run() throws IOException {
        boolean isEdge = graph.isTypeEdge(type);
        // For an edge, the attribute columns skip tailPos and headPos. With tailPos 1, headPos 3
        // and three attributes, the attributes go to columns 0, 2 and 4 of a five-cell row.
        // tailPos and headPos must differ and be below attributes.length + 2, or a column falls
        // outside the row.
        int[] cols = new int[attributes.length];
        int c = 0;
        for (int i = 0; i < attributes.length; i++) {
            while (isEdge && (c == tailPos || c == headPos)) {
                c++;
            }
            cols[i] = c++;
        }
        String[] row = new String[attributes.length + (isEdge ? 2 : 0)];
        for (int i = 0; i < attributes.length; i++) {
            row[cols[i]] = graph.getAttributeData(attributes[i]).getName();
        }
        if (isEdge) {
            // The tail and head columns are headed "tail" and "head" for oids, or by the name of
            // the attribute that identifies the node.
            row[tailPos] = tailAttr == Identifiers.INVALID_ATTRIBUTE ? "tail" : graph.getAttributeData(tailAttr).getName();
            row[headPos] = headAttr == Identifiers.INVALID_ATTRIBUTE ? "head" : graph.getAttributeData(headAttr).getName();
        }
        rowWriter.writeNext(row);
        Objects objs = graph.select(type);
        Objects.Iterator it = objs.iterator();
        while (it.hasNext()) {
            long oid = it.next();
            // Each row gets a fresh array, so a writer that keeps an earlier row never sees it
            // change.
            row = new String[row.length];
            for (int i = 0; i < attributes.length; i++) {
                row[cols[i]] = cell(oid, attributes[i]);
            }
            if (isEdge) {
                long[] ends = graph.getEdge(oid);
                // getEdge gives the tail at index 0 and the head at index 1.
                row[tailPos] = tailAttr == Identifiers.INVALID_ATTRIBUTE ? Long.toString(ends[0]) : cell(ends[0], tailAttr);
                row[headPos] = headAttr == Identifiers.INVALID_ATTRIBUTE ? Long.toString(ends[1]) : cell(ends[1], headAttr);
            }
            rowWriter.writeNext(row);
        }
        objs.close();
    }

    /**
     * A null value gives a null cell. A timestamp uses the Loader's default pattern, so a Loader
     * with its default format can read it back. A text value is read whole.
     */
    private String cell(long oid, long attr) throws IOException {
        Value v = graph.getAttribute(oid, attr);
        switch (v.getType()) {
            case Value.NULL:
                return null;
            case Value.TIMESTAMP:
                return new SimpleDateFormat(Loader.DEFAULT_TIMESTAMP_FORMAT).format(v.getTimestamp().getTime());
            case Value.TEXT:
                return StringLib.read(new TextStream.TextReader(v.getTextStream()));
            default:
                return v.toString();
        }
    }
}
