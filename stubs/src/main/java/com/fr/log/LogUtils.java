// Stand-in for the host's logged operations: exports a session's shown workbook and logs that it did.
package com.fr.log;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

public class LogUtils {

    private LogUtils() {
    }

    public static void exportAndLogRecord(AbstractAppExporter exporter, OutputStream out, ReportRepositoryDeal repo, DeclareRecordType type) throws Exception {
        exporter.export(out, repo.getSessionIDInfor().getWorkBook2Show());
        out.flush();
        FRContext.getLogger().info(type + ": " + repo.getSessionIDInfor().getWebTitle() + " (session " + repo.getSessionIDInfor().getSessionID() + ")");
    }

    /**
     * 按actor算出模板并记下谁用什么参数算了哪个模板
     */
    public static com.fr.main.FineBook executeAndLogRecord(com.fr.main.TemplateWorkBook book, String path, Object parameters, com.fr.stable.Actor actor) {
        FRContext.getLogger().info("[Access] " + path + " " + parameters);
        return book.execute((java.util.Map) parameters, actor);
    }
}
