/*
 * Switches the DEX monitor on through system properties, builds a small graph, and then reads it
 * back as an RMI client from the registry on the chosen port. The test checks the pool name, the
 * type and attribute data, the values and the statistics. It ends by checking that the registry
 * lookup fails once the DEX is closed.
 */
package edu.upc.dama.dex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.upc.dama.dex.core.DEX;
import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.GraphPool;
import edu.upc.dama.dex.core.Session;
import edu.upc.dama.dex.core.Value;
import edu.upc.dama.dex.monitor.proxy.AttributeDataProxy;
import edu.upc.dama.dex.monitor.proxy.MemoryStatistics;
import edu.upc.dama.dex.monitor.proxy.TypeDataProxy;

import java.io.File;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dexStartsTheMonitorThatAClientReadsOverRmi() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed again so the
        // monitor can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The properties must be set before the DEX constructor runs. They are cleared in finally
        // so later tests in the same JVM start without a monitor.
        System.setProperty("dex.monitor.active", "true");
        System.setProperty("dex.monitor.port", Integer.toString(port));
        DEX dex;
        try {
            dex = new DEX();
        } finally {
            System.clearProperty("dex.monitor.active");
            System.clearProperty("dex.monitor.port");
        }
        GraphPool gp = dex.create(new File(tmp.getRoot(), "watched.dex"));
        Session sess = gp.newSession();
        DbGraph g = sess.getDbGraph();
        int person = g.newNodeType("person");
        long name = g.newAttribute(person, "name", Value.STRING, Graph.ATTR_KIND_INDEXED);
        g.setAttribute(g.newNode(person), name, new Value("Bob"));
        g.setAttribute(g.newNode(person), name, new Value("Ann"));

        // The monitor is bound under Monitor.NAME in an RMI registry on the configured port.
        RemoteMonitor m = (RemoteMonitor) LocateRegistry.getRegistry("localhost", port).lookup(Monitor.NAME);
        // The pool is listed under the image file name without its .dex extension.
        assertEquals(Arrays.asList("watched"), m.getGraphPools());
        ArrayList<TypeDataProxy> types = m.getTypes("watched");
        assertEquals(1, types.size());
        assertEquals("person", types.get(0).name);
        assertEquals(2, types.get(0).count);
        ArrayList<AttributeDataProxy> attrs = m.getAttributes("watched", person);
        assertEquals("name", attrs.get(0).name);
        // Bob was stored first, yet the values come back sorted.
        assertEquals("[Ann, Bob]", m.getValues("watched", name).toString());
        // Only positive values are checked, since the real figures depend on the machine.
        assertTrue(m.getSystemStatistics().cpu > 0);
        assertTrue(m.getMemoryStatistics().get(MemoryStatistics.SYSTEM_MEMORY_MAX) > 0);
        assertTrue(m.getGraphPoolStatistics("watched").data > 0);

        sess.close();
        dex.close();
        // Once the DEX is closed, its registry is gone, so the lookup must throw a
        // RemoteException.
        try {
            LocateRegistry.getRegistry("localhost", port).lookup(Monitor.NAME);
            fail("the monitor stops with its DEX");
        } catch (java.rmi.RemoteException e) {
            // expected
        }
    }
}
