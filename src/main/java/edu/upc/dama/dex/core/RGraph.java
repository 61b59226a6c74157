package edu.upc.dama.dex.core;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * This class represents a tailored or R-graph (Refined Graph).
 * Nodes of an R-Graph are derived from nodes of a parent graph,
 * and each node can be mapped back to its parent node.
 */
public final class RGraph extends Graph implements Closeable {

    private native void release_(Session sess);

    /**
     * This function returns the parent of this R-graph and if the graph
     * is an inherited one (given an object identifier) the correspondent
     * parent OID or 0 if nor parent!
     * @param sess The current session (can't be 0)
     * @param parentNode The object identifier of this R-graph.
     * @return The correspondent parent OID or 0 if nor exists a parent node.
     */
    private native long getParent_(Session sess, long parentNode);

    /**
     * Lookup the child of an parent object identifier in the R-Graph
     * @param sess A session managed by a Database.
     * @param parentOID The parent object identifier
     * @return The inherited object identifier or 0 if nor child!
     */
    private native long isInherited_(Session sess, long parentOID);

    /**
     * Create or add a new node to this R-Graph given the parent identifier.
     * @param sess A session managed by a Database (can't be 0).
     * @param parentGraph The parent graph of the parentOID
     * @param parentOID The parent identifier of the node to add to this R-Graph
     * @param exception Whether to raise an exception for an existing node
     * @return The new correspondent OID in this R-Graph.
     */
    private native long addNode_(Session sess, Graph parentGraph,
                                   long parentOID, boolean exception);

    /**
     * Package-private, so an RGraph is only built by this package around a native graph handle
     * that already exists.
     */
    RGraph(final Session session, final com.sparsity.dex.gdb.Graph graphHandle) {
        super(session, graphHandle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // The open check means the native release runs only while the graph is open. It runs
        // before super.close() so it still sees the graph as open.
        if (this.isOpen()) {
            this.release_(this.getSession());
            super.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOpen() {
        return super.isOpen();
    }

    /**
     * Saves a not-materialized R-graph. Not supported yet; always throws
     * an UnsupportedOperationException.
     * @param file The file to save the R-graph.
     * @throws java.io.FileNotFoundException
     */
    public void save(final File file) throws FileNotFoundException {
        // Both save overloads end here, so saving an R-graph always throws.
        throw new UnsupportedOperationException("Not implemented JNI... yet!");
    }

    /**
     * Saves a not-materialized R-graph
     * @param filename The filename to save the R-graph.
     * @throws java.io.FileNotFoundException
     */
    public void save(final String filename) throws FileNotFoundException {
        this.save(new File(filename));
    }

    /**
     * This function returns the parent of this R-graph and if the graph
     * is an inherited one (given an object identifier) the correspondent
     * parent OID or 0 if nor parent!
     * @param parentNode The object identifier of this R-graph.
     * @return The correspondent parent OID or 0 if nor exists a parent node.
     */
    public long getParent(final long parentNode) {
        return this.getParent_(this.getSession(), parentNode);
    }

    /**
     * Lookup the child of an parent object identifier in the R-Graph
     * @param parentNode The parent object identifier
     * @return The inherited object identifier or 0 if nor child!
     */
    public long lookupNode(final long parentNode) {
        return this.isInherited_(this.getSession(), parentNode);
    }

    /**
     * Add a new node to this R-Graph given the parent identifier.
     * @param parentGraph The parent graph of the parentNode
     * @param parentNode The parent identifier of the node to add to this R-Graph
     * @param exception Whether to raise an exception for an existing node
     * @return The new correspondent OID in this R-Graph of the parentOID. 0 if it is an existing node.
     */
    public long addNode(final Graph parentGraph, final long parentNode, final boolean exception) {
        final long nodeId = this.addNode_(this.getSession(), parentGraph, parentNode, exception);
        // A result of 0 means the parent node was already in this R-graph and exception was false.
        // numNodes then stays as it is, so it counts only nodes actually added. Adding the same
        // parent twice with exception false returns an OID and adds 1 the first time, then returns
        // 0 and adds nothing.
        if (nodeId != INVALID_NODE) {
            ++this.numNodes;
        }
        return nodeId;
    }

    /**
     * Add a new node to this R-Graph given the parent identifier,
     * raising an exception for an existing node.
     * @param parentGraph The parent graph of the parentNode
     * @param parentNode The parent identifier of the node to add to this R-Graph
     * @return The new correspondent OID in this R-Graph of the parentOID.
     */
    public long addNode(final Graph parentGraph, final long parentNode) {
        // Defaults to raising an exception, so this overload does not signal a duplicate by
        // returning 0.
        return this.addNode(parentGraph, parentNode, true);
    }
}
