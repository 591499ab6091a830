/*
 * Renders one report cell as an HTML td. Cube cells get their own text plus attributes from their
 * box element, and any other cell shows its value's string.
 */
package com.fr.bi.report.cell;

import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.report.cell.CellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;

/**
 * 分析结果格子写成td:格式化后的文字,以及前台点击要的组件信息(类型,名字,维度取值,展开路径)
 */
public class BICellWriter implements HTMLWriter.CellTagWriter {

    private Repository repository;
    private int reportIndex;
    private ReportSettings settings;

    public BICellWriter(Repository repository, int reportIndex, ReportSettings settings) {
        this.repository = repository;
        this.reportIndex = reportIndex;
        this.settings = settings;
    }

    public Tag createTag(CellElement cell) {
        Tag td = new Tag("td");
        if (cell instanceof CBCell) {
            CBCell cb = (CBCell) cell;
            // The text comes from the cell's toString, not from its value.
            td.text(cb.toString());
            CBBoxElement box = cb.getBoxElement();
            // Without a box element the td has text only and no attributes.
            if (box != null) {
                td.attr("cellType", String.valueOf(box.getType()));
                if (box.getName() != null) {
                    td.attr("name", box.getName());
                }
                if (box.getDimensionJSON() != null) {
                    td.attr("dimension", box.getDimensionJSON());
                }
                if (box.getIndexString() != null) {
                    // expand is written only together with index, so only cells with an index path
                    // carry it.
                    td.attr("index", box.getIndexString()).attr("expand", String.valueOf(box.isExpand()));
                }
            }
        } else {
            // A null value becomes empty text instead of the string "null".
            td.text(cell.getValue() == null ? "" : cell.getValue().toString());
        }
        return td;
    }
}
