/*
 * Runs DEX scripts through ScriptParser.run on files in a temporary folder. System.out and
 * System.err are captured so the tests can check progress lines and error messages. The tests then
 * open the resulting image read-only to check the schema and the loaded data. SCHEMA is a shared
 * script prefix that creates the social image, and run() swaps its DIR/ placeholder for the
 * temporary path. A return of 0 means the script finished; 1 means it stopped on an error.
 */
package edu.upc.dama.dex.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.upc.dama.dex.core.DEX;
import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.GraphPool;
import edu.upc.dama.dex.core.Session;
import edu.upc.dama.dex.core.Value;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * capture() redirects the standard streams into these buffers before each test, and restore()
     * puts the saved streams back afterwards.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private PrintStream oldErr;
    private DEX dex;

    @Before
    public void capture() {
        oldOut = System.out;
        oldErr = System.err;
        // Autoflush is on so that each println reaches the buffer at once.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restore() {
        System.setOut(oldOut);
        System.setErr(oldErr);
        // dex stays null in a test that never opens an image.
        if (dex != null) {
            dex.close();
        }
    }

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private String write(String name, String text) throws Exception {
        Files.write(new File(path(name)).toPath(), text.getBytes("UTF-8"));
        return path(name);
    }

    private int run(String script) throws Exception {
        // The script is saved as script.dex, and every DIR/ becomes the temporary root, so quoted
        // paths in the script point into the test folder.
        return ScriptParser.run(write("script.dex", script.replace("DIR/", tmp.getRoot().getPath() + "/")));
    }

    private DbGraph open(String image) throws Exception {
        dex = new DEX();
        // The DEX is kept in the field so that restore() closes it after the test.
        Session sess = dex.openReadOnly(path(image)).newSession();
        return sess.getDbGraph();
    }

    private static final String SCHEMA = "CREATE GDB social INTO 'DIR/social.dex'\n"
            + "create node person (name string unique, age integer indexed, born timestamp) // people\n"
            + "create node 'city' ( name STRING unique )\n"
            + "/* who knows whom */ create edge knows from person to person (since int) materialize neighbors\n"
            + "create undirected edge near\n"
            + "create attribute city.pop long\n"
            + "create index person.born indexed\n";

    @Test
    public void aScriptBuildsAnImageThatOpensAgain() throws Exception {
        write("people.csv", "name,age\nAnn,34\nBob,28\n");
        write("knows.csv", "Ann;Bob;2015\n");
        // "from 2" skips the CSV header, the edge file uses ';' as its separator, and each end is
        // matched by person.name.
        assertEquals(0, run(SCHEMA
                + "load nodes 'DIR/people.csv' columns name, age into person from 2\n"
                + "load edges 'DIR/knows.csv' columns a, b, since into knows where tail a = person.name "
                + "head b = person.name fields terminated ';'\n"));
        assertTrue(out.toString(), out.toString().contains("Type=knows #steps=1 #objects=1"));

        DbGraph g = open("social.dex");
        int person = g.findType("person");
        long name = g.findAttribute(person, "name");
        long ann = g.findObj(name, new Value("Ann"));
        long bob = g.findObj(name, new Value("Bob"));
        long e = g.findEdge(ann, bob, g.findType("knows"));
        assertEquals(2015, g.getAttribute(e, "since").getInt());
        assertEquals(28, g.getAttribute(bob, "age").getInt());
        assertTrue(g.getTypeData(g.findType("near")).isUndirected());
        // findAttribute returns 0 when no attribute matches, so any other value means city.pop
        // exists.
        assertTrue(g.findAttribute(g.findType("city"), "pop") != 0);
    }

    @Test
    public void aDumpedSchemaRunsBackIntoTheSameSchema() throws Exception {
        // The extra type has a doubled quote in its single-quoted name and a double-quoted
        // attribute name, so the dump must quote both back correctly.
        assertEquals(0, run(SCHEMA + "create node 'it''s' (\"odd name\" text)\n"));
        dex = new DEX();
        GraphPool gp = dex.openReadOnly(path("social.dex"));
        Session sess = gp.newSession();
        StringWriter first = new StringWriter();
        gp.dumpSchema(sess, first);
        sess.close();
        dex.close();

        // The first dump is run as a script, with its image path changed so that it builds
        // copy.dex.
        assertEquals(0, run(first.toString().replace(path("social.dex"), path("copy.dex"))));
        dex = new DEX();
        gp = dex.openReadOnly(path("copy.dex"));
        sess = gp.newSession();
        StringWriter second = new StringWriter();
        gp.dumpSchema(sess, second);
        sess.close();
        // the types are listed in no set order, so the lines are compared as a set
        assertEquals(new TreeSet<String>(Arrays.asList(first.toString().replace(path("social.dex"), path("copy.dex"))
                .split("\n"))), new TreeSet<String>(Arrays.asList(second.toString().split("\n"))));
    }

    @Test
    public void anErrorStopsTheScriptWithItsLine() throws Exception {
        assertEquals(1, run(SCHEMA + "create node\n"));
        assertTrue(err.toString(), err.toString().startsWith("Error at line 8: "));
        err.reset();
        assertEquals(1, run(SCHEMA + "\ncreate edge x from person to nobody\ncreate node after\n"));
        assertEquals("Error at line 9: Unknown type nobody", err.toString().trim());
        assertEquals(0, open("social.dex").findType("after"));
    }

    @Test
    public void loadOptionsReachTheLoader() throws Exception {
        // With '|' as the separator and '#' as the quote, "#Bob" and "by#" form one two-line cell.
        // "from 2" drops the skip line, and "max 4" counts that line as a row, so Ann, Bob and Cid
        // are loaded but not Dan.
        write("people.csv", "skip\nAnn|#34#|01/05/1990\n#Bob\nby#|28|02/01/1996\nCid|51|\nDan|9|\n");
        assertEquals(0, run(SCHEMA
                + "set timestamp format 'dd/MM/yyyy'\n"
                + "load nodes 'DIR/people.csv' columns name, age, born into person "
                + "fields terminated '|' enclosed '#' allow_multiline from 2 max 4 mode columns split partitions 2\n"));
        // The last progress line reports the second of two partitions and the fourth of four
        // phases.
        assertTrue(out.toString(), out.toString().contains("#partition=2[2] #phase=4[4]"));
        DbGraph g = open("social.dex");
        long name = g.findAttribute(g.findType("person"), "name");
        // The multiline cell keeps its newline inside the stored name.
        long bob = g.findObj(name, new Value("Bob\nby"));
        assertEquals(28, g.getAttribute(bob, "age").getInt());
        assertEquals(1996, g.getAttribute(bob, "born").getTimestamp().get(Calendar.YEAR));
        assertEquals(3, g.nodes());
        // findObj returns 0 because no node holds Dan.
        assertEquals(0, g.findObj(name, new Value("Dan")));

        out.reset();
        // This load sets no field options, so the defaults apply and each of the six lines is its
        // own row; "from 6" leaves only the last one. The * columns store nothing in the new type,
        // which has no attributes.
        assertEquals(0, run("use gdb social into 'DIR/social.dex'\ncreate node '100%s'\n"
                + "load nodes 'DIR/people.csv' columns *, *, * into '100%s' from 6 mode rows\n"));
        // The type name is expected to appear in the progress line with its % unchanged.
        assertTrue(out.toString(), out.toString().contains("Type=100%s #steps=1 #objects=1 #partition=1[1] #phase=1[1]"));
    }
}
