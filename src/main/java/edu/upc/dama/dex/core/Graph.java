package edu.upc.dama.dex.core;

import com.sparsity.dex.gdb.AttributeKind;
import com.sparsity.dex.gdb.AttributeList;
import com.sparsity.dex.gdb.AttributeStatistics;
import com.sparsity.dex.gdb.Condition;
import com.sparsity.dex.gdb.DataType;
import com.sparsity.dex.gdb.EdgeData;
import com.sparsity.dex.gdb.EdgesDirection;
import com.sparsity.dex.gdb.ObjectType;
import com.sparsity.dex.gdb.ObjectsIterator;
import com.sparsity.dex.gdb.TypeList;

import edu.upc.dama.dex.utils.StringLib;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * Wrapper java class for the native Graph class.
 * 
 * Graph objects represent graphs composed by nodes and edges, both with attributed data.
 * Any graph object has a list of node types and edge types assigned. Different types of nodes could be on the same graph and the same for edges.
 * 
 */
public abstract class Graph implements Identifiers {

	/* Native handle */
	private com.sparsity.dex.gdb.Graph handle = null;

	/** Back reference to session of this graph. */
	private Session sess = null;

	/** Basic attribute */
	public static final short ATTR_KIND_BASIC = 0;

	/** Unique attribute */
	public static final short ATTR_KIND_UNIQUE = 1;

	/** Index attribute */
	public static final short ATTR_KIND_INDEXED = 2;

	/** Ascendent order */
	public static final short ORDER_ASCENDENT = 1;

	/** Descendent order */
	public static final short ORDER_DESCENDENT = 2;

	/**
	 * Tests whether the value of attribute is less than the parameter passed.
	 * Operation applies only to attributes of basic types.
	 */
	public static final short OPERATION_LT = 1;

	/**
	 * Tests whether the value of attribute is less or equalthan the parameter
	 * passed. Operation applies only to attributes of basic types.
	 */
	public static final short OPERATION_LE = 2;

	/**
	 * Tests whether the value of attribute is equal to the parameter passed.
	 */
	public static final short OPERATION_EQ = 3;

	/**
	 * Tests whether the value of attribute is greater or equal than the
	 * parameter passed. Operation applies only to attributes of basic types.
	 */
	public static final short OPERATION_GE = 4;

	/**
	 * Tests whether the value of attribute is greater than the parameter
	 * passed. Operation applies only to attributes of basic types.
	 */
	public static final short OPERATION_GT = 5;

	/** Tests whether the value of attribute is not equal to the parameter passed. */
	public static final short OPERATION_NE = 6;

	/**
	 * Tests whether the value of attribute is between the two values passed.
	 */
	public static final short OPERATION_BETWEEN = 9;

	/**
	 * Tests whether a string attribute is like the string passed.
	 */
	public static final short OPERATION_LIKE = 7;

	/**
	 * Tests whether a string attribute is like the string passed, ignoring
	 * case.
	 */
	public static final short OPERATION_ILIKE = 11;

	/**
	 * Tests whether a string attribute matches the regular expression passed.
	 */
	public static final short OPERATION_ERE = 12;

	/** Ingoing edges */
	public static final short EDGES_IN = 1;

	/** Outgoing edges */
	public static final short EDGES_OUT = 2;

	/** Both edges */
	public static final short EDGES_BOTH = 3;


	/**
	 * Data of the type embedded as a public class.
	 * 
	 */
	public static class TypeData {
		
		com.sparsity.dex.gdb.Type handle = null;
		
		private TypeData(com.sparsity.dex.gdb.Type handle) {
			assert(handle!=null);
			this.handle = handle;
		}

		/**
		 * Get the identifier of the type.
		 * 
		 * @return The type identifier.
		 */
		public int getId() {
			return handle.getId();
		}

		/**
		 * Get the name of the type.
		 * 
		 * @return The name of the type.
		 */
		public String getName() {
			return handle.getName();
		}
		
		/**
		 * Is a node type.
		 * 
		 * @return {@code true} if the type is a node type,
		 * {@code false} otherwise
		 */
		public boolean isNodeType() {
			return handle.getObjectType()==ObjectType.Node;
		}
			
		/**
		 * Is an edge type.
		 * 
		 * @return {@code true} if the type is an edge type,
		 * {@code false} otherwise
		 */
		public boolean isEdgeType() {
			return handle.getObjectType()==ObjectType.Edge;
		}
		
		/**
		 * The isEdgeType guard makes this false for node types, whose directedness is never
		 * queried. isDirected and isUndirected are therefore both false for a node type.
		 */
		public boolean isDirected() {
			return isEdgeType() && handle.getIsDirected();
		}

		/**
		 * False for node types. True only for edge types created with neighbors indexed.
		 */
		public boolean hasNeighbors() {
			return isEdgeType() && handle.getAreNeighborsIndexed();
		}

		/**
		 * Is an undirected edge type.
		 * 
		 * @return {@code true} if the type is an undirected edge type,
		 * {@code false} otherwise
		 */
		public boolean isUndirected() {
			return isEdgeType() && !handle.getIsDirected();
		}
	
		/**
		 * Is a restricted edge type.
		 * 
		 * @return {@code true} if the type is a restricted edge type,
		 * {@code false} otherwise
		 */
		public boolean isRestricted() {
			// False for node types, so getRestricted's precondition implies an edge type.
			return isEdgeType() && handle.getIsRestricted();
		}

		/**
		 * Tail and head node types of a restricted edge type.
		 * 
		 * @return The tail node type and the head node type.
		 */

		public int[] getRestricted() {
			// Precondition: the type is restricted. The assert only fires when assertions are
			// enabled.
			assert(isRestricted());
			// Index 0 is the tail node type and index 1 the head node type.
			return new int[]{handle.getRestrictedFrom(), handle.getRestrictedTo()};
		}
		
		/**
		 * Yields, for example, "id=2 (name=person) N" for a node type, or "id=5 (name=knows)
		 * DE{NeighIndexed}" for a directed edge type with indexed neighbors.
		 */
		public String toString() {
			String clazz = null;
			if(isNodeType())
				clazz = "N";
			else {
				if(isRestricted())
					clazz = "RE{"+handle.getRestrictedFrom()+"->"+handle.getRestrictedTo()+"}";
				else
					clazz = (isDirected() ? "DE" : "UE");
				if(hasNeighbors())
					clazz += "{NeighIndexed}";
			}
				
			return "id="+handle.getId()+" (name="+handle.getName()+") "+clazz;
		}

	}
	
	/**
	 * Returns null for codes outside 0..2. getKind only yields 0..2 or throws, so
	 * AttributeData.toString always gets a name.
	 */
	private static String getAttributeKindString(short kind) {
		switch(kind) {
			case ATTR_KIND_BASIC:
				return "BASIC";
			case ATTR_KIND_UNIQUE:
				return "UNIQUE";
			case ATTR_KIND_INDEXED:
				return "INDEXED";
		}
		return null;
	}
	
	/**
	 * The class of data for an attribute.
	 * 
	 */
	public static class AttributeData {
		
		com.sparsity.dex.gdb.Attribute handle = null;

		private AttributeData(com.sparsity.dex.gdb.Attribute handle) {
			assert(handle!=null);
			this.handle = handle;
		}
		
		/**
		 * Get the identifier of the attribute.
		 * 
		 * @return The attribute identifier.
		 */
		public long getId() {
			return handle.getId();
		}

		/**
		 * Get the name of the attribute.
		 * 
		 * @return The name of the attribute.
		 */
		public String getName() {
			return handle.getName();
		}

		/**
		 * Get the type where the attribute is defined.
		 * 
		 * @return The identifier of the type.
		 */
		public int getType() {
			return handle.getTypeId();
		}

		/**
		 * Get the number of nodes restrict by this attribute.
		 * 
		 * @return The number of restricted nodes.
		 */
		public long getSize() {
			return handle.getSize();
		}

		/**
		 * Get the number of instances in the current attribute.
		 * 
		 * @return The number of instances.
		 */
		public long getCount() {
			return handle.getCount();
		}

		/**
		 * Get the datatype of the attribute.
		 * 
		 * @return The datatype of the attribute
		 */
		public short getDatatype() {
			return Value.convertToDataType(handle.getDataType());
		}

		/**
		 * Get the kind of the attribute.
		 * 
		 * 0	Basic
		 * 1	Unique
		 * 2	Indexed
		 * 
		 * @return The kind of the attribute
		 */
		public short getKind() {
			return convertToAttrKind(handle.getKind());
		}

		/**
		 * Get the parent of a neighbor attribute.
		 * 
		 * @return Always 0.
		 */
		@Deprecated
		public long getParent() {
			return 0L;
		}

		public String toString() {
			// A type id of 1 is printed as GLOBAL instead of the number.
			return "id="+getId()+" (type="+(getType()==1 ? "GLOBAL" : getType())+" name="+getName()+
					") "+Value.getTypeName(getDatatype())+
					"{"+getAttributeKindString(getKind())+"}"+
					" [size="+getSize()+" count="+getCount()+"]";
		}
		
	}

	/**
	 * Statistics of an attribute.
	 * 
	 */
	public static class AttributeStats {

		/** The total number of objects in the search space */
		public long total;

		/** The total number of objects where the attribute has no value */
		public long nil;

		/** The total number of different values for the attribute */
		public long distinct;

		/** The minimum value for the attribute */
		public Value min;

		/** The maximum value for the attribute */
		public Value max;

		/** The value with highest frequency for the attribute */
		public Value mode;

		/** The frequency of the value with highest frequency for the attribute */
		public long modeCount;

		/**
		 * The arithmetic average of all the values for the attribute.
		 */
		public double mean;

		/**
		 * The variance of all the values for the attribute.
		 */
		public double variance;

		/**
		 * The middle value of the sorted list of all attributed values.
		 */
		public double median;

		public String toString() {
			return "total="+total+" nil="+nil+" distinct="+distinct+
					" min="+min+" max="+max+" mode="+mode+" modeCount="+modeCount+" mean="+mean+
					" variance="+variance+" median="+median;
		}
	}

	/**
	 * Cached counts returned by nodes() and edges(). Creation increments them only when a non-zero
	 * oid comes back. drop and removeType reload both counts from the native graph, since the
	 * number of objects a removal takes is not known here.
	 */
	protected long numNodes = 0;
	protected long numEdges = 0;

	/*
	 * Constructor.
	 * 
	 * @param sess The session where the graph is connected.
	 */
	Graph(Session sess, com.sparsity.dex.gdb.Graph handle)  {
		this.sess = sess;
		this.handle = handle; 
		assert(handle!=null);
		// Seeds the cached counters from the stored graph. The handle must already be non-null
		// here; the assert below only documents that.
		this.numNodes = handle.countNodes();
		this.numEdges = handle.countEdges();
	}

	/**
	 * Get the native com.sparsity.dex.gdb.Graph instance.
	 * 
	 * @return The instance of com.sparsity.dex.gdb.Graph
	 */
	public com.sparsity.dex.gdb.Graph getHandle() {
		return handle;
	}

	/**
	 * Closes the graph. Elements of graph cannot be accessed after it closes.
	 */
	protected void close() {
		// After close, sess and handle are null. isOpen becomes false, and any method that goes
		// through them throws NullPointerException.
		sess = null;
		handle = null;
	}
	
	public boolean isOpen() {
		return handle!=null;
	}

	/**
	 * Return parent session of this graph.
	 * 
	 * @return Parent session.
	 */
	public Session getSession() {
		return sess;
	}
	
	/**
	 * Return parent pool of this graph.
	 * 
	 * @return Parent pool.
	 */
	public GraphPool getGraphPool() {
		return sess.getGraphPool();
	}

	/**
	 * Create a new node type.
	 * 
	 * @param name Name of the node type.
	 * @return The identifier of the new node type.
	 */
	public int newNodeType(String name) {
		return handle.newNodeType(name);
	}

	/**
	 * Create a new edge type.
	 * 
	 * @param name Name of the edge type.
	 * @param directed If the edge type is directed edges.
	 * @return The identifier of the new edge type.
	 */
	public int newEdgeType(String name, boolean directed) {
		return handle.newEdgeType(name, directed, false);
	}

	/**
	 * Create a new edge type.
	 * 
	 * @param name Name of the edge type.
	 * @param directed If the edge type is directed edges.
	 * @param neighbors Whether neighbors of edges of this type must be indexed.
	 * @return The identifier of the new edge type.
	 */
	public int newEdgeType(String name, boolean directed, boolean neighbors) {
		return handle.newEdgeType(name, directed, neighbors);
	}

	/**
	 * Create a new directed edge type.
	 * 
	 * @param name Name of the edge type.
	 * @return The identifier of the new edge type.
	 */
	public int newEdgeType(String name) {
		return handle.newEdgeType(name, true, false);
	}

	/**
	 * Creates a new undirected edge type.
	 * 
	 * @param name Name of the edge type.
	 * @return The identifier of the new edge type.
	 */
	public int newUndirectedEdgeType(String name) {
		return handle.newEdgeType(name, false, false);
	}

	/**
	 * Create a new restricted edge type.
	 * 
	 * @param name Name of the restricted edge type.
	 * @param typeTail Type of tail nodes for the restricted edge type.
	 * @param typeHead Type of head nodes for the restricted edge type.
	 * @return The id of the new restricted edge type.
	 */
	public int newRestrictedEdgeType(String name, int typeTail, int typeHead) {
		return newRestrictedEdgeType(name, typeTail, typeHead, false);
	}

	/**
	 * Create a new restricted edge type.
	 * 
	 * @param name Name of the restricted edge type.
	 * @param typeTail Type of tail nodes for the restricted edge type.
	 * @param typeHead Type of head nodes for the restricted edge type.
	 * @param neighbors Whether neighbors of edges of this type must be indexed.
	 * @return The id of the new restricted edge type.
	 */
	public int newRestrictedEdgeType(String name, int typeTail, int typeHead, boolean neighbors) {
		return handle.newRestrictedEdgeType(name, typeTail, typeHead, neighbors);
	}

	/**
	 * Find a type by its name.
	 * 
	 * @param name Name of the type.
	 * @return The type identifier.
	 */
	public int findType(String name) {
		return handle.findType(name);
	}

	/**
	 * Find a node type by its name.
	 * 
	 * @param name Name of the node type.
	 * @return The id of node type; 0 otherwise.
	 */
	@Deprecated
	public int findNodeType(String name) {
		int type = handle.findType(name);
		// findType returns 0 for an unknown name. The check short-circuits, so getType is never
		// called with 0. A name that belongs to an edge type also yields 0.
		return ((type == 0 || handle.getType(type).getObjectType() != ObjectType.Node) ? 0 : type);
	}

	/**
	 * Find an edge type by its name.
	 * 
	 * @param name Name of the edge type.
	 * @return The id of edge type; 0 otherwise.
	 */
	@Deprecated
	public int findEdgeType(String name) {
		int type = handle.findType(name);
		// Mirror of findNodeType: 0 for an unknown name or for a name that belongs to a node type.
		return ((type == 0 || handle.getType(type).getObjectType() != ObjectType.Edge) ? 0 : type);
	}
	
	public TypeData getTypeData(int type) {
		return new TypeData(handle.getType(type));
	}

	/**
	 * Get the name of the type.
	 * 
	 * @param type Identifier of the type.
	 * @return The name of the type.
	 */
	@Deprecated
	public String getTypeName(int type) {
		return getTypeData(type).getName();
	}

	/**
	 * Delete a type from the graph.
	 * 
	 * @param type Identifier of the type to be deleted.
	 * @return Always {@code true}.
	 */
	public boolean removeType(int type) {
		handle.removeType(type);
		// Removing a type can remove many objects, so both counters are reloaded.
		numNodes = handle.countNodes();
		numEdges = handle.countEdges();
		return true;
	}

	/**
	 * Check if the type is an edge type.
	 * 
	 * @param type Identifier of the type.
	 * @return {@code true} if the type is an edge,
	 *         {@code false} otherwise
	 */
	public boolean isTypeEdge(int type) {
		TypeData tdata = getTypeData(type);
		return tdata.isEdgeType();
	}
	
	/**
	 * Check if the type is a node type.
	 * 
	 * @param type Identifier of the type.
	 * @return {@code true} if the type is a node,
	 *         {@code false} otherwise
	 */
	public boolean isTypeNode(int type) {
		TypeData tdata = getTypeData(type);
		// Any type that is not an edge type counts as a node type here.
		return !tdata.isEdgeType();
	}
	
	/**
	 * Iterate node types of the graph.
	 * 
	 * @return Iterator of node types.
	 */
	@Deprecated
	public Iterator<Integer> getNodeTypes() {
		return nodeTypes().iterator();
	}

	public Set<Integer> nodeTypes() {
		TypeList ts = handle.findNodeTypes();
		// Sized from the native count. Iteration order follows HashSet, not the native list.
		HashSet<Integer> hs = new HashSet<Integer>((int) ts.count());
		for(int i : ts)
			hs.add(i);
		return hs;
	}

	/**
	 * Iterate edge types of the graph.
	 * 
	 * @return Iterator of edge types.
	 */
	@Deprecated
	public Iterator<Integer> getEdgeTypes() {
		return edgeTypes().iterator();
	}

	public Set<Integer> edgeTypes() {
		TypeList ts = handle.findEdgeTypes();
		// Same as nodeTypes: iteration order follows HashSet, and it sets the order in which edge
		// types are exported.
		HashSet<Integer> hs = new HashSet<Integer>((int) ts.count());
		for(int i : ts)
			hs.add(i);
		return hs;
	}

	/**
	 * Check if an edge type is restricted.
	 * 
	 * @param type Type of edge.
	 * @return {@code true} if it is a restricted edge type, {@code false} otherwise
	 */
	@Deprecated
	public boolean isEdgeTypeRestricted(int type) {
		return getTypeData(type).isRestricted();
	}

	/**
	 * Check if the edge type is directed.
	 * 
	 * @param type Type of edge.
	 * @return {@code true} if the edge type is directed, {@code false} otherwise
	 */
	@Deprecated
	public boolean isEdgeTypeDirected(int type) {
		return getTypeData(type).isDirected();
	}

	/**
	 * Check if the edge type is undirected.
	 * 
	 * @param type Type of edge.
	 * @return {@code true} if the edge type is undirected, {@code false} otherwise
	 */
	@Deprecated
	public boolean isEdgeTypeUndirected(int type) {
		return getTypeData(type).isUndirected();
	}

	/**
	 * Create a new node and add it to the graph.
	 * 
	 * @param type Type of the node.
	 * @return The identifier of the new created node.
	 */
	public long newNode(int type) {
		long oid = handle.newNode(type);
		// An oid of 0 means no node was created, so the counter is left unchanged.
		if(oid != INVALID_NODE)
			numNodes++;
		return oid;
	}

	/**
	 * Create a new edge from tail node to head node with defined type.
	 * 
	 * @param tail Identifier of the tail node.
	 * @param head Identifier of the head node.
	 * @param type Identifier of the edge type.
	 * @return The identifier of the edge if the operation was successful,
	 *         0 otherwise.
	 */
	public long newEdge(long tail, long head, int type) {
		// The native argument order is (type, tail, head), unlike this method's (tail, head,
		// type).
		long oid = handle.newEdge(type, tail, head);
		if(oid != INVALID_EDGE)
			numEdges++;
		return oid;
	}
	
	/**
	 * Create a new edge between the nodes identified by the values passed.
	 * 
	 * @param attrTail Identifier of the attribute of the tail node.
	 * @param vTail Value of the tail node.
	 * @param attrHead Identifier of the attribute of the head node.
	 * @param vHead Value of the head node.
	 * @param type Identifier of the edge type.
	 * @return The identifier of the expected edge.
	 */
	public long newEdge(long attrTail, Value vTail, long attrHead, Value vHead, int type) {
		// Attribute ids are narrowed to int for the native call. Only a non-zero oid counts as a
		// new edge.
		long oid = handle.newEdge(type, (int) attrTail, vTail.getHandle(),
				(int) attrHead, vHead.getHandle());
		if(oid != INVALID_EDGE)
			numEdges++;
		return oid;
	}

	/**
	 * Return the type identifier for an object.
	 * 
	 * @param oid The object identifier
	 * @return The type identifier
	 */
	public int getObjectType(long oid) {
		return handle.getObjectType(oid);
	}

	/**
	 * Return the type identifier for an object.
	 * 
	 * @param oid The object identifier
	 * @return The type identifier
	 */
	public int getType(long oid) {
		return handle.getObjectType(oid);
	}

	/**
	 * Return the number of nodes in the graph.
	 * 
	 * @return The number of nodes.
	 */
	public long nodes() {
		// Returns the cached counter, not a fresh native count.
		return numNodes;
	}

	/**
	 * Return the number of edges in the graph.
	 * 
	 * @return The number of edges.
	 */
	public long edges() {
		return numEdges;
	}

	/**
	 * Delete an object from the graph.
	 * 
	 * @param oid Identifier of the object to be deleted.
	 * @return Always {@code true}.
	 */
	public boolean drop(long oid) {
		handle.drop(oid);
		// Reloaded from the native graph rather than decremented, since the number of objects
		// removed is not known here.
		numNodes = handle.countNodes();
		numEdges = handle.countEdges();
		return true;
	}

	/**
	 * Create a new attribute in a type.
	 * 
	 * @param type Identifier of the type where attribute must be created.
	 * @param name Name of the attribute.
	 * @param datatype Data type of the attribute.
	 * @param kind Kind of the attribute. There exists three kinds: 0-basic,
	 *            1-unique and 2-indexed. Basic means that this attribute is
	 *            not indexed. Unique means that an attribute is indexed and
	 *            objects of the (same) type where the attribute is created
	 *            cannot have the same attribute value(s). Indexed means that
	 *            the attribute is indexed.
	 * @return The identifier of the new attribute.
	 */
	public long newAttribute(int type, String name, short datatype, short kind) {
		return handle.newAttribute(type, name, Value.convertFromDataType(datatype), convertFromAttrKind(kind));
	}

	/**
	 * Create a new attribute in a type. A TEXT attribute is created as a basic
	 * attribute, any other as an indexed one.
	 * 
	 * @param type Identifier of the type where attribute must be created.
	 * @param name Name of the attribute
	 * @param datatype Datatype of the attribute
	 * @return The id of the new attribute.
	 */
	public long newAttribute(int type, String name, short datatype) {
		// TEXT is kept basic (unindexed); every other datatype gets an index. setAttribute
		// routes TEXT through setAttributeText.
		if(Value.TEXT == datatype) {
			return handle.newAttribute(type, name, Value.convertFromDataType(datatype), com.sparsity.dex.gdb.AttributeKind.Basic);			
		} else {
			return handle.newAttribute(type, name, Value.convertFromDataType(datatype), com.sparsity.dex.gdb.AttributeKind.Indexed);
		}
	}

	/**
	 * Create a session attribute in a type.
	 * 
	 * @param type Identifier of the type where attribute must be created.
	 * @param datatype Data type of the attribute.
	 * @param kind Kind of the attribute: 0-basic, 1-unique or 2-indexed.
	 * @return The identifier of the new attribute
	 */
	public long newTransientAttribute(int type, short datatype, short kind) {
		return handle.newSessionAttribute(type, Value.convertFromDataType(datatype), convertFromAttrKind(kind));
	}

	/**
	 * Create an indexed session attribute in a type.
	 * 
	 * @param type Identifier of the type where attribute must be created.
	 * @param datatype Datatype of the attribute
	 * @return The id of the new attribute.
	 */
	public long newTransientAttribute(int type, short datatype) {
		return handle.newSessionAttribute(type, Value.convertFromDataType(datatype), com.sparsity.dex.gdb.AttributeKind.Indexed);
	}

	/**
	 * Get attribute data.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @return The attribute data object.
	 */
	public AttributeData getAttributeData(long attribute) {
		// Attribute ids are long in this API but int natively. The cast keeps only the low 32
		// bits, so ids must fit in an int.
		return new AttributeData(handle.getAttribute((int) attribute));
	}


	/**
	 * Get attribute stats.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @return The attribute stats.
	 */
	public AttributeStats getAttributeStats(long attribute) {
		// Each statistic is copied into the plain AttributeStats holder. min, max and mode are
		// wrapped in Value.
		AttributeStatistics stats = handle.getAttributeStatistics((int) attribute,false);
		AttributeStats result = new AttributeStats();
		result.distinct = stats.getDistinct();
		result.max = new Value(stats.getMax());
		result.mean = stats.getMean();
		result.median = stats.getMedian();
		result.min = new Value(stats.getMin());
		result.mode = new Value(stats.getMode());
		result.modeCount = stats.getModeCount();
		result.nil = stats.getNull();
		result.total = stats.getTotal();
		result.variance = stats.getVariance();
		return result;
	}

	/**
	 * Return the number of objects whose attribute value is in the range
	 * specified.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @param low Low value for the range query of the attribute.
	 * @param includeLow Whether the low value is included in the range.
	 * @param high High value for the range query of the attribute.
	 * @param includeHigh Whether the high value is included in the range.
	 * @return The number of objects contained in the interval for the specified
	 *         attribute.
	 */
	public long getAttributeIntervalCount(long attribute, Value low, boolean includeLow, Value high, boolean includeHigh) {
		return handle.getAttributeIntervalCount((int) attribute, low.getHandle(), includeLow, high.getHandle(), includeHigh);
	}

	/**
	 * Get the name of an attribute.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @return The name of the attribute.
	 */
	@Deprecated
	public String getAttributeName(long attribute) {
		return getAttributeData(attribute).getName();
	}

	/**
	 * Get the number of nodes restrict by this attribute.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @return The number of restricted nodes.
	 */
	@Deprecated
	public long getAttributeSize(long attribute) {
		return getAttributeData(attribute).getSize();
	}

	/**
	 * Get the number of instances in the current attribute.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @return The number of instances.
	 */
	@Deprecated
	public long getAttributeCount(long attribute) {
		return getAttributeData(attribute).getCount();
	}
	
	/**
	 * Get the datatype of the attribute.
	 * 
	 * @return The datatype of the attribute
	 */
	@Deprecated
	public short getAttributeType(long attribute) {
		return getAttributeData(attribute).getDatatype();
	}

	/**
	 * Find the attribute identifier by name and type.
	 * 
	 * @param type Identifier of the type.
	 * @param name Name of the attribute.
	 * @return The attribute identifier.
	 */
	public long findAttribute(int type, String name) {
		return handle.findAttribute(type, name);
	}

	/**
	 * Get the attribute identifiers for a type.
	 * 
	 * @param type Identifier of the node or edge type.
	 * @return Set of attributes of the type.
	 */
	public Set<Long> getAttributesFromType(int type) {
		AttributeList attrList = handle.findAttributes(type);
		HashSet<Long> result = new HashSet<Long>((int) attrList.count());
		for (int i : attrList)
			result.add((long)i);
		return result;
	}

	/**
	 * Delete the attribute from the graph.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @return Always {@code true}.
	 */
	public boolean removeAttribute(long attribute) {
		handle.removeAttribute((int) attribute);
		return true;
	}

	/**
	 * Change the kind of the attribute.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @param kind Kind of the attribute: 0-basic, 1-unique or 2-indexed.
	 * @return Whether the attribute has been indexed or not.
	 */
	public boolean indexAttribute(long attribute, short kind) {
		boolean rc = true;
		try {
			// Any exception becomes false, including the IllegalArgumentException that
			// convertFromAttrKind throws for an invalid kind.
			handle.indexAttribute((int) attribute, convertFromAttrKind(kind));
		} catch (Exception e) {
			rc = false;
		}
		return rc;
	}

	/**
	 * Add an attribute to an object.
	 * 
	 * @param oid Identifier of the object(node or edge).
	 * @param attribute Identifier of the attribute.
	 * @param v Value of the attribute.
	 * @return Always {@code true}.
	 */
	public boolean setAttribute(long oid, long attribute, Value v) {
		// TEXT values are written through their text stream rather than their handle. This
		// matches newAttribute, which creates TEXT attributes as basic.
		if (v.getType() == Value.TEXT) {
			handle.setAttributeText(oid, (int) attribute, v.getTextStream().getHandle());
			
		} else {
			handle.setAttribute(oid, (int) attribute, v.getHandle());
		}
		return true;
	}

	/**
	 * Add an attribute to an object.
	 * 
	 * @param oid Identifier of the object (node or edge).
	 * @param attribute Name of the attribute.
	 * @param v Value of the attribute.
	 * @return Always {@code true}.
	 */
	public boolean setAttribute(long oid, String attribute, Value v) {
		// The attribute name is resolved within the object's own type.
		int type = handle.getObjectType(oid);
		long attr = handle.findAttribute(type, attribute);
		return setAttribute(oid, attr, v);
	}

	/**
	 * Get the value of the attribute of an object.
	 * 
	 * @param oid Identifier of the object (node or edge).
	 * @param attribute Identifier of the attribute.
	 * @return The Value object associated.
	 */
	public Value getAttribute(long oid, long attribute) {
		Value value = new Value();
		getAttribute(oid, attribute, value);
		return value;
	}

	/**
	 * Get the value of the attribute of an object.
	 * 
	 * @param oid Identifier of the object (node or edge).
	 * @param attribute Name of the attribute.
	 * @return The Value object associated.
	 */
	public Value getAttribute(long oid, String attribute) {
		// Same lookup as the setter: the name is resolved within the object's own type.
		int type = handle.getObjectType(oid);
		long attr = handle.findAttribute(type, attribute);
		return getAttribute(oid, attr);
	}

	/**
	 * Get the value of the attribute of an object.
	 * 
	 * @param oid Identifier of the object(node or edge).
	 * @param attribute Identifier of the attribute.
	 * @param v Value where return attribute's data.
	 * @return Always {@code true}.
	 */
	public boolean getAttribute(long oid, long attribute, Value v) {
		com.sparsity.dex.gdb.Value dexValue = new com.sparsity.dex.gdb.Value();
		// The datatype is read from the attribute's metadata on every call. Text attributes come
		// back as a stream; everything else is copied through a fresh native Value.
		if(handle.getAttribute((int) attribute).getDataType() == DataType.Text) {
			TextStream stream = new TextStream(handle.getAttributeText(oid, (int) attribute));
			v.setTextStream(stream);
		} else {
			handle.getAttribute(oid, (int) attribute, dexValue);
			v.setHandle(dexValue);
		}
		return true;
	}

	/**
	 * Return the attribute values present in the specified node attribute.
	 * 
	 * @param attribute Identifier of the attribute.
	 * @param order Sort ascendant or descendent.
	 * @return A Values object of attribute.
	 */
	public Values getValues(long attribute, short order) {
		return new Values(sess, handle.getValues((int) attribute), order);
	}

	/**
	 * Return the attributes that are defined for a object (node or edge).
	 * 
	 * @param oid Object id.
	 * @return Set of attribute identifiers.
	 */
	public Set<Long> getAttributes(long oid) {
		AttributeList attrList = handle.getAttributes(oid);
		HashSet<Long> result = new HashSet<Long>((int) attrList.count());
		for (int i : attrList)
			result.add((long)i);
		return result;
	}

	/**
	 * Return an array of Attributes defined in an object.
	 * 
	 * @param oid Identifier of the object (node or edge).
	 * @return List of attribute names defined and its values.
	 */
	@Deprecated
	public Attribute[] findAttributes(long oid) {
		AttributeList attrList = handle.getAttributes(oid);
		// The array is sized from the list count and filled in iteration order.
		Attribute[] attributes = new Attribute[(int) attrList.count()];
		int i = 0;
		for (int attr : attrList) {
			attributes[i] = new Attribute();
			attributes[i].name = getAttributeData(attr).getName();
			attributes[i].value = new Value();
			getAttribute(oid, attr, attributes[i].value);
			i++;
		}
		return attributes;
	}

	/**
	 * Return an array of Attributes defined in a type.
	 * 
	 * @param type Identifier of the node or edge type.
	 * @return List of attribute names defined.
	 */
	@Deprecated
	public Attribute[] findAttributes(int type) {
		AttributeList attrList = handle.findAttributes(type);
		Attribute[] attributes = new Attribute[(int) attrList.count()];
		int i = 0;
		for (int attr : attrList) {
			attributes[i] = new Attribute();
			attributes[i].name = getAttributeData(attr).getName();
			// This Value holds the attribute identifier, not an attribute value.
			attributes[i].value = new Value((long) attr);
			i++;
		}
		return attributes;
	}

	/**
	 * Return nodes that conforms the tail and the head of that edge.
	 * 
	 * @param oid Identifier of the edge.
	 * @return The identifiers of nodes forming the edge.
	 */
	public long[] getEdge(long oid) {
		long[] oids = new long[2];
		EdgeData edgeData = handle.getEdgeData(oid);
		// Index 0 is the tail and index 1 the head; exportProcess relies on this order.
		oids[0] = edgeData.getTail();
		oids[1] = edgeData.getHead();
		return oids;
	}

	/**
	 * Get the tail of an edge.
	 * 
	 * @param oid Identifier of the edge.
	 * @return The tail identifier of nodes.
	 */
	@Deprecated
	public long getTail(long oid) {
		return handle.getEdgeData(oid).getTail();
	}

	/**
	 * Get the head of an edge.
	 * 
	 * @param oid Identifier of the edge.
	 * @return The head identifier of nodes.
	 */
	@Deprecated
	public long getHead(long oid) {
		return handle.getEdgeData(oid).getHead();
	}

	/**
	 * Get the peer in an edge.
	 * 
	 * @param edge Edge identifier.
	 * @param node Node identifier.
	 * @return The peer identifier.
	 */
	public long getEdgePeer(long edge, long node) {
		return handle.getEdgePeer(edge, node);		
	}

	/**
	 * Get an object by specifying an attribute that matches value.
	 * 
	 * @param attr Attribute identifier.
	 * @param v Expected value for that attribute for any object.
	 * @return Expected object node
	 */
	public long findObj(long attr, Value v) {
		return handle.findObject((int) attr, v.getHandle());
	}

	/**
	 * Find edges matching specific type between the tail/head node.
	 * 
	 * @param tail OID of the tail node.
	 * @param head OID of the head node.
	 * @param type Identifier of the edge type.
	 * @return A set of matching edges.
	 */
	public Objects findEdges(long tail, long head, int type) {
		return new Objects(sess, handle.edges(type, tail, head));
	}

	/**
	 * Find an edge matching specific type and the tail/head node.
	 * 
	 * @param tail OID of the tail node.
	 * @param head OID of the head node.
	 * @param type Identifier of the edge type.
	 * @return The edge matching.
	 */
	public long findEdge(long tail, long head, int type) {
		return handle.findEdge(type, tail, head);
	}

	/**
	 * Find edges matching specific type between the tail/head node.
	 * 
	 * @param tail OID of the tail node.
	 * @param head OID of the head node.
	 * @param type Identifier of the edge type.
	 * @param max Maximum number of edges to return.
	 * @return The matching edges; an empty array if no such edge exists.
	 */
	@Deprecated
	public long[] findEdges(long tail, long head, int type, int max) 
	{
		long[] oids;
		// With max 1 the single-edge lookup is used and compared against InvalidOID. Otherwise at
		// most max edges are copied in iteration order, then both the iterator and the collection
		// are closed. A max of 0 gives an empty array; max must not be negative, since n sizes the
		// array.
		if(max == 1) {
			long oid = handle.findEdge(type, tail, head);
			if(oid != com.sparsity.dex.gdb.Objects.InvalidOID) {
				oids = new long[1];
				oids[0] = oid;
			} else {
				oids = new long[0];
			}
			
		} else {
			com.sparsity.dex.gdb.Objects objs = handle.edges(type, tail, head);
			int n = objs.size();
			if (n > max)
				n = max;
			oids = new long[n];
			ObjectsIterator it = objs.iterator();
			for (int i=0; i<n; i++) {
				oids[i] = it.next();
			}
			it.close();
			objs.close();
		} 
		return oids;
	}

	/**
	 * Check if a node is in this graph.
	 * 
	 * @param oid Identifier of the node.
	 * @return {@code true} if the node is in the graph,
	 *         {@code false} otherwise
	 */
	@Deprecated
	public boolean existsNode(long oid) {
		boolean rc = false;
		try {
			// The object's type id is classified as node or not. Any exception from the lookup,
			// such as one raised for an unknown oid, is swallowed and reported as false.
			rc = isTypeNode(handle.getObjectType(oid));
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * Check if there is an edge incoming to node 1 and coming from node 2.
	 * 
	 * @param oid1 Identifier of a node
	 * @param oid2 Identifier of a node
	 * @param type Identifier of the edge type
	 * @return {@code true} if there is such an edge, {@code false} otherwise
	 */
	@Deprecated
	public boolean existsEdgeIn(long oid1, long oid2, int type) {
		// Arguments are swapped: an edge coming into oid1 from oid2 has oid2 as tail and oid1 as
		// head.
		long edge = findEdge(oid2, oid1, type);
		return edge != INVALID_EDGE;
	}

	/**
	 * Check if there is an edge outgoing from node 1 and going to node 2.
	 * 
	 * @param oid1 Identifier of a node
	 * @param oid2 Identifier of a node
	 * @param type Identifier of the edge type
	 * @return {@code true} if there is such an edge, {@code false} otherwise
	 */
	@Deprecated
	public boolean existsEdgeOut(long oid1, long oid2, int type) {
		long edge = findEdge(oid1, oid2, type);
		return edge != INVALID_EDGE;
	}

	/**
	 * Check if there is an edge between node 1 and node 2 in any direction.
	 * 
	 * @param oid1 Identifier of a node
	 * @param oid2 Identifier of a node
	 * @param type Identifier of the edge type
	 * @return {@code true} if there is any edge between the nodes, {@code false} otherwise
	 */
	@Deprecated
	public boolean existsEdge(long oid1, long oid2, int type) {
		// Checks oid2 to oid1 first, then oid1 to oid2. It stops at the first edge found.
		if (existsEdgeIn(oid1, oid2, type)) {
			return true;
		} else {
			return existsEdgeOut(oid1, oid2, type);
		}
	}

	/**
	 * Get all the objects of a type.
	 * 
	 * @param type Identifier of the type
	 * @return Iterator of objects matching a condition
	 */
	public Objects select(int type) {
		return new Objects(sess, handle.select(type));
	}

	/**
	 * Get objects matching a constraint.
	 * 
	 * @param attribute Identifier of the attribute
	 * @param op Comparison operation
	 * @param v Value of comparison
	 * @return Iterator of objects
	 */
	@Deprecated
	public Objects select(long attribute, Operation op, Value v) {
		return new Objects(sess, handle.select((int) attribute, convertFromOp(op.toShort()), v.getHandle()));
	}

	/**
	 * Get objects matching a constraint.
	 * 
	 * @param attribute Identifier of the attribute
	 * @param op Comparison operation
	 * @param v Value of comparison
	 * @return Iterator of objects
	 */
	public Objects select(long attribute, short op, Value v) {
		return new Objects(sess, handle.select((int) attribute, convertFromOp(op), v.getHandle()));
	}

	/**
	 * Get objects matching a constraint.
	 * 
	 * @param attribute Identifier of the attribute
	 * @param op Comparison operation
	 * @param v1 First value of comparison
	 * @param v2 Second value of comparison
	 * @return Iterator of objects
	 */
	public Objects select(long attribute, short op, Value v1, Value v2) {
		return new Objects(sess, handle.select((int) attribute, convertFromOp(op), v1.getHandle(), v2.getHandle()));
	}

	/**
	 * Get objects matching a constraint.
	 * 
	 * @param type Identifier of the type
	 * @param attribute Name of the attribute
	 * @param op Comparison operation
	 * @param v Value of comparison
	 * @return Iterator of objects
	 */
	@Deprecated
	public Objects select(int type, String attribute, Operation op, Value v) {
		long attr = handle.findAttribute(type, attribute);
		return new Objects(sess, handle.select((int) attr, convertFromOp(op.toShort()), v.getHandle()));
	}

	/**
	 * Retrieve successive objects from the graph.
	 * 
	 * @param oid Identifier of the object to start
	 * @param type Identifier of the type to explode
	 * @param direction Direction of the explosion
	 * @return iterator of objects
	 */
	public Objects explode(long oid, int type, short direction) {
		return new Objects(sess, handle.explode(oid, type, convertFromDirection(direction)));
	}

	/**
	 * Retrieve successive objects from the graph.
	 * 
	 * @param oid Identifier of the object to start
	 * @param type Name of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	public Objects explode(long oid, String type, short direction) {
		int typeId = handle.findType(type);
		return new Objects(sess, handle.explode(oid, typeId, convertFromDirection(direction)));
	}

	/**
	 * Retrieve successive objects from the graph.
	 * 
	 * @param nodes Iterator of objects to start
	 * @param type Identifier of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	public Objects explode(Objects nodes, int type, short direction) {
		return new Objects(sess, handle.explode(nodes.getHandle(), type, convertFromDirection(direction)));
	}

	/**
	 * Retrieve successive objects from the graph.
	 * 
	 * @param nodes Iterator of objects to start
	 * @param type Name of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	public Objects explode(Objects nodes, String type, short direction) {
		int typeId = handle.findType(type);
		return new Objects(sess, handle.explode(nodes.getHandle(), typeId, convertFromDirection(direction)));
	}

	/**
	 * Obtain the set of neighboring nodes for a node.
	 * 
	 * @param oid Identifier of node to explode
	 * @param type Identifier of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	public Objects neighbors(long oid, int type, short direction) {
		return new Objects(sess, handle.neighbors(oid, type, convertFromDirection(direction)));
	}

	/**
	 * Obtain the set of neighboring nodes for a node.
	 * 
	 * @param oid Identifier of node to explode
	 * @param type Name of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	@Deprecated
	public Objects neighbors(long oid, String type, short direction) {
		int typeId = handle.findType(type);
		return new Objects(sess, handle.neighbors(oid, typeId, convertFromDirection(direction)));
	}

	/**
	 * Obtain the set of neighboring nodes for a set of nodes.
	 * 
	 * @param nodes Iterator of objects to start
	 * @param type Identifier of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	public Objects neighbors(Objects nodes, int type, short direction) {
		return new Objects(sess, handle.neighbors(nodes.getHandle(), type, convertFromDirection(direction)));
	}

	/**
	 * Obtain the set of neighboring nodes for a set of nodes.
	 * 
	 * @param nodes Iterator of objects to start
	 * @param type Name of the type to explode
	 * @param direction Direction of the explosion
	 * @return Set of objects
	 */
	@Deprecated
	public Objects neighbors(Objects nodes, String type, short direction) {
		int typeId = handle.findType(type);
		return new Objects(sess, handle.neighbors(nodes.getHandle(), typeId, convertFromDirection(direction)));
	}

	/**
	 * Obtains the number of edges for a node.
	 * 
	 * @param oid Identifier of node to explode.
	 * @param type Identifier of the type to explode.
	 * @param direction Direction of the explosion.
	 * @return The number of edges.
	 */
	public long degree(long oid, int type, short direction) {
		return handle.degree(oid, type, convertFromDirection(direction));
	}

	/**
	 * Returns tails of edges in an iterator.
	 * 
	 * @param edges Iterator of edges.
	 * @return Iterator of tail objects.
	 */
	public Objects tails(Objects edges) {
		return new Objects(sess, handle.tails(edges.getHandle()));
	}

	/**
	 * Returns heads of edges in an iterator.
	 * 
	 * @param edges Iterator of edges.
	 * @return Iterator of head objects.
	 */
	public Objects heads(Objects edges) {
		return new Objects(sess, handle.heads(edges.getHandle()));
	}

	private final class DefaultExport implements Export {
		
		private GraphExport gExp = new GraphExport();
		private NodeExport nExp = new NodeExport();
		private EdgeExport eExp = new EdgeExport();
		private Graph graph = null;
		
		public void prepare(Graph graph) {
			this.graph = graph;
		}

		public void release() {
		}

		public GraphExport getGraph() {
			// The pool alias becomes the graph label.
			gExp.setLabel(graph.getGraphPool().getAlias());
			return gExp;
		}

		public NodeExport getNodeType(int type) {
			return nExp;
		}

		public EdgeExport getEdgeType(int type) {
			return eExp;
		}

		public NodeExport getNode(long node) {
			// Node labels are the oid in decimal, written into the single shared NodeExport.
			nExp.setLabel(""+node);
			return nExp;
		}

		public EdgeExport getEdge(long edge) {
			eExp.setColor(Color.LIGHT_GRAY);
			eExp.setLabel(""+edge);
			// Direction follows the edge's type and is looked up on every call.
			int t = graph.getType(edge); 
			if(graph.isEdgeTypeDirected(t))
				eExp.setDirection(EdgeExport.Direction.DIRECTED);
			else
				eExp.setDirection(EdgeExport.Direction.UNDIRECTED);
			return eExp;
		}

		public boolean enableType(int type) {
			return true;
		}	
	}

	/**
	 * Without an extra export, DefaultExport labels nodes and edges by oid and the graph by the
	 * pool alias. prepare must run before exportProcess because DefaultExport reads the graph it
	 * is given there.
	 */
	public void export(PrintWriter ps, Export.Type type, Export extra) {
		Export e = extra;
		if(e == null)
			e = new DefaultExport();

		e.prepare(this);
		exportProcess(ps, type, e);
		e.release();
	}

	private void exportNode(PrintWriter ps, Export.Type type, Export.NodeExport nExp, long node, int n) {
		String typename = getTypeName(getType(node));
		String label = null;
		Export.NodeExport.Shape shape = Export.NodeExport.Shape.BOX;
		int colorNode = 0xA5C3F6;
		int colorLabel = Color.BLACK.getRGB();
		float height = 25;
		int width = 25;
		int fontSize = 10;
		label = nExp.getLabel();
		shape = nExp.getShape();
		// Every default above is replaced by the export's own values. The export must therefore
		// return non-null colors.
		colorNode = nExp.getColor().getRGB();
		colorLabel = nExp.getColorLabel().getRGB();
		fontSize = nExp.getFontSize();
		if(nExp.isFit() && label!=null) {
			// estimate the box size from the label length and its upper-case letters
			int upperCaseLetters = 0;
			for (int i=0; i<(label.length()); i++)  { 
				if (Character.isUpperCase(label.charAt(i))) 
					upperCaseLetters++;
			}  
			// Box size is estimated from the label rather than read from nExp. Height is 6 +
			// 1.3*fontSize. Width gives each character fontSize/2 + fontSize%10 (integer
			// arithmetic) and each upper-case letter a further fontSize%10 + 1. For fontSize 10
			// and label "Node1": width = 5*(5+0) + 1*(0+1) = 26 and height = 6 + 13 = 19.0.
			height = 6 + 1.3f*fontSize;
			width = (label.length())*(fontSize/2+fontSize%10) + upperCaseLetters*(fontSize%10+1);
		} else {
			height = nExp.getHeight();
			width = nExp.getWidth();
		}
		if(label==null)
			label = typename+"\\n"+n;
		switch(type) {
		case GRAPHVIZ: 
			ps.println("  N"+n+" [label=\""+label+"\"]");
			break;
		case GRAPHML:
			ps.println("      <node id=\""+n+"\"/>");
			break;
		case YGRAPHML:
			// Only the YGRAPHML branch escapes the label, because there it is written as XML
			// element text.
			label = StringLib.escape(label);
			ps.println("      <node id=\""+n+"\">");
			ps.println("        <data key=\"d0\" >");
			ps.println("          <y:ShapeNode>");
			ps.println("            <y:Geometry height=\""+height+"\" width=\""+width+"\"/>");
			String hex = Integer.toHexString(colorNode);
			// getRGB() packs alpha into the top byte, so an opaque color prints as eight hex
			// digits "ffrrggbb" and substring(2) leaves "rrggbb". Color.BLACK gives 0xFF000000,
			// which prints as "ff000000" and leaves "000000". This holds only when the alpha byte
			// is at least 0x10, so the string has eight digits.
			ps.println("            <y:Fill color=\"#"+hex.substring(2,hex.length())+"\"/>");
			ps.println("            <y:BorderStyle color=\"#"+hex.substring(2,hex.length())+"\"/>");
			hex = Integer.toHexString(colorLabel);
			ps.println("            <y:NodeLabel fontSize=\""+fontSize+"\" textColor=\"#"+hex.substring(2,hex.length())+"\">"+label+"</y:NodeLabel>");
			// Shapes other than ROUND and BOX emit no y:Shape element.
			if(shape == Export.NodeExport.Shape.ROUND)
				ps.println("            <y:Shape type=\"ellipse\"/>");
			else if(shape == Export.NodeExport.Shape.BOX)
				ps.println("            <y:Shape type=\"rectangle\"/>");
			ps.println("          </y:ShapeNode>");
			ps.println("        </data>");
			ps.println("      </node>");
			break;
		}
	}
	
	private void exportEdge(PrintWriter ps, Export.Type type, Export.EdgeExport eExp, long tail, long head) {
		int colorEdge = Color.LIGHT_GRAY.getRGB();
		int colorEdgeLabel = Color.BLACK.getRGB();
		int fontSize = 10;
		int width = 1;
		Export.EdgeExport.Direction direction = Export.EdgeExport.Direction.DIRECTED;
		String label = null;
		label = eExp.getLabel();
		// As with nodes, the export's values replace every default, so its colors must not be
		// null.
		colorEdge = eExp.getColor().getRGB();
		colorEdgeLabel = eExp.getColorLabel().getRGB();
		fontSize = eExp.getFontSize();
		direction = eExp.getDirection();
		width = eExp.getWidth();
		switch(type) {
		case GRAPHVIZ: 	
			// tail and head here are export indices, matching the "N"+n node names written by
			// exportNode.
			ps.print("  N"+tail+" -> N"+head);
			if(label!=null)
				ps.print(" [label=\""+label+"\"]");
			ps.println();
			break;
		case GRAPHML:
			ps.println("      <edge source=\""+tail+"\" target=\""+head+"\"/>");
			break;
		case YGRAPHML:	
			ps.println("      <edge source=\""+tail+"\" target=\""+head+"\">");
			ps.println("        <data key=\"d1\" >");
			ps.println("          <y:PolyLineEdge>");
			String hex = Integer.toHexString(colorEdge);
			ps.println("            <y:LineStyle color=\"#"+hex.substring(2,hex.length())+"\" width=\""+width+"\"/>");
			// Direction only affects YGRAPHML arrows; Graphviz output always uses -> and GraphML
			// ignores it.
			if(direction == Export.EdgeExport.Direction.DIRECTED)
				ps.println("            <y:Arrows source=\"none\" target=\"standard\"/>");
			else
				ps.println("            <y:Arrows source=\"none\" target=\"none\"/>");
			if(label!=null) {
				label = StringLib.escape(label);
				hex = Integer.toHexString(colorEdgeLabel);
				ps.println("            <y:EdgeLabel fontSize=\""+fontSize+"\" textColor=\"#"+hex.substring(2,hex.length())+"\">"+label+"</y:EdgeLabel>");
			}
			ps.println("          </y:PolyLineEdge>");
			ps.println("        </data>");
			ps.println("      </edge>");
			break;
		}
	}
	
	private void exportProcess(PrintWriter ps, Export.Type type, Export extra) {

		assert(extra!=null);

		// The graph name falls back to "G" when the export gives no label.
		String gname = extra.getGraph().getLabel();
		if(gname==null) gname = "G";
		switch(type) {
		case GRAPHVIZ:
			// Graphviz output is always a digraph, whatever the edge types' direction.
			ps.println("digraph G {\n  overlap=scale");
			ps.println("  graph [label=\"<"+gname+">\"]");						
			break;
		case GRAPHML:
			ps.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			ps.println("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\"");
			ps.println("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			ps.println("  xsi:schemaLocation=\"http://graphml.graphdrawing.org/xmlns ");
			ps.println("  http://graphml.graphdrawing.org/xmlns/1.0/graphml.xsd\">");
			ps.println("  <graph id=\""+gname+"\" edgedefault=\"undirected\">");
			break;
		case YGRAPHML:
			ps.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			ps.println("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns/graphml\" ");
			ps.println("  xmlns:y=\"http://www.yworks.com/xml/graphml\" ");
			ps.println("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
			ps.println("  xsi:schemaLocation=\"http://graphml.graphdrawing.org/xmlns/graphml ");
			ps.println("  http://www.yworks.com/xml/schema/graphml/1.0/ygraphml.xsd\">");
			ps.println("  <key id=\"d0\" for=\"node\" yfiles.type=\"nodegraphics\"/>");
			ps.println("  <key id=\"d1\" for=\"edge\" yfiles.type=\"edgegraphics\"/>");
			ps.println("  <graph id=\""+gname+"\" edgedefault=\"undirected\">");
			break;
		default:
			assert(false);
			break;
		}
		
		// maps each exported node oid to its sequential export index
		HashMap<Long, Integer> mapNodes = new HashMap<Long, Integer>();
		// Node types are walked in HashSet order, and that order sets the node numbering. It is
		// not the order in which the native graph lists the types.
		Iterator<Integer> it = getNodeTypes();
		while(it.hasNext()) {
			int ntype = it.next();
			getTypeName(ntype);
			if(!extra.enableType(ntype))
				continue;
			Export.NodeExport nExp = extra.getNodeType(ntype);
			Objects nodes = select(ntype);		
			Objects.Iterator nit = nodes.iterator();
			while(nit.hasNext()) {
				long node = nit.next();
				// The export index is the map size before insertion, so nodes are numbered 0, 1,
				// 2... in visit order. These indices, not oids, become node ids in the output, and
				// edges below refer to them.
				int n = mapNodes.size();
				mapNodes.put(node, n);
				
				// A null per-node export falls back to the type-level one. DefaultExport hands
				// back one shared instance that it relabels on each call, so exportNode must
				// consume it before the next getNode call.
				Export.NodeExport nExpN = extra.getNode(node);
				if(nExpN==null) nExpN = nExp;
				exportNode(ps, type, nExpN, node, n);
			}
			nodes.close();
		}
		it = getEdgeTypes();
		while(it.hasNext()) {
			int etype = it.next();
			getTypeName(etype);
			if(!extra.enableType(etype))
				continue;
			getTypeData(etype);
			Export.EdgeExport eEdge = extra.getEdgeType(etype);
			Objects edges = select(etype);
			Objects.Iterator nit = edges.iterator();
			while(nit.hasNext()) {
				long e = nit.next();
				long[] edge = getEdge(e);
				// An edge is written only when both endpoints were numbered above. Edges touching
				// a node of a disabled type are skipped. This relies on every node being exported
				// before any edge.
				if(mapNodes.containsKey(edge[0]) && mapNodes.containsKey(edge[1])) {
					int tail = mapNodes.get(edge[0]);
					int head = mapNodes.get(edge[1]);
					// Same fallback as for nodes: a null per-edge export uses the edge type's
					// export. The shared DefaultExport instance is read by exportEdge before the
					// next edge is fetched.
					Export.EdgeExport eEdgeN = extra.getEdge(e);
					if(eEdgeN==null) eEdgeN = eEdge;
					exportEdge(ps, type, eEdgeN, tail, head);
				}
			}
			nit.close();
			edges.close();
		}
		switch(type) {
		case GRAPHVIZ: 
			ps.println("}");
			break;
		case GRAPHML: 
			ps.println("  </graph>");
			ps.println("</graphml>");
			break;
		case YGRAPHML:
			ps.println("  </graph>");
			ps.println("</graphml>");
			break;
		}
		// Only flushes; closing ps is left to the caller.
		ps.flush();
	}
	
	/**
	 * Operation codes are not contiguous: LIKE is 7, BETWEEN 9, ILIKE 11 and ERE 12. Codes 8, 10
	 * and any other value throw IllegalArgumentException.
	 */
	Condition convertFromOp(short op) {
		Condition condition;
		switch (op) {
		case OPERATION_LT:
			condition = Condition.LessThan;
			break;
		case OPERATION_LE:
			condition = Condition.LessEqual;
			break;
		case OPERATION_EQ:
			condition = Condition.Equal;
			break;
		case OPERATION_GE:
			condition = Condition.GreaterEqual;
			break;
		case OPERATION_GT:
			condition = Condition.GreaterThan;
			break;
		case OPERATION_NE:
			condition = Condition.NotEqual;
			break;
		case OPERATION_LIKE:
			condition = Condition.Like;
			break;
		case OPERATION_BETWEEN:
			condition = Condition.Between;
			break;
		case OPERATION_ILIKE:
			condition = Condition.LikeNoCase;
			break;
		case OPERATION_ERE:
			condition = Condition.RegExp;
			break;
		default:
			throw new IllegalArgumentException("Invalid operation");
		}
		return condition;
	}

	/**
	 * Inverse of convertToAttrKind. The short codes 0, 1 and 2 must keep matching the ATTR_KIND_*
	 * constants; anything else throws IllegalArgumentException.
	 */
	static AttributeKind convertFromAttrKind(short kind) {
		AttributeKind attrKind;
		switch(kind) {
		case ATTR_KIND_BASIC:
			attrKind = AttributeKind.Basic;
			break;
		case ATTR_KIND_UNIQUE:
			attrKind = AttributeKind.Unique;
			break;
		case ATTR_KIND_INDEXED:
			attrKind = AttributeKind.Indexed;
			break;
		default:
			throw new IllegalArgumentException("Invalid attribute kind");
		}
		return attrKind;
	}

	static short convertToAttrKind(AttributeKind kind) {
		short result;
		switch(kind) {
		case Basic:
			result = ATTR_KIND_BASIC;
			break;
		case Unique:
			result = ATTR_KIND_UNIQUE;
			break;
		case Indexed:
			result = ATTR_KIND_INDEXED;
			break;
		default:
			throw new IllegalArgumentException("Invalid attribute kind");
		}
		return result;
	}

	/**
	 * Values other than EDGES_IN, EDGES_OUT and EDGES_BOTH throw a plain RuntimeException, not the
	 * IllegalArgumentException used by the other converters.
	 */
	EdgesDirection convertFromDirection(short direction) {
		EdgesDirection edgesDirection;
		switch (direction) {
		case EDGES_IN:
			edgesDirection = EdgesDirection.Ingoing;
			break;
		case EDGES_OUT:
			edgesDirection = EdgesDirection.Outgoing;
			break;
		case EDGES_BOTH:
			edgesDirection = EdgesDirection.Any;
			break;
		default:
			throw new RuntimeException("Invalid direction");
		}
		return edgesDirection;
	}
	
}
