package com.fr.web.core.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按op处理请求的服务, 与AbstractServiceAction是同一种服务.
 */
public abstract class OperationAction extends AbstractServiceAction {

	/**
	 * 服务
	 *
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param op
	 *            操作命令
	 * @throws Exception
	 */
	public abstract void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception;

	/**
	 * Forwards op unchanged to process.
	 */
	public void handle(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		process(req, res, op);
	}
}
