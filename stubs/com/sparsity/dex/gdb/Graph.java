/*
 * Keeps the whole graph in its Database's Java maps and runs every public call under that
 * database's monitor, so each call sees and leaves the model whole. Queries copy their results
 * into new sorted sets wrapped in Objects, and the graph keeps no reference to these sets.
 */
package com.sparsity.dex.gdb;

import edu.upc.dama.dex.core.EvaluationVersionException;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Stand-in for the native engine's graph: one per session, working on the model its Database
 * holds, under that database's lock. It runs under the evaluation restriction: at most
 * MAX_NODES nodes in a database.
 */
public class Graph {

    /** The evaluation restriction: no database holds more nodes. */
    static final long MAX_NODES = 1000000;

    private final Database db;
    private final Session sess;

    Graph(Database db, Session sess) {
        this.db = db;
        this.sess = sess;
    }

    // ---- model look-ups; each throws for an unknown id

    private Type type(int id) {
        Type t = db.types.get(id);
        if (t == null) {
            throw new IllegalArgumentException("Unknown type " + id);
        }
        return t;
    }

    private Attribute attr(int id) {
        Attribute a = db.attributes.get(id);
        if (a == null) {
            throw new IllegalArgumentException("Unknown attribute " + id);
        }
        return a;
    }

    private int typeOf(long oid) {
        Integer t = db.objects.get(oid);
        if (t == null) {
            throw new IllegalArgumentException("Unknown object " + oid);
        }
        return t;
    }

    /** @return {type, tail, head} of an edge */
    private long[] edge(long oid) {
        long[] e = db.edges.get(oid);
        if (e == null) {
            throw new IllegalArgumentException("Object " + oid + " is not an edge");
        }
        return e;
    }

    private long count(ObjectType ot) {
        long n = 0;
        for (Type t : db.types.values()) {
            if (t.getObjectType() == ot) {
                n += db.byType.get(t.getId()).size();
            }
        }
        return n;
    }

    private TypeList typeIds(ObjectType ot) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Type t : db.types.values()) {
            if (t.getObjectType() == ot) {
                ids.add(t.getId());
            }
        }
        return new TypeList(ids);
    }

    // ---- schema

    private int newType(String name, ObjectType ot, boolean directed, boolean neighbors, int from, int to) {
        synchronized (db) {
            if (findType(name) != 0) {
                throw new IllegalArgumentException("Type " + name + " already exists");
            }
            int id = db.nextType++;
            db.types.put(id, new Type(id, name, ot, directed, neighbors, from, to));
            db.byType.put(id, new TreeSet<Long>());
            return id;
        }
    }

    public int newNodeType(String name) {
        return newType(name, ObjectType.Node, false, false, 0, 0);
    }

    public int newEdgeType(String name, boolean directed, boolean neighbors) {
        return newType(name, ObjectType.Edge, directed, neighbors, 0, 0);
    }

    public int newRestrictedEdgeType(String name, int tail, int head, boolean neighbors) {
        synchronized (db) {
            if (type(tail).getObjectType() != ObjectType.Node || type(head).getObjectType() != ObjectType.Node) {
                throw new IllegalArgumentException("A restricted edge type joins node types");
            }
            return newType(name, ObjectType.Edge, true, neighbors, tail, head);
        }
    }

    public int findType(String name) {
        synchronized (db) {
            for (Type t : db.types.values()) {
                if (t.getName().equals(name)) {
                    return t.getId();
                }
            }
            return 0;
        }
    }

    public Type getType(int id) {
        synchronized (db) {
            return type(id);
        }
    }

    public void removeType(int id) {
        synchronized (db) {
            type(id);
            for (long oid : new ArrayList<Long>(db.byType.get(id))) {
                drop(oid);
            }
            db.attributes.values().removeIf(a -> a.getTypeId() == id);
            db.types.remove(id);
            db.byType.remove(id);
        }
    }

    public TypeList findNodeTypes() {
        synchronized (db) {
            return typeIds(ObjectType.Node);
        }
    }

    public TypeList findEdgeTypes() {
        synchronized (db) {
            return typeIds(ObjectType.Edge);
        }
    }

    public int newAttribute(int type, String name, DataType dt, AttributeKind kind) {
        synchronized (db) {
            if (type != 1) {
                type(type);
            }
            if (findAttribute(type, name) != 0) {
                throw new IllegalArgumentException("Attribute " + name + " already exists");
            }
            int id = db.nextAttribute++;
            db.attributes.put(id, new Attribute(id, name, type, dt, kind));
            return id;
        }
    }

    /**
     * Makes an attribute without a name that goes away when this graph's session closes.
     */
    public int newSessionAttribute(int type, DataType dt, AttributeKind kind) {
        synchronized (db) {
            int id = newAttribute(type, null, dt, kind);
            db.attributes.get(id).owner = sess;
            return id;
        }
    }

    public Attribute getAttribute(int id) {
        synchronized (db) {
            return attr(id);
        }
    }

    public int findAttribute(int type, String name) {
        synchronized (db) {
            for (Attribute a : db.attributes.values()) {
                if (a.getTypeId() == type && name != null && name.equals(a.getName())) {
                    return a.getId();
                }
            }
            return 0;
        }
    }

    public AttributeList findAttributes(int type) {
        synchronized (db) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (Attribute a : db.attributes.values()) {
                if (a.getTypeId() == type) {
                    ids.add(a.getId());
                }
            }
            return new AttributeList(ids);
        }
    }

    public void removeAttribute(int id) {
        synchronized (db) {
            attr(id);
            db.attributes.remove(id);
        }
    }

    public void indexAttribute(int id, AttributeKind kind) {
        synchronized (db) {
            Attribute a = attr(id);
            for (TreeSet<Long> holders : a.index.values()) {
                if (kind == AttributeKind.Unique && holders.size() > 1) {
                    throw new IllegalArgumentException("Attribute " + a.getName() + " holds repeated values");
                }
            }
            a.kind = kind;
        }
    }

    // ---- objects

    public long countNodes() {
        synchronized (db) {
            return count(ObjectType.Node);
        }
    }

    public long countEdges() {
        synchronized (db) {
            return count(ObjectType.Edge);
        }
    }

    private long newObject(int type) {
        long oid = db.nextOid++;
        db.objects.put(oid, type);
        db.byType.get(type).add(oid);
        return oid;
    }

    public long newNode(int type) {
        synchronized (db) {
            if (type(type).getObjectType() != ObjectType.Node) {
                throw new IllegalArgumentException("Type " + type + " is not a node type");
            }
            if (count(ObjectType.Node) >= MAX_NODES) {
                throw new EvaluationVersionException();
            }
            return newObject(type);
        }
    }

    public long newEdge(int type, long tail, long head) {
        synchronized (db) {
            Type t = type(type);
            int tt = typeOf(tail);
            int ht = typeOf(head);
            if (t.getObjectType() != ObjectType.Edge || db.edges.containsKey(tail) || db.edges.containsKey(head)) {
                throw new IllegalArgumentException("An edge of an edge type joins two nodes");
            }
            if (t.getIsRestricted() && (tt != t.getRestrictedFrom() || ht != t.getRestrictedTo())) {
                throw new IllegalArgumentException("Edge type " + t.getName() + " is restricted to "
                        + type(t.getRestrictedFrom()).getName() + " -> " + type(t.getRestrictedTo()).getName());
            }
            long oid = newObject(type);
            db.edges.put(oid, new long[]{type, tail, head});
            db.incident.computeIfAbsent(tail, k -> new TreeSet<Long>()).add(oid);
            db.incident.computeIfAbsent(head, k -> new TreeSet<Long>()).add(oid);
            return oid;
        }
    }

    public long newEdge(int type, int tailAttr, Value tail, int headAttr, Value head) {
        synchronized (db) {
            long t = findObject(tailAttr, tail);
            long h = findObject(headAttr, head);
            if (t == 0 || h == 0) {
                throw new IllegalArgumentException("No node holds " + (t == 0 ? tail : head));
            }
            return newEdge(type, t, h);
        }
    }

    public int getObjectType(long oid) {
        synchronized (db) {
            return typeOf(oid);
        }
    }

    /**
     * Drops an object with its values; a node takes its edges with it.
     */
    public void drop(long oid) {
        synchronized (db) {
            int type = typeOf(oid);
            TreeSet<Long> edges = db.incident.remove(oid);
            if (edges != null) {
                for (long e : edges) {
                    if (db.objects.containsKey(e)) {
                        drop(e);
                    }
                }
            }
            for (Attribute a : db.attributes.values()) {
                a.put(oid, null);
            }
            db.objects.remove(oid);
            db.byType.get(type).remove(oid);
            long[] e = db.edges.remove(oid);
            if (e != null) {
                for (int i = 1; i <= 2; i++) {
                    TreeSet<Long> at = db.incident.get(e[i]);
                    if (at != null) {
                        at.remove(oid);
                    }
                }
            }
        }
    }

    public EdgeData getEdgeData(long oid) {
        synchronized (db) {
            long[] e = edge(oid);
            return new EdgeData(e[1], e[2]);
        }
    }

    public long getEdgePeer(long edge, long node) {
        synchronized (db) {
            long[] e = edge(edge);
            if (e[1] != node && e[2] != node) {
                throw new IllegalArgumentException("Node " + node + " is not an end of edge " + edge);
            }
            return e[1] == node ? e[2] : e[1];
        }
    }

    // ---- values

    private Attribute attrOf(long oid, int attribute) {
        Attribute a = attr(attribute);
        if (a.getTypeId() != 1 && a.getTypeId() != typeOf(oid)) {
            throw new IllegalArgumentException("Attribute " + a.getName() + " is not of the type of object " + oid);
        }
        return a;
    }

    public void setAttribute(long oid, int attribute, Value v) {
        synchronized (db) {
            attrOf(oid, attribute).put(oid, v);
        }
    }

    public void getAttribute(long oid, int attribute, Value v) {
        synchronized (db) {
            v.set(attrOf(oid, attribute).values.get(oid));
        }
    }

    /**
     * Binds the stream to the object's text: closing it stores what was written.
     */
    public void setAttributeText(long oid, int attribute, TextStream ts) {
        synchronized (db) {
            Attribute a = attrOf(oid, attribute);
            ts.bind(s -> {
                synchronized (db) {
                    Value old = a.values.get(oid);
                    a.put(oid, new Value(DataType.Text, (s.isAppend() && old != null ? old.data() : "") + s.text()));
                }
            });
        }
    }

    public TextStream getAttributeText(long oid, int attribute) {
        synchronized (db) {
            Value v = attrOf(oid, attribute).values.get(oid);
            return new TextStream(v == null ? null : (String) v.data());
        }
    }

    public AttributeList getAttributes(long oid) {
        synchronized (db) {
            typeOf(oid);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (Attribute a : db.attributes.values()) {
                if (a.values.containsKey(oid)) {
                    ids.add(a.getId());
                }
            }
            return new AttributeList(ids);
        }
    }

    public Values getValues(int attribute) {
        synchronized (db) {
            return new Values(attr(attribute).index.keySet());
        }
    }

    public long findObject(int attribute, Value v) {
        synchronized (db) {
            TreeSet<Long> holders = attr(attribute).index.get(v);
            return holders == null ? Objects.InvalidOID : holders.first();
        }
    }

    public long getAttributeIntervalCount(int attribute, Value low, boolean includeLow, Value high, boolean includeHigh) {
        synchronized (db) {
            long n = 0;
            for (TreeSet<Long> holders : attr(attribute).index.subMap(low, includeLow, high, includeHigh).values()) {
                n += holders.size();
            }
            return n;
        }
    }

    /**
     * The basic flag is ignored and every statistic is always computed, whereas the real engine
     * computes only the basic statistics when the flag is true.
     */
    public AttributeStatistics getAttributeStatistics(int attribute, boolean basic) {
        synchronized (db) {
            Attribute a = attr(attribute);
            AttributeStatistics st = new AttributeStatistics();
            st.total = a.getTypeId() == 1 ? db.objects.size() : db.byType.get(a.getTypeId()).size();
            st.nulls = st.total - a.values.size();
            st.distinct = a.index.size();
            if (a.index.isEmpty()) {
                return st;
            }
            st.min = a.index.firstKey().copy();
            st.max = a.index.lastKey().copy();
            ArrayList<Double> numbers = new ArrayList<Double>();
            for (Map.Entry<Value, TreeSet<Long>> e : a.index.entrySet()) {
                if (e.getValue().size() > st.modeCount) {
                    st.modeCount = e.getValue().size();
                    st.mode = e.getKey().copy();
                }
                if (e.getKey().data() instanceof Number) {
                    for (int i = 0; i < e.getValue().size(); i++) {
                        numbers.add(((Number) e.getKey().data()).doubleValue());
                    }
                }
            }
            int n = numbers.size();
            if (n > 0) {
                for (double d : numbers) {
                    st.mean += d / n;
                }
                for (double d : numbers) {
                    st.variance += (d - st.mean) * (d - st.mean) / n;
                }
                st.median = (numbers.get((n - 1) / 2) + numbers.get(n / 2)) / 2;
            }
            return st;
        }
    }

    // ---- queries

    public Objects select(int type) {
        synchronized (db) {
            type(type);
            return new Objects(new TreeSet<Long>(db.byType.get(type)));
        }
    }

    public Objects select(int attribute, Condition c, Value v) {
        return select(attribute, c, v, null);
    }

    /**
     * Every object holding a value of the attribute that meets the condition.
     */
    public Objects select(int attribute, Condition c, Value v, Value v2) {
        synchronized (db) {
            TreeSet<Long> r = new TreeSet<Long>();
            for (Map.Entry<Value, TreeSet<Long>> e : attr(attribute).index.entrySet()) {
                if (matches(c, e.getKey(), v, v2)) {
                    r.addAll(e.getValue());
                }
            }
            return new Objects(r);
        }
    }

    private static boolean matches(Condition c, Value x, Value v, Value v2) {
        String s = String.valueOf(x.data());
        switch (c) {
            case Equal:
                return x.compare(v) == 0;
            case NotEqual:
                return x.compare(v) != 0;
            case LessThan:
                return x.compare(v) < 0;
            case LessEqual:
                return x.compare(v) <= 0;
            case GreaterThan:
                return x.compare(v) > 0;
            case GreaterEqual:
                return x.compare(v) >= 0;
            case Between:
                return x.compare(v) >= 0 && x.compare(v2) <= 0;
            case Like:
                return s.contains(String.valueOf(v.data()));
            case LikeNoCase:
                return s.toLowerCase().contains(String.valueOf(v.data()).toLowerCase());
            default:
                return Pattern.compile(String.valueOf(v.data())).matcher(s).find();
        }
    }

    /**
     * The edges of a type at a node in a direction; an undirected edge counts in every direction.
     */
    private TreeSet<Long> edgesAt(long oid, int type, EdgesDirection dir) {
        typeOf(oid);
        boolean directed = type(type).getIsDirected();
        TreeSet<Long> r = new TreeSet<Long>();
        for (long e : db.incident.getOrDefault(oid, new TreeSet<Long>())) {
            long[] d = db.edges.get(e);
            if (d[0] == type && (!directed || dir == EdgesDirection.Any
                    || (dir == EdgesDirection.Outgoing ? d[1] : d[2]) == oid)) {
                r.add(e);
            }
        }
        return r;
    }

    private TreeSet<Long> neighborsOf(long oid, int type, EdgesDirection dir) {
        TreeSet<Long> r = new TreeSet<Long>();
        for (long e : edgesAt(oid, type, dir)) {
            long[] d = db.edges.get(e);
            r.add(d[1] == oid ? d[2] : d[1]);
        }
        return r;
    }

    public Objects explode(long oid, int type, EdgesDirection dir) {
        synchronized (db) {
            return new Objects(edgesAt(oid, type, dir));
        }
    }

    public Objects explode(Objects nodes, int type, EdgesDirection dir) {
        synchronized (db) {
            TreeSet<Long> r = new TreeSet<Long>();
            for (long oid : nodes.set) {
                r.addAll(edgesAt(oid, type, dir));
            }
            return new Objects(r);
        }
    }

    public Objects neighbors(long oid, int type, EdgesDirection dir) {
        synchronized (db) {
            return new Objects(neighborsOf(oid, type, dir));
        }
    }

    public Objects neighbors(Objects nodes, int type, EdgesDirection dir) {
        synchronized (db) {
            TreeSet<Long> r = new TreeSet<Long>();
            for (long oid : nodes.set) {
                r.addAll(neighborsOf(oid, type, dir));
            }
            return new Objects(r);
        }
    }

    public long degree(long oid, int type, EdgesDirection dir) {
        synchronized (db) {
            return edgesAt(oid, type, dir).size();
        }
    }

    private Objects ends(Objects edges, int end) {
        synchronized (db) {
            TreeSet<Long> r = new TreeSet<Long>();
            for (long e : edges.set) {
                r.add(edge(e)[end]);
            }
            return new Objects(r);
        }
    }

    public Objects tails(Objects edges) {
        return ends(edges, 1);
    }

    public Objects heads(Objects edges) {
        return ends(edges, 2);
    }

    /**
     * The edges of a type from tail to head; an undirected one also from head to tail.
     */
    public Objects edges(int type, long tail, long head) {
        synchronized (db) {
            TreeSet<Long> r = new TreeSet<Long>();
            for (long e : edgesAt(tail, type, EdgesDirection.Outgoing)) {
                long[] d = db.edges.get(e);
                if ((d[1] == tail ? d[2] : d[1]) == head) {
                    r.add(e);
                }
            }
            return new Objects(r);
        }
    }

    public long findEdge(int type, long tail, long head) {
        synchronized (db) {
            TreeSet<Long> r = edges(type, tail, head).set;
            return r.isEmpty() ? Objects.InvalidOID : r.first();
        }
    }

    // ---- dumps

    /**
     * Writes every object with its type, tail and head, and attribute values.
     */
    public void dumpData(String path) throws FileNotFoundException {
        synchronized (db) {
            PrintWriter out = new PrintWriter(path);
            for (Map.Entry<Long, Integer> o : db.objects.entrySet()) {
                long oid = o.getKey();
                out.print(oid + " " + type(o.getValue()).getName());
                long[] e = db.edges.get(oid);
                if (e != null) {
                    out.print(" tail=" + e[1] + " head=" + e[2]);
                }
                for (Attribute a : db.attributes.values()) {
                    if (a.values.containsKey(oid)) {
                        out.print(" " + a.getName() + "=" + a.values.get(oid));
                    }
                }
                out.println();
            }
            out.close();
        }
    }

    /**
     * Writes, per type and attribute, the counts held.
     */
    public void dumpStorage(String path) throws FileNotFoundException {
        synchronized (db) {
            PrintWriter out = new PrintWriter(path);
            for (Type t : db.types.values()) {
                out.println("type " + t.getId() + " " + t.getName() + " " + t.getObjectType()
                        + " objects=" + db.byType.get(t.getId()).size());
            }
            for (Attribute a : db.attributes.values()) {
                out.println("attribute " + a.getId() + " " + a.getName() + " type=" + a.getTypeId()
                        + " " + a.getDataType() + " " + a.getKind() + " count=" + a.getCount() + " distinct=" + a.getSize());
            }
            out.close();
        }
    }
}
