package edu.upc.dama.dex.core;

import com.sparsity.dex.gdb.ObjectsIterator;

import java.io.Closeable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Set of long object or edge ids backed by a native handle. Each instance registers with its
 * session on construction and unregisters on close, so the session cannot be closed while this is
 * open. Iterators handed out are tracked so close() can close them too. Null elements are never
 * accepted.
 */
public class Objects implements Closeable, Set<Long> {
    
    private com.sparsity.dex.gdb.Objects handle = null;
    private Session sess = null;
    /**
     * Iterators opened through this collection and not yet closed. Each Iterator removes itself on
     * close, which is what empties this list.
     */
    private final ArrayList<Iterator> iters = new ArrayList<>();
    
    //---- Identifiers for the combine operation
    
    /**
     * Value for the combine operation.
     * <p>
     * Combines two collections of objects or edges in order to create a new object of the same type as the input collections.
     * The new object is the result of the union operation.
     * <p>
     * This value is the last parameter of the constructor @link Objects(Session, Objects, Objects, short).
     */
    public static final short COMBINE_UNION = 0;
    
    /**
     * Value for the combine operation.
     * <p>
     * Combines two collections of objects or edges in order to create a new object of the same type as the input collections.
     * The new object is the result of the intersection operation.
     * <p>
     * This value is the last parameter of the constructor @link Objects(Session, Objects, Objects, short).
     */
    public static final short COMBINE_INTERSECTION = 1;
    
    /**
     * Value for the combine operation.
     * <p>
     * Combines two collections of objects or edges in order to create a new object of the same type as the input collections.
     * The new object is the result of the difference operation.
     * <p>
     * This value is the last parameter of the constructor @link Objects(Session, Objects, Objects, short).
     */
    public static final short COMBINE_DIFFERENCE = 2;
    
    //---- Package constructors and other methods
    
    Objects(Session sess, com.sparsity.dex.gdb.Objects handle){

        // Takes ownership of an already created native handle; close() will close it.
        this.sess = sess;
        this.handle = handle;
        assert (this.handle != null);
        // Registration comes last, after the handle exists, so a failed construction leaves
        // nothing registered in the session.
        this.sess.register(this);
    }
    
    public com.sparsity.dex.gdb.Objects getHandle(){
        return this.handle;
    }
    
    //---- Public constructors
    
    /**
     * Creates an empty collection for a session.
     * <p>
     * Creates and initializes a new empty collection of objects or edges for a session.
     * <p>
     * Related methods and constructors:
     * <p> Copy constructor (@link Objects(Session, Objects)).
     * 
     * @param   sess    Session to use.
     */
    public Objects(Session sess){
        
        this.sess = sess;
        // The native set is created from the session's handle, so the session must be open here.
        this.handle = this.sess.getHandle().newObjects();
        assert(handle != null);
        this.sess.register(this);
    }
    
    /**
     * Copy constructor.
     * <p>
     * Copies a collection of objects or edges by making an exact duplicate from the original target, 
     * mirroring the state of the original collection.
     * <p>
     * Related methods and constructors:
     * <p> Constructor method for an empty collection (@link Objects(Session)).
     * 
     * @param   sess    Session to use.
     * @param   objs    Collection of objects or edges from which to copy.
     */
    public Objects(Session sess, Objects objs){
        
        this.sess = sess;
        // The copy is registered with sess, not with the session objs was created for; each of the
        // two must be closed on its own.
        this.handle = objs.handle.copy();
        assert(this.handle != null);
        this.sess.register(this);
    }
    
    /**
     * <p>
     * <b><i>Deprecated.</i></b>
     * Use COMBINE_UNION, COMBINE_INTERSECTION and COMBINE_DIFFERENCE instead.</p>
     * <p>
     * Combines two collections of objects or edges in order to create a new object of the same type as the input collections.
     * <p>
     * Related fields and constructors:
     * <p> Constructor method for combining two collections (@link Objects(Session, Objects, Objects, short))
     * <p> @link COMBINE_UNION
     * <p> @link COMBINE_INTERSECTION
     * <p> @link COMBINE_DIFFERENCE
     */
    @Deprecated
    public enum Combine {
		/**
		 * Combine {@link Objects} by union.
		 */
		UNION,

		/**
		 * Combine {@link Objects} by intersection.
		 */
		INTERSECTION,

		/**
		 * Combine {@link Objects} by difference.
		 */
		DIFFERENCE
    }
    
    /**
     * Constructor method for combining two collections.
     * <p>
     * Combines two collections of objects or edges in order to create a new object of the same type as the input collections.
     * The objects contained in the new collection depend on the operation used to combine the two collections.
     * <p>
     * <ul>
     * <li> @link COMBINE_UNION : the new collection is the result of the union of the two specified collections.
     * <li> @link COMBINE_INTERSECTION : the new collection is the result of the intersection of the two specified collections.
     * <li> @link COMBINE_DIFFERENCE : the new collection is the result of the difference of the two specified collections.
     * </ul>
     * <p>
     * Related constructors and fields:
     * <p> @link COMBINE_UNION
     * <p> @link COMBINE_INTERSECTION
     * <p> @link COMBINE_DIFFERENCE
     * 
     * @param   sess        Session to use.
     * @param   objs1       First collection of objects or edges from which to combine.
     * @param   objs2       Second collection of objects or edges from which to combine.
     * @param   combine     Operation to be performed on the two collections of objects or edges.
     * @throws  IllegalArgumentException if the combine operation is unknown.
     */
    public Objects(Session sess, Objects objs1, Objects objs2, short combine){

        this.sess = sess;
        // An unknown value throws before any handle is created or registered, so a failed call
        // leaves nothing to close.
        switch(combine){

            case Objects.COMBINE_UNION:
            this.handle = com.sparsity.dex.gdb.Objects.combineUnion(objs1.getHandle(), objs2.getHandle());
                break;
            case Objects.COMBINE_INTERSECTION:
            this.handle = com.sparsity.dex.gdb.Objects.combineIntersection(objs1.getHandle(), objs2.getHandle());
                break;
            case Objects.COMBINE_DIFFERENCE:
            this.handle = com.sparsity.dex.gdb.Objects.combineDifference(objs1.getHandle(), objs2.getHandle());
                break;
            default:
                throw new IllegalArgumentException("Invalid combine operation");
        }
        assert(handle != null);
        this.sess.register(this);
    }
    
    /**
     * Creates a new collection with the union of two collections of objects or edges.
     * <p>
     * Related methods:
     * <p> @link union(Objects)
     * <p> Constructor method for combining two collections (@link Objects(Session, Objects, Objects, short)).
     * 
     * @param sess	{@link Session} on which operation will occur.
     * @param objs1	First collection of objects or edges.
     * @param objs2	Second collection of objects or edges.
     * @return		A new {@link Objects} with the union of both collections.
     */
    public static Objects union(Session sess, Objects objs1, Objects objs2) {
	// The result is a new registered collection; the caller must close it before closing the
	// session.
	return new Objects(sess, objs1, objs2, Objects.COMBINE_UNION);		
    }
    
    /**
     * Creates a new collection with the intersection of two collections of objects or edges.
     * <p>
     * Related methods:
     * <p> @link intersection(Objects)
     * <p> Constructor method for combining two collections (@link Objects(Session, Objects, Objects, short)).
     * 
     * @param sess	{@link Session} on which operation will occur.
     * @param objs1	First collection of objects or edges.
     * @param objs2	Second collection of objects or edges.
     * @return		A new {@link Objects} with the intersection of both collections.
     */
    public static Objects intersection(Session sess, Objects objs1, Objects objs2) {
	return new Objects(sess, objs1, objs2, Objects.COMBINE_INTERSECTION);		
    }
    
    /**
     * Creates a new collection with the difference of two collections of objects or edges.
     * <p>
     * Related methods:
     * <p> @link difference(Objects)
     * <p> Constructor method for combining two collections (@link Objects(Session, Objects, Objects, short)).
     * 
     * @param sess	{@link Session} on which operation will occur.
     * @param objs1	First collection of objects or edges.
     * @param objs2	Second collection of objects or edges.
     * @return		A new {@link Objects} with the objects of objs1 that are not in objs2.
     */
    public static Objects difference(Session sess, Objects objs1, Objects objs2) {
	return new Objects(sess, objs1, objs2, Objects.COMBINE_DIFFERENCE);		
    }
	
    /**
     * <p>
     * <b><i>Deprecated.</i></b>
     * Use the constructor with a short combine operation instead.</p>
     * <p>
     * Combines two collections.
     * <p>
     * Performs a union, difference or an intersection of two different collections (containing the same type).
     * <p>
     * This is a constructor method.
     * 
     * @param   sess    Session to use.
     * @param   objs1   First collection to combine.
     * @param   objs2   Second collection to combine.
     * @param   c       Combine operation to perform on the two collections.
     * @see Objects.Combine
     * <p>
     * Related methods:
     * <p> @link union(Objects). 
     * <p> @link intersection(Objects)
     * <p> @link difference(Objects)
     */
    @Deprecated
    public Objects(Session sess, Objects objs1, Objects objs2, Objects.Combine c) {
	
    	this.sess = sess;
		// No default branch is needed since all three constants are covered; a null c makes the
		// switch throw NullPointerException.
		switch(c){
			case UNION:
			this.handle = com.sparsity.dex.gdb.Objects.combineUnion(objs1.getHandle(), objs2.getHandle());
			    break;
			case INTERSECTION:
			this.handle = com.sparsity.dex.gdb.Objects.combineIntersection(objs1.getHandle(), objs2.getHandle());
			    break;
			case DIFFERENCE:
			this.handle = com.sparsity.dex.gdb.Objects.combineDifference(objs1.getHandle(), objs2.getHandle());
			    break;
		}
		assert(handle != null);
        this.sess.register(this);	
    }
    
    //---- API methods
    
    /**
     * Gets the session of this collection of objects or edges.
     * <p>
     * Returns the session with which the collection of objects or edges was initialized.
     * <p>
     * Related methods:
     * <p> Constructor method for an empty collection of objects or edges (@link Objects(Session)).
     * <p> Copy constructor (@link Objects(Session, Objects)).
     * 
     * @return	Session that this collection of objects or edges is using. 
     */
    public Session getSession(){
        return this.sess;
    }
    
    /**
     * Checks whether this collection of objects or edges is open or closed.
     * <p>
     * Returns if the collection is open or not.
     * 
     * @return	Whether this collection is open or closed.
     */
    public boolean isOpen() {
        // After close() the handle is null, so every method that uses it throws
        // NullPointerException.
        return handle != null;
    }
    
    /**
     * Closes a collection and frees up resources.
     * <p>
     * Closes the collection and all its open iterators, and frees up resources.
     * <p>
     * Related methods:
     * <p>	Constructor method for an empty collection (@link Objects(Session)).
     */
    public void close() {
        // A second call does nothing.
        if(isOpen()) {
            this.sess.unregister(this);
            synchronized(iters) {
                // Always closes index 0 and rechecks the size, because each Iterator.close()
                // removes itself from iters. A for-each loop here would throw
                // ConcurrentModificationException. Holding the iters lock is fine because Java
                // locks are reentrant for the same thread.
                while(iters.size() > 0) {
                    iters.get(0).close();
                }
            }
            // The native set is closed only after every iterator opened on it is closed.
            this.handle.close();
            this.handle = null;
        }
    }
    
    /**
     * Gets the number of objects or edges in the collection.
     * 
     * @return	Number of elements in the collection.
     */
    public long sizeLong(){
        // Full count; size() caps it at Integer.MAX_VALUE.
        return this.handle.size();
    }
    
    /**
     * Adds an object or edge to the collection.
     * <p>
     * Related methods:
     * <p>	Constructor method for an empty collection of objects or edges (@link Objects(Session))
     * 
     * @param objId	ID of the object or edge to add.
     * @return		Whether the collection changed.
     */
    public boolean add(long objId){
        // Primitive overload with no null check; returns false if the id was already present.
        return this.handle.add(objId);
    }
    
    /**
     * Checks the existence of an object or edge in the collection.
     * <p>
     * Related methods:
     * <p>	Constructor method for an empty collection (@link Objects(Session))
     * 
     * @param objId	ID of the object or edge to look for.
     * @return		Whether the object or edge is in the collection.
     */
    public boolean exists(long objId){
        return this.handle.exists(objId);
    }
    
    /**
     * Gets the first item from the collection.
     * <p>
     * Returns the first object or edge from the collection, or 0 if the collection is empty.
     * <p>
     * Related methods:
     * <p>	@link next(long objId, boolean exists)
     * 
     * @return	First object or edge from the collection.
     */
    public long first(){
        
        long oid = 0;
        if(this.handle.size() > 0) {
            // A raw native iterator that is not registered in iters, so it must be closed here.
            ObjectsIterator it = this.handle.iterator();
            oid = it.next();
            it.close();
        }
        return oid;
    }
    
    /**
     * Gets the next object or edge from the collection.
     * <p>
     * Returns the object or edge that follows the specified one in the collection,
     * or 0 if there is none.
     * <p>
     * Related methods:
     * <p>@link first()
     * 
     * @param objId		ID of a node or edge.
     * @param exists	Whether to throw a RuntimeException if the lookup fails.
     * @return			Following node or edge from the collection.
     */
    public long next(long objId, boolean exists){
        
        // 0 is the result both when objId has no successor and when the lookup fails with exists
        // false.
        long rc = 0;
        try {
            ObjectsIterator it = this.handle.iteratorFromElement(objId);
            // The iterator starts at objId itself; this call consumes it, so the next one yields
            // its follower. Example: if iteration gives 5, 9, 12, then next(9, ...) returns 12 and
            // next(12, ...) returns 0.
            it.next();
            if(it.hasNext()) {
                rc = it.next();
            }
            it.close();
        } catch(Exception e) {
            // Any exception from the native lookup is swallowed unless exists is true.
            if(exists)
                throw new RuntimeException("Invalid index");
        }
        return rc;
    }
    
    /**
     * Removes an object or edge from the collection.
     * <p>
     * Related methods:
     * <p>	Constructor method for an empty collection (@link Objects(Session))
     * 
     * @param objId	ID of the object or edge to remove.
     * @return		Whether the collection changed.
     */
    public boolean remove(long objId){
        return this.handle.remove(objId);
    }
    
    /**
     * Clears a collection.
     * <p>
     * Clears all objects or edges from a collection.
     * <p>
     * Related methods:
     * <p> Constructor method for an empty collection (@link Objects(Session))
     */
    public void clear(){
        this.handle.clear();
    }
        
    /**
     * Calculates the union of the current collection of objects or edges with another one.
     * <p>
     * The object that is modified is the one used to perform the operation.
     * <p>
     * Related methods:
     * <p> Constructor method for a new Objects resulting from a combine operation.
     * 
     * @param   objs    Collection of objects or edges to compare.
     * @return  Number of objects or edges in the union of objects or edges.
     */
    public long union(Objects objs){
        // Modifies this collection in place and returns its new size; addAll relies on that size.
        return this.handle.union(objs.getHandle());
    }
        
    /**
     * Calculates the intersection of the current collection of objects or edges with another one.
     * <p>
     * The object that is modified is the one used to perform the operation.
     * <p>
     * Related methods:
     * <p> Constructor method for a new Objects resulting from a combine operation.
     * 
     * @param   objs    Collection of objects or edges to compare.
     * @return  Number of objects or edges in the intersection of objects or edges.
     */
    public long intersection(Objects objs){
        // In place, returns the new size; retainAll compares it with the old size.
        return this.handle.intersection(objs.getHandle());
    }
        
    /**
     * Calculates the difference of the current collection of objects or edges with another one.
     * <p>
     * The object that is modified is the one used to perform the operation.
     * <p>
     * Related methods:
     * <p> Constructor method for a new Objects resulting from a combine operation.
     * 
     * @param   objs    Collection of objects or edges to compare.
     * @return  Number of objects or edges in the difference of objects or edges.
     */
    public long difference(Objects objs){
        // In place, returns the new size; removeAll compares it with the old size.
        return this.handle.difference(objs.getHandle());
    }
    
    /**
     * Collects samples using a source collection to produce a collection of objects or edges.
     * <p>
     * Collects samples of the specified size from a source collection, excluding any match from an additional specified collection.
     * Samples are then added to a new collection.
     * 
     * @param sess      Session used to obtain the collection of samples.
     * @param src       Collection of objects or edges used to obtain the samples.
     * @param exclude   Collection of objects or edges to discard.
     * @param samples   Number of samples to collect.
     * @return          New collection with the samples.
     */
    public static Objects sample(Session sess, Objects src, Objects exclude, long samples){
        // The sample is wrapped and registered with sess; the caller owns it and must close it.
        return new Objects(sess, src.handle.sample(exclude.getHandle(), samples));
    }

    /**
     * Gets an iterator using the first element of the sequence.
     * 
     * @return Iterator.
     */
    public Iterator iterator() {
        // Registered so that close() of this collection also closes it. Closing it earlier removes
        // it from iters.
        Iterator it = new Iterator(handle.iterator());
        register(it);
        return it;
    }

    /**
     * Gets an iterator using the element at the specified position of the sequence.
     * 
     * @param   startPosition   Position of the element for the iterator.
     * @return Iterator.
     */
    public Iterator iterator(long startPosition) {
        // Same registration rule as iterator().
        Iterator it = new Iterator(handle.iteratorFromIndex(startPosition));
        register(it);
        return it;
    }

    /**
     * Gets an iterator using the element with the specified ID of the sequence.
     * 
     * @param oid   Identifier for the element for the iterator.
     * @return Iterator.
     */
    public Iterator iteratorFromOID(long oid) {
        // Same registration rule as iterator().
        Iterator it = new Iterator(handle.iteratorFromElement(oid));
        register(it);
        return it;
    }

    /**
     * Called from each public iterator factory.
     */
    synchronized void register(Iterator it) {
        synchronized(iters) {
            iters.add(it);
        }
    }

    /**
     * Called by Iterator.close(); removing it is what lets the drain loop in close() finish.
     */
    synchronized void unregister(Iterator it) {
        synchronized(iters) {
            iters.remove(it);
        }
    }
    
    /**
     * A class to wrap around dex.ObjectsIterator.
     */
    public class Iterator implements java.util.Iterator<Long>, Closeable {

        /**
         * The handle of the ObjectsIterator.
         */
        private ObjectsIterator handle = null;

        /**
         * Iterator contructor.
         *
         * @param handle The handle of dex.ObjectsIterator that this iterator
         * wraps around.
         */
        Iterator(ObjectsIterator handle) {
            super();
            this.handle = handle;
            assert(this.handle != null);
        }

        /**
         * Returns {@code true} if the iteration has more elements. 
         *
         * @return {@code true} if the iteration has more elements.
         */
        @Override
        public boolean hasNext() {
            return handle.hasNext();
        }

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element in the iteration.
         */
        @Override
        public Long next() {
            // The long from the native iterator is boxed into a Long.
            return handle.next();
        }

        /**
         * Not supported.
         *
         * @throws UnsupportedOperationException always.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Checks if this iterator is open or not.
         *
         * @return true if this iterator is open; otherwise, false.
         */
        public boolean isOpen() {
            return handle != null;
        }

        /**
         * Closes this iterator if it is open.
         */
        @Override
        public void close() {
            if(isOpen()) {
                // Unregistering before the handle is nulled matters: Objects.close() keeps closing
                // iters.get(0) until the list is empty, so an entry left behind would keep it
                // looping.
                unregister(this);
                handle.close();
                handle = null;
            }
        }

    }
    
    //---- Java Collection interface
    
    /**
     * Returns the number of elements in this collection.  If this collection
     * contains more than Integer.MAX_VALUE elements, returns
     * Integer.MAX_VALUE.
     *
     * @return the number of elements in this collection.
     */
    @Override
    public int size() {
        // Example: 3,000,000,000 elements gives 2,147,483,647 here; sizeLong() gives the exact
        // count.
        long s = handle.size();
        if(s > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) s;
        }
    }

    /**
     * Returns {@code true} if this collection contains no elements.
     *
     * @return {@code true} if this collection contains no elements.
     */
    @Override
    public boolean isEmpty() {
        return handle.size() == 0;
    }

    /**
     * Returns {@code true} if this collection contains the specified element.
     *
     * @param o element whose presence in this collection is to be tested.
     * @return {@code true} if this collection contains the specified
     *         element.
     * @throws NullPointerException if the specified element is null.
     * @throws ClassCastException if the type of the specified element
     * is incompatible with this collection.
     */
    @Override
    public boolean contains(Object o) {
        if(o == null)
            throw new NullPointerException("This collection does not support null elements.");
        else if(o instanceof Long)
            return handle.exists((Long)o);
        else
            throw new ClassCastException("The specified element is incompatible with this collection.");
    }

    /**
     * Returns an array containing all of the elements in this collection,
     * in the order returned by its iterator.
     *
     * @return an array containing all of the elements in this collection,
     * empty if the collection is empty.
     */
    @Override
    public Object[] toArray() {
        // Stays an empty array for an empty collection.
        Object[] ret = new Long[0];
        int s = size();
        if(s > 0) {
            // Elements are stored as Long in a Long[] array typed as Object[].
            ret = new Long[s];
            Iterator it = iterator();
			int i = 0;
            while(it.hasNext()) {
                ret[i++] = it.next(); 
            }
			it.close();
        }
		return ret;
    }

    /**
     * Returns an array containing all of the elements in this collection;
     * the runtime type of the returned array is that of the specified array.
     * If the collection fits in the specified array, it is returned therein.
     * Otherwise, a new array is allocated with the runtime type of the 
     * specified array and the size of this collection. If this collection 
     * fits in the specified array with room to spare (i.e. the array has more 
     * elements than this collection), the element in the array 
     * immediately following the end of the collection is set to null. 
     *
     * @param ts the array into which the elements of this collection are to 
     * be stored, if it is big enough. Otherwise, a new array of the same runtime
     * type is allocated for this purpose.
     * @return an array containing all of the elements in this collection.
     * @throws ArrayStoreException if the runtime type of this specified array 
     * is not a supertype of the runtime type of every element in this collection.
     * @throws NullPointerException if the specified array is null.
     */
    @Override
    public <T> T[] toArray(T[] ts) {
        if(ts == null) {
            throw new NullPointerException("The specified array is null.");
        } else if(!ts.getClass().getComponentType().isAssignableFrom(Long.class) &&
                ts.getClass().getComponentType() != long.class) {
            throw new ArrayStoreException("Type of the specified array is not a supertype of the runtime type of every element in this collection.");
        }
            
        int size = this.size();
        boolean spare = ts.length > size;
        // Reuses ts when it is large enough; otherwise a new array of ts's component type and
        // exactly size elements is made.
        T[] ret = (ts.length >= size ? ts : (T[]) Array.newInstance(ts.getClass().getComponentType(), size)); 
        Iterator it = iterator();
        int i = 0;
        while(it.hasNext()) {
            ret[i++] = (T) it.next(); 
        }
        it.close();
        // Marks the end when ts has spare room. Example: length 5 and size 3 sets ret[3] to null
        // and leaves ret[4] as it was.
        if(spare) {
            ret[size] = null;
        }
        return ret;		
    }

    /**
     * Ensures that this collection contains the specified element.
     * Returns <tt>true</tt> if this collection changed as a
     * result of the call.  (Returns <tt>false</tt> if this collection
     * already contains the specified element.)
     * 
     * @param e element whose presence in this collection is to be ensured.
     * @return <tt>true</tt> if this collection changed as a result of the
     *         call.
     * @throws NullPointerException if the specified element is null.
     */
    @Override
    public boolean add(Long e) {
        if(e == null)
            throw new NullPointerException("This collection does not support null elements.");
        // Unboxed only after the null check.
        return handle.add(e);
    }

    /**
     * Removes the specified element from this collection.
     * Returns <tt>true</tt> if this collection changed as a result of the
     * call.
     * 
     * @param o element to be removed from this collection.
     * @return <tt>true</tt> if this collection changed as a result of the
     *         call.
     * @throws NullPointerException if the specified element is null.
     * @throws ClassCastException if the type of the specified element
     * is incompatible with this collection.
     */    
    @Override
    public boolean remove(Object o) {
        if(o == null)
            throw new NullPointerException("This collection does not support null elements.");
        if(o instanceof Long)
            return handle.remove((Long) o);
        else
            throw new ClassCastException("The specified element is incompatible with this collection.");
    }

    /**
     * Returns <tt>true</tt> if this collection contains all of the elements
     * of the specified collection.
     * 
     * @param clctn collection to be checked for containment in this collection.
     * @return <tt>true</tt> if this collection contains all of the elements
     * of the specified collection.
     * @throws NullPointerException if the specified collection is null or
     * contains a null element.
     * @throws ClassCastException if the type of an element of the specified
     * collection is incompatible with this collection.
     */
    @Override
    public boolean containsAll(Collection<?> clctn) {
        if(clctn == null)
            throw new NullPointerException("The specified collection is null.");
        
        boolean isSubSet;
        if(clctn instanceof Objects) {
            // A temporary intersection, closed right away, so nothing stays registered. this
            // contains all of clctn when |this ∩ clctn| == |clctn|. Example: this {1,2,3} and
            // clctn {2,3} give 2 == 2, so true.
            Objects objs = new Objects(sess, this, (Objects) clctn, Objects.COMBINE_INTERSECTION);
            isSubSet = objs.handle.size() == ((Objects) clctn).sizeLong();
            objs.close();
        } else {
            isSubSet = true;
            Object object;
            // Stops at the first missing id, so null or wrong-type elements after it are not
            // reported.
            for(java.util.Iterator<? extends Object> it = clctn.iterator(); it.hasNext() && isSubSet;) {
                object = it.next();
                if(object == null)
                    throw new NullPointerException("The specified collection contains one or more null elements and this set does not support null elements");
                if(!(object instanceof Long))
                    throw new ClassCastException("The types of one or more elements in the specified collection are incompatible with this set.");
                
                isSubSet &= (handle.exists((Long) object));    
            }
        }
        return isSubSet;
    }

    /**
     * Adds all of the elements of the specified collection to this collection.
     * 
     * @param clctn collection containing elements to be added to this collection.
     * @return <tt>true</tt> if this collection changed as a result of the call.
     * @throws NullPointerException if the specified collection is null; also,
     * if some element in the specified collection is null.
     */ 
    @Override
    public boolean addAll(Collection<? extends Long> clctn) {
        if(clctn == null)
            throw new NullPointerException("The specified collection is null.");
        
        if(clctn instanceof Objects) {
            long oldSize = handle.size();
            // union only adds ids, so a different size means the set changed. Example: old size 4,
            // new size 6 returns true.
            long newSize = union((Objects) clctn);
            return newSize != oldSize;
        } else {
            boolean updated = false;
            for(java.util.Iterator<? extends Long> it = clctn.iterator(); it.hasNext();) {
                Long current = it.next();
                if(current == null)
                    throw new NullPointerException("This collection does not support null elements.");
                // Keeps going after a change so every element is added.
                updated |= handle.add(current);    
            }
            return updated;
        }
    }

    /**
     * Retains only the elements in this set that are contained in the
     * specified collection. In other words, removes
     * from this set all of its elements that are not contained in the
     * specified collection.
     *
     * @param clctn collection containing elements to be retained in this set.
     * @return <tt>true</tt> if this set changed as a result of this call.
     * @throws NullPointerException if the specified collection is null.
     */
    @Override
    public boolean retainAll(Collection<?> clctn) {
        if(clctn == null)
            throw new NullPointerException("The specified collection is null.");
        
        if(clctn instanceof Objects) {
            long oldSize = this.handle.size();
            // intersection only removes ids, so an unchanged size means an unchanged set.
            long newSize = intersection((Objects) clctn);
            return newSize != oldSize;
        } else {
            boolean updated = false;
            Iterator it = iterator();
            while(it.hasNext()) {
                long oid = it.next();
                // oid is boxed as Long, so a collection holding Integer ids does not match and
                // those elements are removed.
                if(!clctn.contains(oid)) {
                    updated |= handle.remove(oid);
                }
            }
            // Closed so the iterator is unregistered from iters.
            it.close();
            return updated;
        }
    }

    /**
     * Removes all this collection's elements that are also contained in the
     * specified collection.
     *
     * @param clctn collection containing elements to be removed from this
     * set.
     * @return <tt>true</tt> if this set changed as a result of this call.
     * @throws NullPointerException if the specified collection is null.
     */
    @Override
    public boolean removeAll(Collection<?> clctn) {
        if(clctn == null)
            throw new NullPointerException("The specified collection is null.");
        
        if(clctn instanceof Objects) {
            long oldSize = this.handle.size();
            // difference only removes ids, so an unchanged size means an unchanged set.
            long newSize = difference((Objects) clctn);
            return newSize != oldSize;
        } else {
            boolean updated = false;
            Iterator it = iterator();
            while(it.hasNext()) {
                long oid = it.next();   
                if(clctn.contains(oid)) {
                    updated |= handle.remove(oid);
                }
            }
            // Closed so the iterator is unregistered from iters.
            it.close();
            return updated;
        }
    }

}
