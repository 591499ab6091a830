/*
 * Static helper that writes a report design to the platform store, inserting a new row or updating
 * one owned by the same user, and returns the saved record's JSON.
 */
package com.fr.bi.fs.output;

import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.web.NoPrivilegeException;

import java.util.Date;

/**
 * 分析报表存到平台库中, 一个用户一份
 */
public class BIReportOutput {

    private BIReportOutput() {
    }

    /**
     * originId小于0或另存时存为新的报表, 否则改写用户自己的这张报表(已删掉的存为新的);
     * 改写别人的报表时抛出NoPrivilegeException. 返回存好的报表
     */
    public static Object saveBIReport(BIDesignReport report, long userId, String reportName, long originId, boolean saveAs) throws Exception {
        DAOSession session = FSConfig.getInstance().getControl().getSession();
        // Loading is skipped for a negative id or for save-as, so both always insert. If the load
        // gives null, the report is also inserted as new.
        BIReportNode origin = originId < 0 || saveAs ? null : (BIReportNode) session.load(BIReportNode.TABLE_MAPPER, originId);
        if (origin != null && origin.getUserId() != userId) {
            throw new NoPrivilegeException();
        }
        // A new record carries id -1 into save, and the modify time is always the current time.
        BIReportNode node = new BIReportNode(origin == null ? -1 : originId, userId, reportName, report.getSetting().getConfig(), new Date());
        if (origin == null) {
            session.save(BIReportNode.TABLE_MAPPER, node);
        } else {
            session.update(BIReportNode.TABLE_MAPPER, node);
        }
        return node.createJSONConfig();
    }
}
