package com.sparsity.dex.gdb;

/**
 * Stand-in for the native engine's enum of the same name (see the README).
 */
public enum ObjectType {
    Node, Edge
}
