package edu.upc.dama.dex.io;

import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.Identifiers;
import edu.upc.dama.dex.core.TextStream;
import edu.upc.dama.dex.core.Value;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Loads the rows of a {@link RowReader} into a node or edge type: each row makes one object and
 * sets the attributes given for its columns, an empty cell setting nothing. An edge row takes
 * its tail and head from the columns tailPos and headPos, as oids, or, where tailAttr and
 * headAttr are set, as values of those attributes that find the nodes.
 *
 * Every phase of the load runs once for each partition, partition p holding the rows whose
 * index modulo the number of partitions is p; each pass after the first reads the rows again
 * through {@link RowReader#reset}.
 */
public class Loader {

    /**
     * The pattern Exporter writes timestamps in.
     */
    public static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * How the rows are loaded.
     */
    public enum Mode {
        /** One phase: each row makes its object and sets its values. */
        ROWS,
        /** A first phase makes the objects, a second sets their values. */
        COLUMNS,
        /** A first phase makes the objects, then one phase for each attribute. */
        SPLIT
    }

    /**
     * The progress of a load, sent every so many rows and at the end of each partition.
     * Partitions and phases count from 1.
     */
    public static class LoaderEvent {
        public Graph graph;
        public int objectType;
        /** Rows of the current partition handled so far. */
        public long steps;
        /** Objects made so far. */
        public long objects;
        public int partition;
        public int partitions;
        public int phase;
        public int phases;
    }

    protected RowReader rowReader;
    protected Graph graph;
    protected int type;
    /** The attribute of each column; INVALID_ATTRIBUTE for a column not loaded. */
    protected long[] attributes = new long[0];
    protected int tailPos = 0;
    protected int headPos = 1;
    protected long tailAttr = Identifiers.INVALID_ATTRIBUTE;
    protected long headAttr = Identifiers.INVALID_ATTRIBUTE;
    /**
     * The datatype an endpoint cell is read as when tailAttr or headAttr is set.
     */
    protected short tailType = Value.LONG;
    protected short headType = Value.LONG;

    private Mode mode = Mode.ROWS;
    /**
     * Below 1, the partition loop never runs, so no row is loaded.
     */
    private int partitions = 1;
    /**
     * Must not be 0, because the row count is taken modulo it.
     */
    private long frequency = 100000;
    private String timestampFormat = DEFAULT_TIMESTAMP_FORMAT;
    private final ArrayList<LoaderListener> listeners = new ArrayList<LoaderListener>();

    public Loader(RowReader rowReader, Graph graph, int type) {
        this.rowReader = rowReader;
        this.graph = graph;
        this.type = type;
    }

    /**
     * @param attributes the attribute of each column, INVALID_ATTRIBUTE for one not loaded
     */
    public void setAttributes(long[] attributes) {
        this.attributes = attributes;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPartitions(int partitions) {
        this.partitions = partitions;
    }

    /**
     * @param rows the listeners hear of the load each time this many rows are handled
     */
    public void setFrequency(long rows) {
        this.frequency = rows;
    }

    /**
     * @param format a SimpleDateFormat pattern for the timestamp cells
     */
    public void setTimestampFormat(String format) {
        this.timestampFormat = format;
    }

    public void addListener(LoaderListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs the load. A cell that does not read, or an endpoint not found, stops it with an
     * IOException naming the row.
     */
    public void run() throws IOException {
        boolean isEdge = graph.isTypeEdge(type);
        // Only loaded columns get a datatype; the others stay 0 and are never read.
        short[] datatypes = new short[attributes.length];
        ArrayList<Integer> columns = new ArrayList<Integer>();
        for (int c = 0; c < attributes.length; c++) {
            if (attributes[c] != Identifiers.INVALID_ATTRIBUTE) {
                datatypes[c] = graph.getAttributeData(attributes[c]).getDatatype();
                columns.add(c);
            }
        }
        // each phase is the list of columns it sets; the first one also makes the objects
        ArrayList<ArrayList<Integer>> phases = new ArrayList<ArrayList<Integer>>();
        // In ROWS mode the one phase both makes the objects and sets every column. In the other
        // modes the first phase only makes the objects.
        phases.add(mode == Mode.ROWS ? columns : new ArrayList<Integer>());
        if (mode == Mode.COLUMNS) {
            phases.add(columns);
        } else if (mode == Mode.SPLIT) {
            for (int c : columns) {
                // In SPLIT mode each loaded column gets a phase of its own. Three columns and 2
                // partitions make 4 phases of 2 passes each, so the rows are read 8 times.
                phases.add(new ArrayList<Integer>(java.util.List.of(c)));
            }
        }
        // Maps each row's 1-based index to the oid made for it in phase 0. Later phases look rows
        // up by the same index, so every reset must give back the same rows in the same order.
        // Indexes are cast to int.
        ArrayList<Long> oids = new ArrayList<Long>();
        long objects = 0;
        for (int ph = 0; ph < phases.size(); ph++) {
            for (int p = 0; p < partitions; p++) {
                // The first pass reads the rows as they come; every later pass needs a reset.
                if ((ph > 0 || p > 0) && !rowReader.reset()) {
                    throw new IOException("The rows cannot be read again for another pass");
                }
                long index = 0;
                long steps = 0;
                String[] row;
                while ((row = rowReader.readNext()) != null) {
                    // An empty row is skipped before index counts it. Otherwise the row whose
                    // index before the increment is i belongs to partition i % partitions. With 3
                    // partitions, pass 1 takes indexes 1, 4, 7.
                    if (row.length == 0 || index++ % partitions != p) {
                        continue;
                    }
                    try {
                        long oid;
                        if (ph == 0) {
                            oid = isEdge ? graph.newEdge(endpoint(row, tailPos, tailAttr, tailType),
                                    endpoint(row, headPos, headAttr, headType), type) : graph.newNode(type);
                            // The partitions fill oids out of order, so the slots of rows not yet
                            // made hold INVALID_OID until their own pass.
                            while (oids.size() < index) {
                                oids.add(Identifiers.INVALID_OID);
                            }
                            oids.set((int) index - 1, oid);
                            objects++;
                        } else {
                            oid = oids.get((int) index - 1);
                        }
                        for (int c : phases.get(ph)) {
                            // A row shorter than the columns leaves the missing ones unset, as an
                            // empty cell does.
                            if (c < row.length && row[c].length() > 0) {
                                set(oid, attributes[c], datatypes[c], row[c]);
                            }
                        }
                    } catch (RuntimeException | ParseException e) {
                        // Parse failures and a missing endpoint node become an IOException that
                        // carries the reader's row number.
                        throw new IOException("Row " + rowReader.getRow() + ": " + e.getMessage(), e);
                    }
                    // steps counts only the rows of this partition. The event after the loop
                    // reports each partition's final count.
                    if (++steps % frequency == 0) {
                        fire(steps, objects, p, ph, phases.size());
                    }
                }
                fire(steps, objects, p, ph, phases.size());
            }
        }
    }

    /**
     * Without an attribute the cell is the node's oid. With one, the cell is read as that datatype
     * and the node holding that value is looked up.
     */
    private long endpoint(String[] row, int pos, long attr, short datatype) throws ParseException {
        if (attr == Identifiers.INVALID_ATTRIBUTE) {
            return Long.parseLong(row[pos].trim());
        }
        long oid = graph.findObj(attr, read(row[pos], datatype));
        if (oid == Identifiers.INVALID_OID) {
            throw new IllegalArgumentException("No node holds " + row[pos]);
        }
        return oid;
    }

    /**
     * For a text attribute, the stream is attached before it is written and closed. The text cell
     * is stored untrimmed.
     */
    private void set(long oid, long attr, short datatype, String cell) throws ParseException, IOException {
        if (datatype == Value.TEXT) {
            TextStream ts = new TextStream();
            graph.setAttribute(oid, attr, new Value(ts));
            ts.write(cell.toCharArray(), 0, cell.length());
            ts.close();
        } else {
            graph.setAttribute(oid, attr, read(cell, datatype));
        }
    }

    /**
     * Reads a cell as a value of a data type.
     */
    private Value read(String cell, short datatype) throws ParseException {
        // Numeric and timestamp cells are trimmed; string cells keep their spaces.
        switch (datatype) {
            case Value.INT:
                return new Value(Integer.parseInt(cell.trim()));
            case Value.LONG:
                return new Value(Long.parseLong(cell.trim()));
            case Value.DOUBLE:
                return new Value(Double.parseDouble(cell.trim()));
            case Value.BOOL:
                // Any word other than true or false is refused; Boolean.parseBoolean alone would
                // read it as false.
                if (!cell.trim().equalsIgnoreCase("true") && !cell.trim().equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("Not a boolean: " + cell);
                }
                return new Value(Boolean.parseBoolean(cell.trim()));
            case Value.TIMESTAMP:
                SimpleDateFormat format = new SimpleDateFormat(timestampFormat);
                // With lenient parsing off, an out-of-range field such as month 13 is refused
                // rather than rolled over.
                format.setLenient(false);
                Calendar c = Calendar.getInstance();
                c.setTime(format.parse(cell.trim()));
                return new Value(c);
            default:
                return new Value(cell);
        }
    }

    /**
     * Partition and phase go out counting from 1.
     */
    private void fire(long steps, long objects, int partition, int phase, int phases) {
        LoaderEvent le = new LoaderEvent();
        le.graph = graph;
        le.objectType = type;
        le.steps = steps;
        le.objects = objects;
        le.partition = partition + 1;
        le.partitions = partitions;
        le.phase = phase + 1;
        le.phases = phases;
        for (LoaderListener l : listeners) {
            l.loadProgress(le);
        }
    }
}
