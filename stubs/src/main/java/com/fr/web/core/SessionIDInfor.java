// Stand-in for the host's session of an opened report: what a session id stands for.
package com.fr.web.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.fr.data.TableDataSource;
import com.fr.main.TemplateWorkBook;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;

public abstract class SessionIDInfor implements SessionProvider {

    /**
     * 打开的模板, 相对<env>/reportlets; 没有模板的会话(BI分析)为null
     */
    public String getBookPath() {
        return null;
    }

    protected String sessionID;
    protected String remoteAddress;
    protected CalculatorMap parameterMap4Execute;
    private long lastAccessTime = System.currentTimeMillis();

    public String getSessionID() {
        return sessionID;
    }

    void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public CalculatorMap getParameterMap4Execute() {
        return parameterMap4Execute;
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
