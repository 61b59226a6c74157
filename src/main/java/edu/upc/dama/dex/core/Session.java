package edu.upc.dama.dex.core;

import java.io.Closeable;
import java.util.HashSet;

/**
 * A class that represents a session.
 * <p>
 * A session serves as a context for entities to be operated on.
 * It keeps track of the temporary Values and Objects created for it,
 * which must be closed before the session can be closed.
 */
public final class Session implements Closeable {
    
    private com.sparsity.dex.gdb.Session handle = null;
    private GraphPool gp = null;
    private DbGraph dbgraph = null;
    /**
     * Values and Objects still open on this session; close() refuses while it is not empty.
     */
    HashSet<Object> active = null;

     //---- Package methods

    /**
     * Registers an active Value or Objects created for this session
     *
     * Asserts that the added object is non-null and has not been already added.
     *
     * @param collection The Values or Objects to add
     */
    void register(Object collection) {

        assert collection != null;
        assert collection instanceof Values || collection instanceof Objects;
        // Assertions run only with -ea; without them, adding the same object again leaves the set
        // unchanged.
        assert !active.contains(collection);

        active.add(collection);
    }

    /**
     * Unregisters an active Values or Objects for this session
     *
     * Asserts that the removed object is non-null and was previously
     * added.
     *
     * @param collection The Values or Objects to remove
     */
    void unregister(Object collection) {

        assert collection != null;
        // Without -ea, removing an absent object does nothing.
        assert active.contains(collection);

        active.remove(collection);
    }

    /**
     * Session constructor (for the inner class wrapper)
     *
     * Asserts that the handle is non-null.
     *
     * @param gp The GraphPool the session refers to
     * @param handle The inner class handle for the session
     */
    Session(GraphPool gp, com.sparsity.dex.gdb.Session handle) {

        this.gp = gp;
        this.handle = handle;

        assert this.handle != null;

        active = new HashSet<Object>();
    }

    //---- Public methods

    public com.sparsity.dex.gdb.Session getHandle() {
        return this.handle;
    }

    /**
     * Checks if the session is open or not
     *
     * @return true if the session is open; false otherwise.
     */
    public boolean isOpen() {
        return handle != null;
    }

    /**
     * Closes the session if open.
     *
     * If there are temporary structures still open on this session a
     * RuntimeException will be raised and no modification will be made.
     *
     */
    public void close() {

        if (isOpen()) {

            // The caller must close every registered Values and Objects first. Otherwise this
            // throws and the session stays open and unchanged.
            if (active.isEmpty()) {
                handle.close();
                handle = null;
                // After close, getGraphPool returns null and getDbGraph throws
                // NullPointerException on the null handle.
                gp = null;
                dbgraph = null;
            } else {
                throw new RuntimeException("Temporary structures still open.");
            }
        }
    }

    /**
     * Gets the GraphPool instance that created the session.
     *
     * @return The parent {@link GraphPool}
     */
    public GraphPool getGraphPool() {
        return gp;
    }

    /**
     * Gets the database graph for the session, creating it on first use.
     * 
     * @return {@link DbGraph} used.
     */
    public DbGraph getDbGraph() {
        // Created once and cached, so every caller shares the same DbGraph until close().
        if (dbgraph == null) {
            dbgraph = new DbGraph(this, this.handle.getGraph());
        }
        return dbgraph;
    }

    /**
     * Starts a new transaction.
     */
    public void beginTx() {
        this.handle.begin();
    }

    /**
     * Commits a transaction.
     */
    public void commitTx() {
        this.handle.commit();
    }
}
