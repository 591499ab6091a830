// Stand-in for the host's report session: a template, its parameters and actor, executed once when first shown.
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;

import java.util.Map;

public class ReportSessionIDInfor extends SessionIDInfor implements ReportSession {

    private TemplateWorkBook workBook;
    private String bookPath;
    private String webTitle;
    private Actor actor;
    private ResultWorkBook book2Show;
    private boolean appletPrintOver = true;

    public ReportSessionIDInfor(String sessionID, Map parameters, TemplateWorkBook workBook, String webTitle, Actor actor) {
        this.sessionID = sessionID;
        this.parameterMap4Execute = parameters;
        this.workBook = workBook;
        this.webTitle = webTitle;
        this.actor = actor;
    }

    /**
     * 给子类自己定模板和结果
     */
    protected ReportSessionIDInfor() {
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public TemplateWorkBook getWorkBookDefine() {
        return workBook;
    }

    public Actor getActor() {
        return actor;
    }

    public String getWebTitle() {
        return webTitle;
    }

    /**
     * 第一次要看时按会话的参数和actor算出模板, 之后一直用它
     */
    public synchronized ResultWorkBook getWorkBook2Show() {
        if (book2Show == null) {
            book2Show = (ResultWorkBook) workBook.execute(parameterMap4Execute, actor);
        }
        return book2Show;
    }

    public int getReportCount() {
        return getWorkBook2Show().getReportCount();
    }

    public ResultReport getReport2Show(int index) {
        return getWorkBook2Show().getResultReport(index);
    }

    /**
     * 打印时为false, 打完为true
     */
    public boolean isAppletPrintOver() {
        return appletPrintOver;
    }

    public void setAppletPrintOver(boolean appletPrintOver) {
        this.appletPrintOver = appletPrintOver;
    }

    public synchronized void release() {
        book2Show = null;
    }
}
