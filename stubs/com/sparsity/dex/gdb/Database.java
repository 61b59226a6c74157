package com.sparsity.dex.gdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the native engine's database: the whole model in memory, written to its image
 * file by Java serialization on commit and on closing a writable database. Its own monitor is the
 * model's lock.
 */
public class Database {

    private final String path;
    private String alias;
    private final boolean readOnly;
    private long read = 0;
    private long written = 0;

    TreeMap<Integer, Type> types = new TreeMap<Integer, Type>();
    TreeMap<Integer, Attribute> attributes = new TreeMap<Integer, Attribute>();
    /** oid to type id */
    TreeMap<Long, Integer> objects = new TreeMap<Long, Integer>();
    /** type id to its oids */
    HashMap<Integer, TreeSet<Long>> byType = new HashMap<Integer, TreeSet<Long>>();
    /** edge oid to {type, tail, head} */
    HashMap<Long, long[]> edges = new HashMap<Long, long[]>();
    /** node oid to the edges at it */
    HashMap<Long, TreeSet<Long>> incident = new HashMap<Long, TreeSet<Long>>();
    long nextOid = 1;
    int nextType = 2;
    int nextAttribute = 1;

    /**
     * Writes a new empty image.
     */
    Database(String path, String alias) throws FileNotFoundException {
        this.path = path;
        this.alias = alias;
        this.readOnly = false;
        save();
    }

    /**
     * Reads an existing image.
     */
    @SuppressWarnings("unchecked")
    Database(String path, boolean readOnly) throws FileNotFoundException {
        this.path = path;
        this.readOnly = readOnly;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            Object[] m = (Object[]) in.readObject();
            alias = (String) m[0];
            types = (TreeMap<Integer, Type>) m[1];
            attributes = (TreeMap<Integer, Attribute>) m[2];
            objects = (TreeMap<Long, Integer>) m[3];
            byType = (HashMap<Integer, TreeSet<Long>>) m[4];
            edges = (HashMap<Long, long[]>) m[5];
            incident = (HashMap<Long, TreeSet<Long>>) m[6];
            nextOid = (Long) m[7];
            nextType = (Integer) m[8];
            nextAttribute = (Integer) m[9];
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read image " + path, e);
        }
        read += new File(path).length();
    }

    /**
     * Writes the model, less the session attributes, to the image; a read-only database never
     * writes.
     */
    synchronized void save() throws FileNotFoundException {
        if (readOnly) {
            return;
        }
        TreeMap<Integer, Attribute> persistent = new TreeMap<Integer, Attribute>(attributes);
        persistent.values().removeIf(a -> a.owner != null);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(new Object[]{alias, types, persistent, objects, byType, edges, incident,
                nextOid, nextType, nextAttribute});
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        written += new File(path).length();
    }

    public void close() {
        try {
            save();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Session newSession() {
        return new Session(this);
    }

    public String getAlias() {
        return alias;
    }

    public String getPath() {
        return path;
    }

    /**
     * Data is the image's size; read and write the bytes read from and written to it. The
     * stand-in has no cache and no temporary storage.
     */
    public void getStatistics(DatabaseStatistics ds) {
        ds.data = new File(path).length();
        ds.read = read;
        ds.write = written;
    }
}
