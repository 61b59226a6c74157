/*
 * setUp builds a fresh on-disk graph with a person node type (a unique name and a basic born
 * timestamp) and a knows edge type (an int since). Each test feeds CSV rows through Loader or
 * EdgeTypeLoader into that graph. People must be loaded before edges, because an edge finds its
 * two ends by looking up the unique name. Every listener call is recorded as a string in events,
 * and tests compare that list to check steps, partitions and phases. Exporters write types back to
 * CSV, so the tests can check that loading the output again gives the same text.
 */
package edu.upc.dama.dex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.upc.dama.dex.core.DEX;
import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.Session;
import edu.upc.dama.dex.core.Value;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads people and who knows whom from CSV files, and writes them back out.
 */
public class LoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DEX dex;
    private Session sess;
    private DbGraph g;
    private int person;
    private int knows;
    private long name;
    private long born;
    private long since;
    /**
     * Each entry has the form "steps/objects pPartition/partitions phPhase/phases", built by the
     * listener in people().
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        dex = new DEX();
        // The image lives in the temporary folder, so each test starts from an empty database.
        sess = dex.create(new File(tmp.getRoot(), "load.dex")).newSession();
        g = sess.getDbGraph();
        person = g.newNodeType("person");
        // name is unique, so findObj and EdgeTypeLoader can resolve exactly one person from a
        // name.
        name = g.newAttribute(person, "name", Value.STRING, Graph.ATTR_KIND_UNIQUE);
        born = g.newAttribute(person, "born", Value.TIMESTAMP, Graph.ATTR_KIND_BASIC);
        knows = g.newEdgeType("knows");
        since = g.newAttribute(knows, "since", Value.INT, Graph.ATTR_KIND_BASIC);
    }

    @After
    public void tearDown() {
        // The session is closed before the DEX that created it.
        sess.close();
        dex.close();
    }

    /**
     * The reader is backed by a file, not a StringReader, because some load modes read the input
     * more than once and fail on a plain reader (see the end of
     * modesAndPartitionsRunTheirPhasesAndPasses).
     */
    private CSVReader csv(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return new CSVReader(f);
    }

    private Loader people(String text) throws Exception {
        Loader l = new Loader(csv(text), g, person);
        // Attributes map to CSV columns by position: column 0 goes to name and column 1 to born.
        l.setAttributes(new long[]{name, born});
        l.addListener(le -> events.add(le.steps + "/" + le.objects + " p" + le.partition + "/" + le.partitions
                + " ph" + le.phase + "/" + le.phases));
        return l;
    }

    private Loader knows(String text) throws Exception {
        // The tail is found by the name held in column 1 and the head by the name held in column
        // 2.
        Loader l = new EdgeTypeLoader(csv(text), g, knows, name, 1, name, 2);
        // Only column 0 is stored on the edge, as since; the two end columns are marked
        // INVALID_ATTRIBUTE so they set nothing.
        l.setAttributes(new long[]{since, Graph.INVALID_ATTRIBUTE, Graph.INVALID_ATTRIBUTE});
        return l;
    }

    @Test
    public void loadsNodesFromRows() throws Exception {
        people("Ann,1990-05-01 10:00:00\nBob,\n").run();
        assertEquals(2, g.nodes());
        long bob = g.findObj(name, new Value("Bob"));
        // Bob's row has an empty second cell, so born is left unset instead of failing to parse.
        assertTrue("an empty cell sets nothing", g.getAttribute(bob, born).isNull());
        assertEquals(1990, g.getAttribute(g.findObj(name, new Value("Ann")), born).getTimestamp().get(java.util.Calendar.YEAR));
        // With no frequency set, only a single event is expected: 2 steps and 2 objects in one
        // partition and one phase.
        assertEquals(List.of("2/2 p1/1 ph1/1"), events);
    }

    @Test
    public void loadsEdgesFindingTheirEndsByValue() throws Exception {
        people("Ann,\nBob,\n").run();
        knows("2015,Ann,Bob\n").run();
        long e = g.findEdge(g.findObj(name, new Value("Ann")), g.findObj(name, new Value("Bob")), knows);
        assertEquals(2015, g.getAttribute(e, since).getInt());
    }

    @Test
    public void exportsAnEdgeTypeThatLoadsBackTheSame() throws Exception {
        people("Ann,\nBob,\n\"Cid, Jr.\",\n").run();
        // The second edge has no since value, and its head name contains a comma, so it has to be
        // quoted.
        knows("2015,Ann,Bob\n,Bob,\"Cid, Jr.\"\n").run();
        StringWriter sw = new StringWriter();
        CSVWriter w = new CSVWriter(sw);
        // The exporter writes a header from the attribute names, then since, the tail's name in
        // column 1 and the head's name in column 2.
        new EdgeTypeExporter(w, g, knows, 1, name, 2, name).run();
        w.close();
        assertEquals("since,name,name\n2015,Ann,Bob\n,Bob,\"Cid, Jr.\"\n", sw.toString());

        int again = g.newEdgeType("again");
        long since2 = g.newAttribute(again, "since", Value.INT, Graph.ATTR_KIND_BASIC);
        // The trailing 1 skips the header line that the exporter wrote.
        Loader l = new EdgeTypeLoader(new CSVReader(new StringReader(sw.toString()), ',', '"', true, 1), g,
                again, name, 1, name, 2);
        // 0 is passed where knows() passes INVALID_ATTRIBUTE, for the two end columns.
        l.setAttributes(new long[]{since2, 0, 0});
        l.run();
        sw = new StringWriter();
        w = new CSVWriter(sw);
        new EdgeTypeExporter(w, g, again, 1, name, 2, name).run();
        w.close();
        assertEquals("since,name,name\n2015,Ann,Bob\n,Bob,\"Cid, Jr.\"\n", sw.toString());

        sw = new StringWriter();
        w = new CSVWriter(sw);
        // The person export is expected to list nodes in the order they were loaded, with an unset
        // born as an empty cell.
        new Exporter(w, g, person).run();
        w.close();
        assertEquals("name,born\nAnn,\nBob,\n\"Cid, Jr.\",\n", sw.toString());
    }

    @Test
    public void modesAndPartitionsRunTheirPhasesAndPasses() throws Exception {
        String rows = "A,2000-01-01 00:00:00\nB,\nC,\n";
        Loader l = people(rows);
        l.setPartitions(2);
        l.setFrequency(1);
        l.run();
        // In the expected list, steps restart in each partition while the object count keeps
        // growing (2 in the first pass, 3 after the second). Each partition reports once per step
        // and once more when it ends.
        assertEquals(List.of("1/1 p1/2 ph1/1", "2/2 p1/2 ph1/1", "2/2 p1/2 ph1/1",
                "1/3 p2/2 ph1/1", "1/3 p2/2 ph1/1"), events);

        // The type and its attributes are recreated so the next load starts empty. The fields are
        // reassigned because people() reads them.
        g.removeType(person);
        person = g.newNodeType("person");
        name = g.newAttribute(person, "name", Value.STRING, Graph.ATTR_KIND_UNIQUE);
        born = g.newAttribute(person, "born", Value.TIMESTAMP, Graph.ATTR_KIND_BASIC);
        events.clear();
        l = people(rows);
        l.setMode(Loader.Mode.COLUMNS);
        l.run();
        // COLUMNS mode runs two phases, one for each of the two attributes, and each phase goes
        // over all three rows.
        assertEquals(List.of("3/3 p1/1 ph1/2", "3/3 p1/1 ph2/2"), events);
        assertEquals("C", g.getAttribute(g.findObj(name, new Value("C")), name).getString());

        events.clear();
        g.removeType(person);
        person = g.newNodeType("person");
        name = g.newAttribute(person, "name", Value.STRING, Graph.ATTR_KIND_UNIQUE);
        born = g.newAttribute(person, "born", Value.TIMESTAMP, Graph.ATTR_KIND_BASIC);
        Loader split = new Loader(csv(rows), g, person);
        split.setAttributes(new long[]{name, born});
        split.setMode(Loader.Mode.SPLIT);
        split.addListener(le -> events.add("ph" + le.phase + "/" + le.phases));
        split.run();
        assertEquals(List.of("ph1/3", "ph2/3", "ph3/3"), events);
        // Only A has a born value, so the born attribute holds a single value after the SPLIT
        // load.
        assertEquals(1, g.getAttributeData(born).getCount());

        // No attributes are set and the reader cannot rewind, so COLUMNS mode fails when it tries
        // to read the input a second time.
        Loader plain = new Loader(new CSVReader(new StringReader("D,\n")), g, person);
        plain.setMode(Loader.Mode.COLUMNS);
        try {
            plain.run();
            fail("a plain reader cannot be read twice");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("again"));
        }
    }

    @Test
    public void edgeLoaderRefusesABasicAttribute() {
        try {
            // The check happens in the constructor: born is basic, so it cannot be used to look up
            // an edge end.
            new EdgeTypeLoader(new CSVReader(new StringReader("")), g, knows, born, 0, name, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Attribute person.born must be indexed or unique", e.getMessage());
        }
    }

    @Test
    public void aBadCellOrAMissingEndStopsTheLoadWithItsRow() throws Exception {
        try {
            people("Ann,\nBob,yesterday\n").run();
            fail();
        } catch (IOException e) {
            // "yesterday" is not a timestamp, and the error carries the 1-based number of the row
            // that failed.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Row 2: "));
        }
        try {
            knows("1,Ann,Bob\n2,Ann,Zed\n").run();
            fail();
        } catch (IOException e) {
            // The message names the row and the value for which no node was found.
            assertEquals("Row 2: No node holds Zed", e.getMessage());
        }
    }
}
