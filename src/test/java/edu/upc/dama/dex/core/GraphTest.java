/*
 * Exercises the library end to end on a graph built fresh before each test. setUp creates an image
 * in a temporary folder and a person type with a unique name and an indexed age. It adds Ann 34,
 * Bob 28 and Cid 28, linked by the knows edges Ann to Bob and Bob to Cid. The tests reopen a
 * written image, change the schema, set data and text, select and navigate, combine Objects sets,
 * read value order and statistics, export three formats, dump a pool, and check the rules, refused
 * codes, session closing and Value type checks.
 */
package edu.upc.dama.dex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library's jobs through DEX, GraphPool, Session and DbGraph, as a program joins them, on a
 * small graph: people who know each other, with names and ages.
 */
public class GraphTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DEX dex;
    private GraphPool gp;
    private Session sess;
    private DbGraph g;
    private int person;
    private int knows;
    private long name;
    private long age;
    private long ann;
    private long bob;
    private long cid;
    private long annBob;
    /**
     * Filled by setUp and shared by each test; the two edge oids let the tests compare explode,
     * findEdge and export output.
     */
    private long bobCid;

    @Before
    public void setUp() throws Exception {
        dex = new DEX();
        gp = dex.create(new File(tmp.getRoot(), "people.dex"));
        sess = gp.newSession();
        g = sess.getDbGraph();
        person = g.newNodeType("person");
        knows = g.newEdgeType("knows");
        name = g.newAttribute(person, "name", Value.STRING, Graph.ATTR_KIND_UNIQUE);
        age = g.newAttribute(person, "age", Value.INT, Graph.ATTR_KIND_INDEXED);
        ann = node("Ann", 34);
        bob = node("Bob", 28);
        cid = node("Cid", 28);
        annBob = g.newEdge(ann, bob, knows);
        bobCid = g.newEdge(bob, cid, knows);
    }

    @After
    public void tearDown() {
        // Closes only the DEX; the reopen test replaces dex with a new instance, so that is the
        // one closed here.
        dex.close();
    }

    /**
     * Because name is unique, calling this twice with one name would fail; the two equal ages are
     * what the uniqueness and statistics checks rely on.
     */
    private long node(String n, int a) {
        long oid = g.newNode(person);
        g.setAttribute(oid, name, new Value(n));
        g.setAttribute(oid, age, new Value(a));
        return oid;
    }

    /**
     * Drains the set in its own order and closes it, so a caller must not use the set afterwards;
     * the result is compared as a list, so order matters.
     */
    private static List<Long> oids(Objects objs) {
        List<Long> l = new ArrayList<Long>();
        for (long oid : objs) {
            l.add(oid);
        }
        objs.close();
        return l;
    }

    @Test
    public void anImageWrittenAndClosedOpensInANewDex() throws Exception {
        // Commits before closing so the image file holds the nodes and edges that the new DEX
        // reads back.
        sess.commitTx();
        sess.close();
        dex.close();
        // Closing the DEX also closes its pools, seen through the old pool reference.
        assertFalse(gp.isOpen());

        DEX.Config cfg = new DEX.Config();
        cfg.setLog("Off");
        dex = new DEX(cfg);
        GraphPool again = dex.openReadOnly(new File(tmp.getRoot(), "people.dex"));
        // The alias is the file name without its .dex ending, as people.dex gives people.
        assertEquals("people", again.getAlias());
        sess = again.newSession();
        DbGraph read = sess.getDbGraph();
        assertEquals(3, read.nodes());
        assertEquals(2, read.edges());
        // The attribute is found again by name in the reopened image, and Cid keeps the same oid
        // as before the close.
        assertEquals(cid, read.findObj(read.findAttribute(person, "name"), new Value("Cid")));
        sess.close();
        try {
            // Opening a file that does not exist raises FileNotFoundException rather than creating
            // it.
            dex.open(new File(tmp.getRoot(), "missing.dex"));
            fail();
        } catch (FileNotFoundException e) {
            // expected
        }
    }

    @Test
    public void schemaTypesAndAttributesAreFoundIndexedAndRemoved() {
        int city = g.newNodeType("city");
        int lives = g.newRestrictedEdgeType("lives", person, city, true);
        int near = g.newUndirectedEdgeType("near");
        assertEquals(city, g.findType("city"));
        // An unknown name gives 0 instead of throwing; findAttribute behaves the same after the
        // removal below.
        assertEquals(0, g.findType("nowhere"));
        assertTrue(g.getTypeData(lives).isRestricted());
        assertTrue(g.getTypeData(lives).hasNeighbors());
        // The restricted edge stores its tail type first and its head type second.
        assertTrue(Arrays.equals(new int[]{person, city}, g.getTypeData(lives).getRestricted()));
        assertTrue(g.getTypeData(near).isUndirected());
        assertEquals(2, g.nodeTypes().size());
        // Two node types, person and city, and three edge types, knows, lives and near.
        assertEquals(3, g.edgeTypes().size());

        long pop = g.newAttribute(city, "pop", Value.LONG, Graph.ATTR_KIND_BASIC);
        assertEquals(pop, g.findAttribute(city, "pop"));
        assertEquals(Graph.ATTR_KIND_BASIC, g.getAttributeData(pop).getKind());
        // Upgrading to unique returns true when the existing values allow it; for age it returns
        // false because Bob and Cid are both 28, and the kind stays unchanged.
        assertTrue(g.indexAttribute(pop, Graph.ATTR_KIND_UNIQUE));
        assertEquals(Graph.ATTR_KIND_UNIQUE, g.getAttributeData(pop).getKind());
        assertFalse("two people are 28", g.indexAttribute(age, Graph.ATTR_KIND_UNIQUE));
        g.removeAttribute(pop);
        assertEquals(0, g.findAttribute(city, "pop"));

        long x = g.newNode(city);
        g.newEdge(ann, x, lives);
        // Removing the city type also removes its node and the lives edge, so the counts fall back
        // to 3 nodes and 2 edges.
        g.removeType(city);
        assertEquals(0, g.findType("city"));
        assertEquals(3, g.nodes());
        assertEquals(2, g.edges());
    }

    @Test
    public void dataIsSetReadAndDroppedWithItsEdges() throws Exception {
        assertEquals(34, g.getAttribute(ann, "age").getInt());
        // An attribute never set reads as a null Value, and getAttributes still counts only name
        // and age.
        assertTrue(g.getAttribute(ann, g.newAttribute(person, "nick", Value.STRING)).isNull());
        assertEquals(2, g.getAttributes(ann).size());
        assertTrue(Arrays.equals(new long[]{ann, bob}, g.getEdge(annBob)));
        assertEquals(person, g.getType(ann));

        long bio = g.newAttribute(person, "bio", Value.TEXT);
        TextStream w = new TextStream();
        g.setAttribute(ann, bio, new Value(w));
        // The stream is attached with setAttribute before it is written, the same order Loader
        // uses for text cells.
        new TextStream.TextWriter(w).append("likes ").close();
        // The true flag appends to the existing text, so the attribute becomes likes followed by
        // graphs.
        TextStream more = new TextStream(true);
        g.setAttribute(ann, bio, new Value(more));
        more.write("graphs".toCharArray(), 0, 6);
        more.close();
        char[] buf = new char[64];
        TextStream.TextReader r = new TextStream.TextReader(g.getAttribute(ann, bio).getTextStream());
        // A single read of up to 64 chars returns all 12 chars of the joined text.
        assertEquals("likes graphs", new String(buf, 0, r.read(buf, 0, 64)));
        r.close();

        // Dropping Bob removes both knows edges because each has Bob as one end.
        g.drop(bob);
        assertEquals(2, g.nodes());
        assertEquals(0, g.edges());
        assertFalse(g.existsNode(bob));
    }

    @Test
    public void queriesSelectExplodeAndNavigate() {
        // Results come in creation order, Ann, Bob, Cid, and are compared as lists.
        assertEquals(Arrays.asList(ann, bob, cid), oids(g.select(person)));
        assertEquals(Arrays.asList(ann), oids(g.select(age, Graph.OPERATION_GT, new Value(28))));
        assertEquals(Arrays.asList(bob, cid), oids(g.select(age, Graph.OPERATION_LE, new Value(28))));
        assertEquals(Arrays.asList(bob, cid), oids(g.select(age, Graph.OPERATION_LT, new Value(34))));
        assertEquals(Arrays.asList(ann), oids(g.select(age, Graph.OPERATION_GE, new Value(30))));
        assertEquals(Arrays.asList(ann), oids(g.select(age, Graph.OPERATION_NE, new Value(28))));
        assertEquals(Arrays.asList(bob), oids(g.select(name, Graph.OPERATION_EQ, new Value("Bob"))));
        assertEquals(Arrays.asList(ann, bob, cid),
                oids(g.select(age, Graph.OPERATION_BETWEEN, new Value(28), new Value(34))));
        // LIKE matches a substring, so only Bob contains o; ILIKE ignores case, so AN finds Ann;
        // ERE is a regular expression, so ^[BC] finds Bob and Cid.
        assertEquals(Arrays.asList(bob), oids(g.select(name, Graph.OPERATION_LIKE, new Value("o"))));
        assertEquals(Arrays.asList(ann), oids(g.select(name, Graph.OPERATION_ILIKE, new Value("AN"))));
        assertEquals(Arrays.asList(bob, cid), oids(g.select(name, Graph.OPERATION_ERE, new Value("^[BC]"))));
        assertEquals(Arrays.asList(bob), oids(g.select(person, "name", Operation.EQ, new Value("Bob"))));

        // EDGES_BOTH returns both of Bob's edges, while EDGES_OUT returns only the edge leaving
        // him.
        assertEquals(Arrays.asList(annBob, bobCid), oids(g.explode(bob, knows, Graph.EDGES_BOTH)));
        assertEquals(Arrays.asList(bobCid), oids(g.explode(bob, "knows", Graph.EDGES_OUT)));
        assertEquals(Arrays.asList(ann), oids(g.neighbors(bob, knows, Graph.EDGES_IN)));
        assertEquals(2, g.degree(bob, knows, Graph.EDGES_BOTH));
        Objects edges = g.select(knows);
        // The tails of the two knows edges are Ann and Bob, and their heads are Bob and Cid.
        assertEquals(Arrays.asList(ann, bob), oids(g.tails(edges)));
        assertEquals(Arrays.asList(bob, cid), oids(g.heads(edges)));
        edges.close();
        assertEquals(bobCid, g.findEdge(bob, cid, knows));
        // findEdge follows direction: there is no knows edge from Cid to Bob, so it returns 0.
        assertEquals(0, g.findEdge(cid, bob, knows));
        assertEquals(Arrays.asList(annBob), oids(g.findEdges(ann, bob, knows)));
        // getEdgePeer returns the end of the edge that is not the node given.
        assertEquals(cid, g.getEdgePeer(bobCid, bob));

        int near = g.newUndirectedEdgeType("near");
        g.newEdge(cid, ann, near);
        // The edge was created from Cid to Ann, yet EDGES_OUT from Ann still reaches Cid.
        assertEquals("an undirected edge counts in every direction",
                Arrays.asList(cid), oids(g.neighbors(ann, near, Graph.EDGES_OUT)));
    }

    @Test
    public void objectsCombineIterateAndSample() {
        Objects all = g.select(person);
        Objects young = g.select(age, Graph.OPERATION_EQ, new Value(28));
        // young holds Bob and Cid, so the difference with all leaves Ann and the intersection
        // gives Bob and Cid.
        assertEquals(Arrays.asList(ann), oids(Objects.difference(sess, all, young)));
        assertEquals(Arrays.asList(bob, cid), oids(Objects.intersection(sess, all, young)));
        assertTrue(all.containsAll(young));
        Objects copy = new Objects(sess, young);
        assertTrue(copy.add(ann));
        // After add, copy holds all three people; difference with all empties copy in place and
        // returns 0, and the empty list built from copy confirms it.
        assertEquals(0, copy.difference(all));
        assertEquals(0, new ArrayList<Long>(copy).size());
        assertArrayEquals(new Object[]{ann, bob, cid}, all.toArray(new Number[0]));
        // next gives the oid that follows Bob in the set, Cid; after the last member it gives 0.
        assertEquals(cid, all.next(bob, true));
        assertEquals(0, all.next(cid, true));
        // iterator(1) skips the first member, so iteration starts at Bob.
        Objects.Iterator it = all.iterator(1);
        assertEquals(bob, (long) it.next());
        it = all.iteratorFromOID(cid);
        assertEquals(cid, (long) it.next());
        assertFalse(it.hasNext());
        try {
            // annBob is an edge, not a member of the person set, so starting an iteration from it
            // throws.
            all.iteratorFromOID(annBob);
            fail();
        } catch (RuntimeException e) {
            // expected: not in the set
        }
        // Sampling up to 5 from all with young passed yields only Ann, the one person not in
        // young.
        List<Long> sample = oids(Objects.sample(sess, all, young, 5));
        assertEquals(Arrays.asList(ann), sample);
        copy.close();
        young.close();
        all.close();
    }

    @Test
    public void valuesComeInOrderAndStatisticsCountThem() {
        // Values are distinct, so the two 28s come back once, after 34 in descending order.
        Values vs = g.getValues(age, Graph.ORDER_DESCENDENT);
        assertEquals(34, vs.next().getInt());
        assertEquals(28, vs.next().getInt());
        assertFalse(vs.hasNext());
        vs.close();

        // With ages 34, 28 and 28: mean 90/3 = 30, variance (16 + 4 + 4)/3 = 8, median and mode
        // 28, and the mode occurs twice.
        Graph.AttributeStats st = g.getAttributeStats(age);
        assertEquals(3, st.total);
        assertEquals(2, st.distinct);
        assertEquals(28, st.min.getInt());
        assertEquals(34, st.max.getInt());
        assertEquals(28, st.mode.getInt());
        assertEquals(2, st.modeCount);
        assertEquals(30.0, st.mean, 1e-9);
        assertEquals(8.0, st.variance, 1e-9);
        assertEquals(28.0, st.median, 1e-9);
        // The closed interval 20 to 28 takes both 28s; with the upper bound exclusive no age
        // remains.
        assertEquals(2, g.getAttributeIntervalCount(age, new Value(20), true, new Value(28), true));
        assertEquals(0, g.getAttributeIntervalCount(age, new Value(20), true, new Value(28), false));
        // getSize counts distinct values (2), while getCount counts objects that hold a value (3).
        assertEquals(2, g.getAttributeData(age).getSize());
        assertEquals(3, g.getAttributeData(age).getCount());
    }

    /**
     * Routes the export to a string so the tests can search its text; a null Export falls back to
     * the default looks.
     */
    private String export(Export.Type type, Export extra) {
        StringWriter sw = new StringWriter();
        g.export(new PrintWriter(sw), type, extra);
        return sw.toString();
    }

    @Test
    public void exportWritesGraphvizGraphmlAndYgraphml() {
        String dot = export(Export.Type.GRAPHVIZ, null);
        // Without an Export the graph is named G and labelled with the pool alias, and each edge
        // is labelled with its oid.
        assertTrue(dot, dot.startsWith("digraph G {"));
        assertTrue(dot, dot.contains("graph [label=\"<people>\"]"));
        assertTrue(dot, dot.contains("N0 -> N1 [label=\"" + annBob + "\"]"));
        assertTrue(export(Export.Type.GRAPHML, null).contains("<edge source=\"1\" target=\"2\"/>"));

        final long[] released = {0};
        // released is a one-element array so the anonymous class can count calls to release.
        Export named = new Export() {
            private Graph graph;
            private final NodeExport node = new NodeExport();

            public void prepare(Graph graph) {
                this.graph = graph;
            }

            public void release() {
                released[0]++;
            }

            public GraphExport getGraph() {
                return new GraphExport();
            }

            public NodeExport getNodeType(int type) {
                return new NodeExport();
            }

            public EdgeExport getEdgeType(int type) {
                return new EdgeExport();
            }

            // Reuses one NodeExport for every node, setting label and shape each time; the label
            // joins the name value's text with an ampersand that the XML output must escape.
            public NodeExport getNode(long n) {
                node.setLabel(graph.getAttribute(n, "name") + " & co");
                node.setShape(NodeExport.Shape.ROUND);
                return node;
            }

            // Returning null leaves each edge to getEdgeType, whose default directed look gives a
            // standard arrow at the target.
            public EdgeExport getEdge(long e) {
                return null;
            }

            public boolean enableType(int type) {
                return true;
            }
        };
        String y = export(Export.Type.YGRAPHML, named);
        assertTrue(y, y.contains("<graph id=\"G\""));
        // The ampersand is escaped, ROUND is drawn as an ellipse, and the default fill colour
        // appears as lower-case hex.
        assertTrue(y, y.contains(">Ann &amp; co</y:NodeLabel>"));
        assertTrue(y, y.contains("<y:Shape type=\"ellipse\"/>"));
        assertTrue(y, y.contains("<y:Fill color=\"#a5c3f6\"/>"));
        assertTrue(y, y.contains("<y:Arrows source=\"none\" target=\"standard\"/>"));
        // release is called exactly once, after the export is written.
        assertEquals(1, released[0]);
    }

    @Test
    public void poolDumpsAndStatistics() throws Exception {
        StringWriter schema = new StringWriter();
        // The schema dump quotes names as StringLib.quote does and writes each attribute's
        // datatype and kind.
        gp.dumpSchema(sess, schema);
        assertTrue(schema.toString(), schema.toString().contains(
                "CREATE NODE 'person' ( 'name' STRING UNIQUE, 'age' INT INDEXED )"));
        assertTrue(schema.toString(), schema.toString().contains("CREATE EDGE 'knows'\n"));
        File data = tmp.newFile("data.txt");
        gp.dumpData(sess, data);
        assertTrue(new String(Files.readAllBytes(data.toPath())).contains("name=Cid"));
        File storage = tmp.newFile("storage.txt");
        gp.dumpStorage(sess, storage);
        assertTrue(new String(Files.readAllBytes(storage.toPath())).contains("objects=3"));

        sess.commitTx();
        GraphPool.Statistics st = gp.getStatistics();
        // After the commit, the pool's data figure equals the image file's length on disk.
        assertEquals(new File(tmp.getRoot(), "people.dex").length(), st.data);
        assertTrue(st.out >= st.data);
        DEX.SystemStatistics sys = DEX.getSystemStatistics();
        assertTrue(sys.cpu > 0);
        assertTrue(sys.totalMem > 0);
    }

    @Test
    public void rulesRefuseRepeatedUniqueValuesAndForeignEdgeEnds() {
        try {
            // A second person named Ann would break the unique kind, so the set fails and Bob
            // keeps his name.
            g.setAttribute(bob, name, new Value("Ann"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Bob", g.getAttribute(bob, name).getString());
        }
        int city = g.newNodeType("city");
        int lives = g.newRestrictedEdgeType("lives", person, city);
        long x = g.newNode(city);
        try {
            // lives is restricted to person tails and city heads, so a city tail is refused and
            // the edge count stays at 2.
            g.newEdge(x, ann, lives);
            fail();
        } catch (RuntimeException e) {
            assertEquals(2, g.edges());
        }
    }

    @Test
    public void convertersRefuseInvalidCodes() {
        try {
            // Each out-of-range code is rejected with a fixed message; explode is caught as any
            // RuntimeException, not only IllegalArgumentException.
            g.select(age, (short) 8, new Value(1));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid operation", e.getMessage());
        }
        try {
            g.newAttribute(person, "x", Value.INT, (short) 3);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid attribute kind", e.getMessage());
        }
        try {
            g.explode(ann, knows, (short) 4);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid direction", e.getMessage());
        }
        try {
            g.newAttribute(person, "x", Value.NULL, Graph.ATTR_KIND_BASIC);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid datatype", e.getMessage());
        }
        try {
            g.getValues(age, (short) 3);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid order", e.getMessage());
        }
    }

    @Test
    public void sessionRefusesToCloseWhileObjectsAreOpenAndDropsItsAttributes() {
        // A transient attribute belongs to this session; the last check shows another session
        // cannot see it.
        long mark = g.newTransientAttribute(person, Value.BOOL);
        g.setAttribute(ann, mark, new Value(true));
        Objects objs = g.select(person);
        try {
            // The session refuses to close while a selection is open and stays open; it closes
            // once objs is closed.
            sess.close();
            fail();
        } catch (RuntimeException e) {
            assertTrue(sess.isOpen());
        }
        objs.close();
        sess.close();
        assertFalse(sess.isOpen());
        Session other = gp.newSession();
        assertFalse(other.getDbGraph().getAttributesFromType(person).contains(mark));
        other.close();
    }

    @Test
    public void valuesCheckTheirTypeAndCompareOnlyTheSameType() {
        Value v = new Value(5);
        assertEquals(Value.INT, v.getType());
        assertEquals(new Value(5), v);
        try {
            v.getString();
            fail();
        } catch (ClassCastException e) {
            // The message names the type asked for first and the held type second.
            assertEquals("Illegal type:STRING, current type:INT", e.getMessage());
        }
        // compare returns -1 for a smaller value and 0 for two nulls, but refuses INT against LONG
        // and a value against null.
        assertEquals(-1, v.compare(new Value(7)));
        assertEquals(0, new Value().compare(new Value()));
        try {
            v.compare(new Value(5L));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Value.compare/different types", e.getMessage());
        }
        try {
            v.compare(new Value());
            fail();
        } catch (RuntimeException e) {
            assertEquals("Cannot compare with null", e.getMessage());
        }
        Calendar c = new GregorianCalendar(2020, 0, 2);
        // A timestamp Value stores the calendar's time in milliseconds.
        assertEquals(c.getTimeInMillis(), new Value(c).getTimestampValue());
        try {
            // A string of STRING_MAX_LENGTH chars is already refused, so the limit lies below that
            // length.
            new Value(new String(new char[Value.STRING_MAX_LENGTH]));
            fail();
        } catch (IllegalArgumentException e) {
            assertNotNull(e.getMessage());
        }
        try {
            // Cast to Object to reach the general constructor, which refuses a Float and names its
            // class in the message.
            new Value((Object) 1.5f);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("java.lang.Float"));
        }
    }
}
