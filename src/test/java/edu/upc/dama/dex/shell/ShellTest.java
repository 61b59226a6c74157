/*
 * Runs the command shell against a small database built fresh for each test and checks the text it
 * prints. setUp writes the schema and data, commits, and starts the shell on its own thread. ask
 * then sends one command at a time through runCommand and cuts that command's answer out of the
 * shared StringWriter. tearDown stops the thread if it is still running, then closes the session
 * before the DEX instance.
 */
package edu.upc.dama.dex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.upc.dama.dex.core.DEX;
import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.Session;
import edu.upc.dama.dex.core.Value;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shell on a graph of three people (oids 1, 2, 3) where Ann knows Bob and Bob knows Cid
 * (edges 4 and 5); person is type 2, knows type 3, name attribute 1 and age attribute 2.
 */
public class ShellTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DEX dex;
    private Session sess;
    /**
     * Collects everything the shell prints during a test; ask reads only the part that its own
     * command adds.
     */
    private final StringWriter out = new StringWriter();
    private CommandShell shell;
    private Thread thread;

    @Before
    public void setUp() throws Exception {
        dex = new DEX();
        // The file lives in the rule's temporary folder, so each test starts from a new database;
        // mainAnswersACommandFromStandardInput reopens this same path.
        sess = dex.create(new File(tmp.getRoot(), "people.dex")).newSession();
        DbGraph g = sess.getDbGraph();
        int person = g.newNodeType("person");
        int knows = g.newEdgeType("knows");
        long name = g.newAttribute(person, "name", Value.STRING, Graph.ATTR_KIND_UNIQUE);
        long age = g.newAttribute(person, "age", Value.INT, Graph.ATTR_KIND_BASIC);
        long[] p = new long[3];
        for (int i = 0; i < 3; i++) {
            p[i] = g.newNode(person);
            // Gives oids 1, 2 and 3 the names Ann, Bob and Cid and the ages 30, 31 and 32.
            g.setAttribute(p[i], name, new Value(new String[]{"Ann", "Bob", "Cid"}[i]));
            g.setAttribute(p[i], age, new Value(30 + i));
        }
        g.newEdge(p[0], p[1], knows);
        g.newEdge(p[1], p[2], knows);
        sess.commitTx();
        shell = new CommandShell(g, out);
        thread = new Thread(shell);
        thread.start();
    }

    @After
    public void tearDown() throws Exception {
        // closeEndsTheShellThread has already stopped the thread, so close runs only on a live
        // one; the join timeout keeps a stuck shell from hanging the run.
        if (thread.isAlive()) {
            shell.close();
            thread.join(5000);
        }
        sess.close();
        dex.close();
    }

    private String ask(String command) throws Exception {
        // Marks where this command's output will begin in the shared buffer.
        int from = out.getBuffer().length();
        shell.runCommand(command + "\n");
        // Fails the test if the shell still reports pending work once runCommand has returned.
        assertFalse(shell.workToDo());
        // Every prompt is removed and the ends are trimmed, so a command that prints nothing gives
        // the empty string.
        return out.toString().substring(from).replace(">> ", "").trim();
    }

    @Test
    public void commandsOfEachFamilyAnswer() throws Exception {
        assertEquals("{1, 2, 3}", ask("select \"person\""));
        assertEquals("{2}", ask("select 2 \"name\" == \"Bob\""));
        // Attribute 2 is age, and only Bob (31) and Cid (32) meet >= 31, so the answer is oids 2
        // and 3.
        assertEquals("{2, 3}", ask("select 2 >= 31"));
        // Only Ann contains "an" when case is ignored.
        assertEquals("{1}", ask("select 1 ilike \"an\""));
        assertEquals("{4, 5}", ask("explode 2 \"knows\" both"));
        // findObject on attribute 1 gives Bob's oid 2, and his outgoing knows edge 5 leads to Cid,
        // oid 3.
        assertEquals("{3}", ask("neighbors findObject 1 \"Bob\" 3 out"));
        assertEquals("{2, 3}", ask("heads select 3"));
        assertEquals("{1}", ask("tails findEdges 1 2 3"));
        assertEquals("3", ask("count select 2"));
        // Three nodes plus two edges times three gives 3 + 2 * 3 = 9, so multiplication binds
        // tighter than addition.
        assertEquals("9", ask("nodes + edges * (1 + 2)"));
        assertEquals("2", ask("head 4"));
        // Edge 4 joins Ann (1) and Bob (2), so the peer of 2 is 1.
        assertEquals("1", ask("edgePeer 4 2"));
        assertEquals("5", ask("findEdge 2 3 3"));
        assertEquals("2", ask("findAttribute \"person\" \"age\""));
        assertEquals("3", ask("findType \"knows\""));
        // The three ages all differ, so the attribute holds three distinct values.
        assertEquals("3", ask("attributeSize 2"));
        assertEquals("[1, 2]", ask("getAttributes 1"));
        assertEquals("2", ask("count findAttributes 2"));
        assertEquals("Cid", ask("getAttribute 3 \"name\""));
        assertEquals("32", ask("getAttribute 3 2"));
        assertEquals("", ask("set verbose on"));
        assertEquals("true", ask("get verbose"));
        assertEquals("verbose = true", ask("print globals"));
        assertTrue(ask("print schema").contains("id=2 (name=person) N\n  id=1 (type=2 name=name) STRING{UNIQUE}"));
        assertEquals("oid=4 type=knows tail=1 head=2", ask("print object 4"));
        assertTrue(ask("dump schema").contains("CREATE NODE 'person' ( 'name' STRING UNIQUE, 'age' INT )"));
        File data = new File(tmp.getRoot(), "data.txt");
        assertEquals("", ask("dump data \"" + data.getPath() + "\""));
        assertTrue(new String(Files.readAllBytes(data.toPath())).contains("name=Bob"));
        assertTrue(ask("help").contains("findObject A VALUE"));
    }

    @Test
    public void aMistakePrintsAnErrorAndTheShellGoesOn() throws Exception {
        assertEquals("Error: unknown type \"city\"", ask("count select \"city\""));
        assertEquals("Error: unexpected end of line", ask("select"));
        assertEquals("Error: unexpected bogus", ask("bogus 1 2"));
        assertEquals("Error: unknown variable x", ask("get x"));
        // A command that follows the four errors still answers, so the shell went on after each
        // error.
        assertEquals("2", ask("edges"));
    }

    @Test
    public void closeEndsTheShellThread() throws Exception {
        shell.close();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void mainAnswersACommandFromStandardInput() throws Exception {
        InputStream in = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Bob has an incoming knows edge from Ann and an outgoing one to Cid, so both directions
        // give 2 neighbours.
        System.setIn(new ByteArrayInputStream("count neighbors 2 \"knows\" both\n".getBytes()));
        System.setOut(new PrintStream(captured, true));
        try {
            Shell.main(new String[]{new File(tmp.getRoot(), "people.dex").getPath()});
        } finally {
            // The streams are restored in finally, so later tests get the real ones even if main
            // throws.
            System.setIn(in);
            System.setOut(stdout);
        }
        // The output is a prompt, the answer, and then a second prompt before the input runs out.
        assertEquals(">> 2\n>> ", captured.toString());
    }
}
