// Stand-in for the host's saved result workbook (.cpr): written as a template of plain cells, the computed values, and read back.
package com.fr.main.workbook;

import com.fr.main.impl.WorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.ActorFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PageRWorkBook extends ResultWorkBook {

    public PageRWorkBook() {
        this(new HashMap());
    }

    public PageRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    /**
     * 读入.cpr(见CPRExporter)的各sheet, 读完关闭流; 不是结果文件时抛出异常
     */
    public void readStream(InputStream in) throws Exception {
        try {
            WorkBook saved = new WorkBook();
            saved.readStream(in);
            ResultWorkBook result = saved.execute(getParameterMap(), ActorFactory.getActor("page"));
            for (int i = 0; i < result.getReportCount(); i++) {
                addReport(result.getReportName(i), result.getResultReport(i));
            }
        } finally {
            in.close();
        }
    }

    public ResultReport getPageReport(int index) {
        return getResultReport(index);
    }
}
