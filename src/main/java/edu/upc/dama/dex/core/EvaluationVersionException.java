package edu.upc.dama.dex.core;

/**
 * This exception is thrown when evaluation versions exceded the limit of
 * instances.
 */
public class EvaluationVersionException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message is fixed and carries no counts.
     */
    public EvaluationVersionException() {
        super("This is an evaluation version of JDEX library. " +
                "The number of nodes and RGraphs has been exceded");
    }
}
