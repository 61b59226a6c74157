package edu.upc.dama.dex.core;

/**
 * Shared id constants. 0 marks an invalid oid, node, edge, attribute or type, and type 1 is the
 * global type. DBGRAPH_ID also equals 0.
 */
public interface Identifiers {

	/**
	 * Invalid OID constant.
	 */
	public final static long INVALID_OID = (long) 0;

        
        /*
         * Invalid Type Id
         */
        public final static int INVALID_TYPE = 0;
        
        /**
         * Global Type Id in API  
         */
        public final static int GLOBAL_TYPE = 1;

        
	/**
	 * Invalid node ID constant.
	 */
	public final static long INVALID_NODE = INVALID_OID;

	/*
	 * Invalid edge ID constant.
	 */
	public final static long INVALID_EDGE = INVALID_OID;

	/*
	 * Invalid node and edge attribute ID constant.
	 */
	public final static long INVALID_ATTRIBUTE = INVALID_OID;


	/*
	 * The value that represents the ID of the Db (used in relative Ids).
	 */
	public final static int DBGRAPH_ID = 0;

}
