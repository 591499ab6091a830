/*
 * Ordered widgets of one analysis page, parsed from JSON and looked up by name or position. Name
 * lookups scan in order and stop at the first equal name, so a duplicate name hides later widgets
 * from getWidgetByName and removeWidget. createWorkBook hands the rendering of one widget to that
 * widget.
 */
package com.fr.bi.report;

import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分析页面:按顺序的组件
 */
public class BIReport implements Serializable {

    private static final long serialVersionUID = 1928217441209611428L;
    private List<BIWidget> widgets = new ArrayList<BIWidget>();

    /**
     * widgets: 各组件的配置;原来的组件都换掉
     */
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // Built in a separate list and swapped in at the end, so an exception during parsing
        // leaves the old widgets in place.
        List<BIWidget> list = new ArrayList<BIWidget>();
        if (jo.has("widgets")) {
            JSONArray ja = jo.getJSONArray("widgets");
            for (int i = 0; i < ja.length(); i++) {
                BIWidget widget = BIWidgetUtils.parseWidget(ja.getJSONObject(i), userId);
                // Widgets the parser returns as null are dropped, so indices count only the parsed
                // ones.
                if (widget != null) {
                    list.add(widget);
                }
            }
        }
        widgets = list;
    }

    public int getWidgetsCount() {
        return widgets.size();
    }

    public String getWidgetName(int index) {
        return widgets.get(index).getWidgetName();
    }

    public BIWidget getWidgetByName(String name) {
        int index = getWidgetIndexByName(name);
        return index < 0 ? null : widgets.get(index);
    }

    /**
     * 没有时为-1
     */
    public int getWidgetIndexByName(String name) {
        for (int i = 0; i < widgets.size(); i++) {
            if (ComparatorUtils.equals(widgets.get(i).getWidgetName(), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * index小于0时加在最后
     */
    public void setWidget(int index, BIWidget widget) {
        // An index past the end also appends; for example, setWidget(5, w) on a list of 3 adds w
        // as the fourth widget.
        if (index < 0 || index >= widgets.size()) {
            widgets.add(widget);
        } else {
            widgets.set(index, widget);
        }
    }

    public void removeWidget(String name) {
        int index = getWidgetIndexByName(name);
        if (index > -1) {
            // Removes by position, so later widgets shift left; an unknown name does nothing.
            widgets.remove(index);
        }
    }

    public WorkBook createWorkBook(int index, String sessionID) {
        // index must be in range, otherwise the list throws.
        return widgets.get(index).createWorkBook(sessionID);
    }
}
