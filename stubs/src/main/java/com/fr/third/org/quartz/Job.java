// Stand-in for the scheduler's job contract (named as the product names it); run by the real Quartz through JobAdapter.
package com.fr.third.org.quartz;

public interface Job {

    void execute(JobExecutionContext context) throws JobExecutionException;
}
