package edu.upc.dama.dex.monitor.proxy;

import edu.upc.dama.dex.core.DbGraph;
import edu.upc.dama.dex.core.Graph;
import edu.upc.dama.dex.core.Objects;

import java.io.Serializable;

public class TypeDataProxy implements Serializable {

    public String     name          = null;
    public int        type;
    public boolean    isEdgeType    = false;
    public boolean    isDirected    = false;
    public boolean    isRestricted  = false;
    public int[]      restricteds   = null;
    public long       count         = 0;

    /**
     * The type data carries no id, so type is set here after delegating; count comes from
     * selecting all objects of that type, a set closed once counted.
     */
    public TypeDataProxy(DbGraph dbgraph, int type) {
	this(dbgraph.getTypeData(type));
	Objects objs = dbgraph.select(type);
	count = objs.size();
	objs.close();
	this.type = type;
    }

    /**
     * Leaves type at 0 and count at 0 when used directly.
     */
    public TypeDataProxy(Graph.TypeData td) {
	name = td.getName();
	isDirected = td.isDirected();
	isEdgeType = td.isEdgeType();
	isRestricted = td.isRestricted();
	// Without a restriction, restricteds stays null rather than empty.
	if (isRestricted) {
	    restricteds = td.getRestricted();
	}
    }


}
