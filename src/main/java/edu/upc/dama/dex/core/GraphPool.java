/*
 * Wraps one native database opened by DEX: it hands out sessions, dumps storage and data through a
 * session's graph, exports the schema as CREATE statements, and copies native statistics into a
 * plain object. DEX builds each pool and registers it; close unregisters it and then closes the
 * native handle, clearing both references, so getDEX returns null afterwards. The alias and image
 * path are read from the handle once and cached.
 */
package edu.upc.dama.dex.core;

import com.sparsity.dex.gdb.Database;
import com.sparsity.dex.gdb.DatabaseStatistics;

import edu.upc.dama.dex.utils.StringLib;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Set;

public final class GraphPool implements Closeable {

    /**
     * Database handler.
     */
    private Database handle = null;

    /**
     * Owning engine, used to unregister on close and set to null afterwards.
     */
    private DEX dex = null;

    /**
     * Logical name.
     */
    private String alias = null;

    /**
     * Image path.
     */
    private File img = null;

    /**
     * DEX builds pools and registers each right after construction; the assert runs only when
     * assertions are enabled.
     */
    GraphPool(DEX dex, Database handle) {
	this.dex = dex;
        this.handle = handle;
        assert(handle != null);

    }

    /**
     *
     * Access to the native handle.
     *
     * @return a native handle (implementation detail)
     */
    public Database getHandle() {
        return handle;

    }

    /**
     *
     * Checks if the callee instance is open.
     *
     * @return true if the callee instance it not closed
     */
    public boolean isOpen() {
        return handle != null;

    }

    /**
     * Unregistering must come first: DEX.close keeps closing gpools.get(0) until the list is
     * empty, so a pool that stayed listed would loop forever. A second call does nothing since
     * handle is already null.
     */
    public void close() {
        if ( isOpen() ) {
            dex.unregister(this);
            handle.close();
            handle = null;
            dex = null;
            
        }

    }

    public DEX getDEX() {
	return dex;
	
    }

    /**
     * Not supported.
     */
    @Deprecated
    public void warmUp() {

    }

    /**
     * Each call wraps a new native session on this database.
     */
    public Session newSession() {
        return new Session(this, handle.newSession());

    }

    public String getAlias() {
        // Read once from the handle and kept, so later calls skip the native lookup.
        if ( alias == null ) {
            alias = handle.getAlias();

        }

        return alias;

    }

    public File getFileImage() {
        // Built from the handle's path on first use and reused.
        if ( img == null ) {
            img = new File(handle.getPath());

        }

        return img;

    }

    public void dumpStorage(Session sess, File file) throws FileNotFoundException {
        // The dumped graph is the session's, not looked up through this pool's handle.
        sess.getHandle().getGraph().dumpStorage(file.getPath());

    }

    public void dumpData(Session sess, File file) throws FileNotFoundException {
        sess.getHandle().getGraph().dumpData(file.getPath());

    }

    public void dumpStorage(Session sess, String file) throws FileNotFoundException {
        sess.getHandle().getGraph().dumpStorage(file);

    }

    public void dumpData(Session sess, String file) throws FileNotFoundException {
        sess.getHandle().getGraph().dumpData(file);

    }

    /**
     * Writes one CREATE DBGRAPH line, then one CREATE NODE line per node type and one CREATE EDGE
     * line per edge type, and flushes without closing the writer.
     */
    public void dumpSchema(Session sess, Writer writer) throws IOException {
        int j;
        DbGraph dbg = sess.getDbGraph();

        writer.write("CREATE DBGRAPH " + StringLib.quote(getAlias())
                + " INTO '" + getFileImage().getPath() + "'\n");

        // export node types
        Iterator<Integer> itNodeTypes = dbg.nodeTypes().iterator();
        while (itNodeTypes.hasNext()) {
            int type = itNodeTypes.next();
            Graph.TypeData tdata = dbg.getTypeData(type);
            writer.write("CREATE NODE " + StringLib.quote(tdata.getName()));
            Set<Long> attrs = dbg.getAttributesFromType(type);
            Iterator<Long> itAttrs = attrs.iterator();
            // Types with no attributes get no parentheses at all.
            if (itAttrs.hasNext()) {
                writer.write(" ( ");
                j = 0;

                while (itAttrs.hasNext()) {
                    long attr = itAttrs.next();
                    Graph.AttributeData adata = dbg.getAttributeData(attr);
                    writer.write(StringLib.quote(adata.getName()) + " " + Value.getTypeName(adata.getDatatype()));
                    // Only unique and indexed kinds print a modifier; any other kind prints none.
                    switch (adata.getKind()) {
                        case Graph.ATTR_KIND_UNIQUE:
                            writer.write(" UNIQUE");
                            break;
                        case Graph.ATTR_KIND_INDEXED:
                            writer.write(" INDEXED");
                            break;
                    }
                    // The counter j puts commas between items: with two attributes, j=0 writes ",
                    // " and j=1 writes " ", so the closing parenthesis follows a space.
                    writer.write((j < attrs.size() - 1 ? ", " : " "));
                    j++;
                }
                writer.write(")");
            }
            writer.write("\n");
            
        }

        // export edge types
        Iterator<Integer> itEdgeTypes = dbg.edgeTypes().iterator();
        while (itEdgeTypes.hasNext()) {
            int type = itEdgeTypes.next();
            Graph.TypeData tdata = dbg.getTypeData(type);
            writer.write("CREATE ");
            if (tdata.isUndirected()) {
                writer.write("UNDIRECTED ");
            }
            writer.write("EDGE " + StringLib.quote(tdata.getName()));
            // The first entry of the restriction pair is printed as the FROM node type and the
            // second as TO.
            if (tdata.isRestricted()) {
                int[] types = tdata.getRestricted();
                writer.write(" FROM " + StringLib.quote(dbg.getTypeData(types[0]).getName())
                        + " TO " + StringLib.quote(dbg.getTypeData(types[1]).getName()));
            }
            Set<Long> attrs = dbg.getAttributesFromType(type);
            Iterator<Long> itAttrs = attrs.iterator();
            if (itAttrs.hasNext()) {
                writer.write(" ( ");
                j = 0;
                while (itAttrs.hasNext()) {
                    long attr = itAttrs.next();
                    Graph.AttributeData adata = dbg.getAttributeData(attr);
                    writer.write(StringLib.quote(adata.getName()) + " " + Value.getTypeName(adata.getDatatype()));
                    // Uses the same kind codes as node attributes; a basic kind prints no modifier.
                    switch (adata.getKind()) {
                        case Graph.ATTR_KIND_UNIQUE:
                            writer.write(" UNIQUE");
                            break;
                        case Graph.ATTR_KIND_INDEXED:
                            writer.write(" INDEXED");
                            break;
                    }
                    writer.write((j < attrs.size() - 1 ? ", " : " "));
                    j++;
                }
                writer.write(")");
            }
            // Printed after the attribute list, so it ends the edge line.
            if (tdata.hasNeighbors()) {
                writer.write(" MATERIALIZE NEIGHBORS");
            }
            writer.write("\n");
        }
        writer.flush();
    }

    /**
     * Not supported.
     */
    @Deprecated
    public void flush() {

    }

    /**
     * Non-static inner class, so creating one needs an enclosing GraphPool; getStatistics fills
     * it.
     */
    public class Statistics {
        public long in = 0;
        public long out = 0;
        public long data = 0;
        public long cache = 0;
        public long temp = 0;

    }

    public Statistics getStatistics() {
        DatabaseStatistics ds = new DatabaseStatistics();
        handle.getStatistics(ds);

        Statistics st = new Statistics();
        st.cache = ds.getCache();
        st.data = ds.getData();
        // The native read and write counts land in the fields named in and out.
        st.in = ds.getRead();
        st.out = ds.getWrite();
        st.temp = ds.getTemp();

        return st;

    }

}
