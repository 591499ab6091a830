package com.fr.web.core.action;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action服务.
 */
public abstract class AbstractServiceAction implements Service {

	public AbstractServiceAction() {
		super();
	}

	/**
	 * 服务
	 *  
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param sessionIDInfor
	 *            分支
	 * @param op
	 *            操作命令
	 * @throws Exception
	 */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor, String op) throws Exception {
		// sessionIDInfor is ignored here, so subclasses implementing handle only ever receive the
		// request, the response and the op command.
		handle(req, res, op);
	}

	/**
	 * 服务
	 *  
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param op
	 *            操作命令
	 */
	public abstract void handle(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception;
}
