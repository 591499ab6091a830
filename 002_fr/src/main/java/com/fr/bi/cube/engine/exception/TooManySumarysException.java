/*
 * Unchecked exception with no extra state, thrown to stop grouping when there are too many
 * summaries.
 */
package com.fr.bi.cube.engine.exception;

/**
 * 汇总太多,分组算不下去
 */
public class TooManySumarysException extends RuntimeException {

    private static final long serialVersionUID = -7061722337426516207L;
}
