/*
 * Turns a widget JSON object into a widget. The type field, which defaults to summary table, picks
 * the class, and the new widget then parses the same object with the user id. Types other than
 * summary table, detail table and the bar chart give null, and nothing is parsed.
 */
package com.fr.bi.util;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.bi.report.widget.BITableWidget;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.report.widget.BIWidget;
import com.fr.json.JSONObject;

/**
 * 设计面板发来的组件配置解析成组件
 */
public class BIWidgetUtils {

    private BIWidgetUtils() {
    }

    /**
     * type: 0 汇总表, 8 明细表, 2 多指标条形图; 别的为null
     */
    public static BIWidget parseWidget(JSONObject jo, long userId) throws Exception {
        int type = jo.has("type") ? jo.getInt("type") : BIConstant.WIDGET.TABLE_SUMARY;
        BIWidget widget;
        if (type == BIConstant.WIDGET.TABLE_SUMARY) {
            widget = new BITableWidget();
        } else if (type == BIConstant.WIDGET.TABLE_DETAIL) {
            widget = new BIDetailWidget();
        } else if (type == BIConstant.WIDGET.CHART.TIAO) {
            widget = new ChartWidget(type);
        } else {
            return null;
        }
        widget.parseJSON(jo, userId);
        return widget;
    }
}
