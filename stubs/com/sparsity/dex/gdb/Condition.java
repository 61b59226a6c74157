package com.sparsity.dex.gdb;

/**
 * Stand-in for the native engine's enum of the same name (see the README).
 */
public enum Condition {
    Equal, NotEqual, LessThan, LessEqual, GreaterThan, GreaterEqual, Between, Like, LikeNoCase, RegExp
}
