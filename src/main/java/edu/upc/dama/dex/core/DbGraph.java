/*
 * Graph subclass built from a session and a native graph handle.
 */
package edu.upc.dama.dex.core;

public final class DbGraph extends Graph {

	DbGraph(Session sess, com.sparsity.dex.gdb.Graph handle) {
            super(sess, handle);

	}

}
