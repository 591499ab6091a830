/*
 * Shared widget base: parses name and page, and wraps the widget in a workbook holding one poly
 * sheet with a single block, added under the widget's name.
 */
package com.fr.bi.report.widget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.report.poly.BIPolyWidgetBlock;
import com.fr.main.impl.BIWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.json.JSONObject;
import com.fr.report.poly.BIPolyWorkSheet;

import java.util.Set;

/**
 * 组件的公共部分:名字(name),页(page),工作簿是一张分析sheet,只有一个组件块
 */
public abstract class BIAbstractWidget implements BIWidget {

    private String widgetName;
    /**
     * Pages start at 1 and are only replaced when the JSON has a page key.
     */
    private int page = 1;

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("name")) {
            widgetName = jo.getString("name");
        }
        if (jo.has("page")) {
            page = jo.getInt("page");
        }
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * createBlock is called once here, so a subclass that overrides it changes the only block the
     * sheet gets.
     */
    public WorkBook createWorkBook(String sessionID) {
        BIWorkBook book = new BIWorkBook();
        BIPolyWorkSheet sheet = new BIPolyWorkSheet();
        sheet.addBlock(createBlock(sessionID));
        book.addReport(widgetName, sheet);
        return book;
    }

    /**
     * 组件在分析sheet上的块
     */
    protected com.fr.report.poly.TemplateBlock createBlock(String sessionID) {
        // The widget passes itself so the block can later call back into createExecuter.
        return new BIPolyWidgetBlock(this, sessionID);
    }

    /**
     * 组件块的执行器:算出格子
     */
    public abstract com.fr.report.core.base.ReportContext createExecuter(com.fr.report.report.TemplateReport report, BIPolyWidgetBlock block, java.util.Map parameters, String sessionID);

    public void calculateUsedRelations(Set<ColumnFieldKey> set, Set<BITableRelation.BITableField> fields) {
    }
}
