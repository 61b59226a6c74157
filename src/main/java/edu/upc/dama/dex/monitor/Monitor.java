/*
 * Publishes read-only views of a DEX instance over Java RMI. start creates a registry on the given
 * port and binds an exported stub of this object under NAME; stop unexports both and clears the
 * registry field, which isActive reads. System and memory statistics come straight from DEX and
 * the JVM Runtime. Each pool read first finds the pool by alias among the open pools. Schema and
 * value reads then open a session that a finally block closes, and every result is wrapped in a
 * proxy object or a list of them.
 */
package edu.upc.dama.dex.monitor;

import edu.upc.dama.dex.core.DEX;
import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.GraphPool;
import edu.upc.dama.dex.core.Session;
import edu.upc.dama.dex.core.Value;
import edu.upc.dama.dex.core.Values;
import edu.upc.dama.dex.monitor.proxy.AttributeDataProxy;
import edu.upc.dama.dex.monitor.proxy.DEXStatistics;
import edu.upc.dama.dex.monitor.proxy.GraphPoolStatistics;
import edu.upc.dama.dex.monitor.proxy.MemoryStatistics;
import edu.upc.dama.dex.monitor.proxy.TypeDataProxy;
import edu.upc.dama.dex.monitor.proxy.ValueProxy;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves a DEX's statistics and schema over RMI: start creates a registry on the port and binds
 * this monitor there under NAME. Each read of a pool runs in a session of its own, closed after.
 */
public class Monitor implements RemoteMonitor {

    /** The name the monitor is bound under. */
    public static final String NAME = "DEXMonitor";

    private final DEX dex;
    private final int port;
    /**
     * Null until start succeeds and again after stop, so isActive simply tests it.
     */
    private Registry registry = null;

    public Monitor(DEX dex, int port) {
        this.dex = dex;
        this.port = port;
    }

    public void start() throws RemoteException {
        // If the registry cannot be created, the exception leaves the field at its previous value
        // and nothing is bound.
        registry = LocateRegistry.createRegistry(port);
        try {
            // Port 0 lets the RMI runtime pick an anonymous port for the stub; rebind replaces any
            // earlier binding under NAME instead of failing.
            registry.rebind(NAME, UnicastRemoteObject.exportObject(this, 0));
        } catch (RemoteException e) {
            // Tears down the new registry so the port is freed and isActive turns false before the
            // caller sees the exception; stop tolerates this object never having been exported.
            stop();
            throw e;
        }
    }

    public boolean isActive() {
        return registry != null;
    }

    public void stop() {
        try {
            // Passing true unexports even while remote calls are still running, so stop does not
            // wait for clients.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            // never exported
        }
        try {
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (NoSuchObjectException e) {
            // already gone
        }
        // Cleared last, so isActive reports false only after both objects are unexported.
        registry = null;
    }

    public DEXStatistics getSystemStatistics() {
        // A static call that does not depend on the dex this monitor was built with.
        return new DEXStatistics(DEX.getSystemStatistics());
    }

    public MemoryStatistics getMemoryStatistics() {
        // All three figures are in bytes: free memory lies within the current total, and max is
        // the ceiling the JVM may grow to.
        Runtime rt = Runtime.getRuntime();
        HashMap<String, Long> m = new HashMap<String, Long>();
        m.put(MemoryStatistics.SYSTEM_MEMORY_FREE, rt.freeMemory());
        m.put(MemoryStatistics.SYSTEM_MEMORY_TOTAL, rt.totalMemory());
        m.put(MemoryStatistics.SYSTEM_MEMORY_MAX, rt.maxMemory());
        return new MemoryStatistics(m);
    }

    public ArrayList<String> getGraphPools() {
        ArrayList<String> aliases = new ArrayList<String>();
        // The aliases come in the order the DEX lists its pools; a client passes one back to the
        // per-pool methods.
        for (GraphPool gp : dex.getGraphPools()) {
            aliases.add(gp.getAlias());
        }
        return aliases;
    }

    /**
     * A linear search by exact alias; a null alias matches no pool, because String.equals returns
     * false for null.
     */
    private GraphPool pool(String alias) throws RemoteException {
        for (GraphPool gp : dex.getGraphPools()) {
            if (gp.getAlias().equals(alias)) {
                return gp;
            }
        }
        // Thrown as a RemoteException so the client receives it through the checked exception each
        // remote method declares.
        throw new RemoteException("No open pool " + alias);
    }

    public GraphPoolStatistics getGraphPoolStatistics(String alias) throws RemoteException {
        return new GraphPoolStatistics(pool(alias).getStatistics());
    }

    public ArrayList<TypeDataProxy> getTypes(String alias) throws RemoteException {
        ArrayList<TypeDataProxy> types = new ArrayList<TypeDataProxy>();
        // The pool lookup comes first, so an unknown alias fails before any session is opened.
        Session sess = pool(alias).newSession();
        try {
            DbGraph g = sess.getDbGraph();
            // Node types are listed before edge types, and a client cannot tell them apart by
            // position alone.
            for (int t : g.nodeTypes()) {
                types.add(new TypeDataProxy(g, t));
            }
            for (int t : g.edgeTypes()) {
                types.add(new TypeDataProxy(g, t));
            }
        } finally {
            // Closing in finally releases the session even if building a proxy throws.
            sess.close();
        }
        return types;
    }

    public ArrayList<AttributeDataProxy> getAttributes(String alias, int type) throws RemoteException {
        ArrayList<AttributeDataProxy> attrs = new ArrayList<AttributeDataProxy>();
        Session sess = pool(alias).newSession();
        try {
            DbGraph g = sess.getDbGraph();
            for (long a : g.getAttributesFromType(type)) {
                attrs.add(new AttributeDataProxy(g.getAttributeData(a)));
            }
        } finally {
            sess.close();
        }
        return attrs;
    }

    public ArrayList<ValueProxy> getValues(String alias, long attribute) throws RemoteException {
        ArrayList<ValueProxy> values = new ArrayList<ValueProxy>();
        Session sess = pool(alias).newSession();
        try {
            // Each distinct value is read in ascending order and wrapped, so the whole list is
            // held in memory before it is returned.
            Values vs = sess.getDbGraph().getValues(attribute, Graph.ORDER_ASCENDENT);
            while (vs.hasNext()) {
                Value v = vs.next();
                values.add(new ValueProxy(v));
            }
            vs.close();
        } finally {
            sess.close();
        }
        return values;
    }
}
