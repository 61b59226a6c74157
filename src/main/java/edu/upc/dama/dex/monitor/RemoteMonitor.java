package edu.upc.dama.dex.monitor;

import edu.upc.dama.dex.monitor.proxy.AttributeDataProxy;
import edu.upc.dama.dex.monitor.proxy.DEXStatistics;
import edu.upc.dama.dex.monitor.proxy.GraphPoolStatistics;
import edu.upc.dama.dex.monitor.proxy.MemoryStatistics;
import edu.upc.dama.dex.monitor.proxy.TypeDataProxy;
import edu.upc.dama.dex.monitor.proxy.ValueProxy;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * What a client reads from a running monitor. The monitor binds it in its RMI registry under
 * {@link Monitor#NAME}.
 */
public interface RemoteMonitor extends Remote {

    /**
     * Read from DEX directly, without opening any session.
     */
    DEXStatistics getSystemStatistics() throws RemoteException;

    /** The JVM's free, total and max memory, under the MemoryStatistics keys. */
    MemoryStatistics getMemoryStatistics() throws RemoteException;

    /** The aliases of the open pools. */
    ArrayList<String> getGraphPools() throws RemoteException;

    /**
     * An unknown alias throws a RemoteException.
     */
    GraphPoolStatistics getGraphPoolStatistics(String alias) throws RemoteException;

    /** The node and edge types of a pool. */
    ArrayList<TypeDataProxy> getTypes(String alias) throws RemoteException;

    /**
     * The attributes of one type; an unknown alias throws a RemoteException.
     */
    ArrayList<AttributeDataProxy> getAttributes(String alias, int type) throws RemoteException;

    /** The distinct values of an attribute, in ascending order. */
    ArrayList<ValueProxy> getValues(String alias, long attribute) throws RemoteException;
}
