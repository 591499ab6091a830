// Stand-in for the scheduler's job failure, handing on to Quartz's.
package com.fr.third.org.quartz;

/**
 * Only the no-argument constructor exists here, unlike Quartz's JobExecutionException, which also
 * takes a message, a cause or a refire flag.
 */
public class JobExecutionException extends org.quartz.JobExecutionException {
}
