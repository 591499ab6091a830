package com.fr.report.core.formula;

/**
 * A single callback that takes its inputs as an untyped argument array and may throw any
 * exception.
 */
public interface JobRunner {
	
	/**
	 * 运行
	 * @throws Exception 出现异常时抛出
	 */
	public void doJob(Object[] args) throws Exception;
}
