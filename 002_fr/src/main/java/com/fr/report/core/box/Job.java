/*
 * Single-method callback: doJob takes an argument array and may throw any exception.
 */
package com.fr.report.core.box;

public interface Job {

    public void doJob(Object parameters[]) throws Exception;
}
