package com.fr.bi.fs;

import java.util.Date;

/**
 * 保存的分析报表:名字,所属用户,修改时间
 */
public class BIReportNode {

    private long id;
    private long userId;
    private String reportName;
    private Date lastModifyTime;

    public BIReportNode(long id, long userId, String reportName, Date lastModifyTime) {
        this.id = id;
        this.userId = userId;
        this.reportName = reportName;
        this.lastModifyTime = lastModifyTime;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getReportName() {
        return reportName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }
}
