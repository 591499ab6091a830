// Stand-in for the host's session of an opened report page: the workbook it shows.
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;

import java.util.Map;

public class ReportSessionIDInfor extends SessionIDInfor implements SessionProvider {

    private String sessionID;
    private Map parameterMap;
    private TemplateWorkBook book;
    private String bookPath;
    private Actor actor;
    private ResultWorkBook result;

    public ReportSessionIDInfor() {
    }

    public ReportSessionIDInfor(String sessionID, Map parameterMap, TemplateWorkBook book, String bookPath, Actor actor) {
        this.sessionID = sessionID;
        this.parameterMap = parameterMap;
        this.book = book;
        this.bookPath = bookPath;
        this.actor = actor;
    }

    /**
     * 第一次要时按参数和执行方式算出
     */
    public synchronized ResultWorkBook getWorkBook2Show() {
        if (result == null && book != null) {
            result = (ResultWorkBook) book.execute(parameterMap, actor);
        }
        return result;
    }

    public int getReportCount() {
        return getWorkBook2Show().getReportCount();
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getSessionID() {
        return sessionID;
    }
}
