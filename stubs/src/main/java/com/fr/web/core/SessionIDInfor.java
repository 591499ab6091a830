// Stand-in for the host's session base: the session id, the parameters the session executes with, the template it opened, and what a page of the session shows.
package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class SessionIDInfor implements SessionProvider {

    protected String sessionID;
    protected Map parameterMap4Execute;
    protected String remoteAddress;
    private long lastAccessTime = System.currentTimeMillis();

    public String getSessionID() {
        return sessionID;
    }

    public Map getParameterMap4Execute() {
        return parameterMap4Execute;
    }

    /**
     * 打开的模板, 相对<env>/reportlets; 没有模板的会话(BI分析)为null
     */
    public String getBookPath() {
        return null;
    }

    public void updateTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public String getWebTitle() {
        return "";
    }

    /**
     * 会话关闭时释放它占着的东西
     */
    public void release() {
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    public TemplateWorkBook getWorkBookDefine() {
        return null;
    }

    public String getCssLinks(Map request) {
        return null;
    }

    public String getJsLinks(Map request) {
        return null;
    }

    public Actor getActor() {
        return null;
    }

    /**
     * 日志里记下的会话参数
     */
    public Map duarationParameters() {
        Map map = new HashMap();
        map.put("sessionID", sessionID);
        map.put("remoteAddress", remoteAddress);
        return map;
    }

    public File exportTemplateAsImage(HttpServletRequest req) {
        return null;
    }
}
