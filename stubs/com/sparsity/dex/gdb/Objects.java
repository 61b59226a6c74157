package com.sparsity.dex.gdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.TreeSet;

/**
 * Stand-in for the native engine's object set: oids in ascending order.
 */
public class Objects {

    public static final long InvalidOID = 0;

    final TreeSet<Long> set;

    Objects(TreeSet<Long> set) {
        this.set = set;
    }

    public Objects copy() {
        return new Objects(new TreeSet<Long>(set));
    }

    public static Objects combineUnion(Objects a, Objects b) {
        Objects r = a.copy();
        r.union(b);
        return r;
    }

    public static Objects combineIntersection(Objects a, Objects b) {
        Objects r = a.copy();
        r.intersection(b);
        return r;
    }

    public static Objects combineDifference(Objects a, Objects b) {
        Objects r = a.copy();
        r.difference(b);
        return r;
    }

    /**
     * Closing does nothing in this stub, so the set stays usable; the native engine frees the set
     * and forbids further use.
     */
    public void close() {
    }

    public int size() {
        return set.size();
    }

    public boolean add(long oid) {
        return set.add(oid);
    }

    public boolean exists(long oid) {
        return set.contains(oid);
    }

    public boolean remove(long oid) {
        return set.remove(oid);
    }

    public void clear() {
        set.clear();
    }

    public long union(Objects o) {
        set.addAll(o.set);
        return set.size();
    }

    public long intersection(Objects o) {
        set.retainAll(o.set);
        return set.size();
    }

    public long difference(Objects o) {
        set.removeAll(o.set);
        return set.size();
    }

    /**
     * @return at most n oids of this set, chosen at random among those not in exclude
     */
    public Objects sample(Objects exclude, long n) {
        ArrayList<Long> pool = new ArrayList<Long>(set);
        if (exclude != null) {
            pool.removeAll(exclude.set);
        }
        Collections.shuffle(pool, new Random());
        return new Objects(new TreeSet<Long>(pool.subList(0, (int) Math.min(n, pool.size()))));
    }

    public ObjectsIterator iterator() {
        return new ObjectsIterator(set, null);
    }

    public ObjectsIterator iteratorFromIndex(long index) {
        ObjectsIterator it = iterator();
        for (long i = 0; i < index && it.hasNext(); i++) {
            it.next();
        }
        return it;
    }

    /**
     * @throws IllegalArgumentException when oid is not in the set
     */
    public ObjectsIterator iteratorFromElement(long oid) {
        if (!set.contains(oid)) {
            throw new IllegalArgumentException("Object " + oid + " is not in the set");
        }
        return new ObjectsIterator(set, set.lower(oid));
    }
}
