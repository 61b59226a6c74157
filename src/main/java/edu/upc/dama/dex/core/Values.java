package edu.upc.dama.dex.core;

import com.sparsity.dex.gdb.Order;
import com.sparsity.dex.gdb.ValuesIterator;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Implements a read-only traverser for {@link Values}.
 *
 */
public class Values implements Iterator<Value>, Closeable {

    private com.sparsity.dex.gdb.Values handle = null;
    private ValuesIterator iterator = null;
    private Session sess = null;

    /**
     * The order is checked before registering, so a bad order throws without leaving this object
     * registered with the session.
     */
    Values(Session sess, com.sparsity.dex.gdb.Values handle, short order) {
        this.sess = sess;
        this.handle = handle;
        Order o;
        switch (order) {
            case Graph.ORDER_ASCENDENT:
                o = Order.Ascendent;
                break;
            case Graph.ORDER_DESCENDENT:
                o = Order.Descendent;
                break;
            default:
                throw new IllegalArgumentException("Invalid order");
        }
        assert handle != null;
        iterator = handle.iterator(o);
        assert iterator != null;
        sess.register(this);
    }

    /**
     * Returns the handle.
     *
     * @return the handle.
     */
    public ValuesIterator getHandle() {
        return iterator;
    }

    /**
     *
     * Returns true if this traverser has more values to be retrieved.
     *
     * @return true if this traverser has more values to be retrieved.
     */
    public boolean hasNext() {
        assert iterator != null;
        return iterator.hasNext();
    }

    /**
     *
     * Returns the next value of this traverser if any. If there are no more values
     * an exception will be thrown.
     *
     * @return the next appropiate value.
     */
    @Override
    public Value next() {
        assert iterator != null;
        // Each call wraps the next engine value in a new Value object.
        return new Value(iterator.next());
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Closes this iterator. Values iterators should be closed when they are no
     * longer needed to save system resources.
     */
    public void close() {
        // handle is nulled at the end, so a second close does nothing; unregistering happens
        // before the engine objects are closed, and the iterator is closed before its collection.
        if (handle != null) {
            sess.unregister(this);
            iterator.close();
            iterator = null;
            handle.close();
            handle = null;
        }
    }
}
