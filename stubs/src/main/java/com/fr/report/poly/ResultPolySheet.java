// Stand-in for the host's executed poly sheet: its result blocks in template order.
package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportSettings;

import java.util.ArrayList;
import java.util.List;

public class ResultPolySheet implements ResultReport {

    private List<ResultBlock> blocks = new ArrayList<ResultBlock>();
    private FineBook book;
    private ReportSettings reportSettings;

    public void addBlock(ResultBlock block) {
        blocks.add(block);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public ResultBlock getBlock(int index) {
        return blocks.get(index);
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * 格子块
     */
    public java.util.Iterator iteratorOfElementCase() {
        java.util.List list = new java.util.ArrayList();
        for (int i = 0; i < getBlockCount(); i++) {
            if (getBlock(i) instanceof com.fr.report.elementcase.ElementCase) {
                list.add(getBlock(i));
            }
        }
        return list.iterator();
    }
}
