/*
 * Static report helpers: one reads the settings of a worksheet or a result poly sheet, and another
 * builds the JSON that a web flexgrid preview of a data set needs. The preview lists each column
 * with the same text as display and name, and it renders at most maxRows rows as an HTML table
 * with escaped cell text. The data model is released whether or not rendering succeeds.
 */
package com.fr.report.core;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.io.exporter.HTMLExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;

/**
 * 报表的工具方法.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    public static ReportSettings getReportSettings(WorkSheet worksheet) {
        return worksheet.getReportSettings();
    }

    /**
     * 格子sheet或结果块sheet的设置,别的为null
     */
    public static ReportSettings getReportSettings(com.fr.report.report.Report report) {
        // Any other Report implementation gets null.
        if (report instanceof WorkSheet) {
            return ((WorkSheet) report).getReportSettings();
        }
        if (report instanceof com.fr.report.poly.ResultPolySheet) {
            return ((com.fr.report.poly.ResultPolySheet) report).getReportSettings();
        }
        return null;
    }

    /**
     * 网页上预览数据集: colModel为各列的{display, name}, content为前maxRows行的html表格;
     * 数据集为null时抛出TableDataException
     */
    public static JSONObject tableDataToFlexgridObject4WebPreview(TableData tableData, int maxRows) throws Exception {
        if (tableData == null) {
            throw new TableDataException("No table data");
        }
        DataModel model = tableData.createDataModel(null);
        try {
            JSONArray colModel = new JSONArray();
            int colCount = model.getColumnCount();
            for (int col = 0; col < colCount; col++) {
                colModel.put(createColumn(model.getColumnName(col)));
            }
            StringBuffer content = new StringBuffer("<table>");
            // maxRows caps the output: 500 rows with maxRows 100 gives 100 rows, and a maxRows of
            // 0 or less gives an empty table.
            int rowCount = Math.min(model.getRowCount(), maxRows);
            for (int row = 0; row < rowCount; row++) {
                content.append("<tr>");
                for (int col = 0; col < colCount; col++) {
                    Object value = model.getValueAt(row, col);
                    // Null becomes an empty cell; other values are escaped, so their text is not
                    // read as markup.
                    content.append("<td>").append(HTMLExporter.escape(value == null ? "" : value.toString())).append("</td>");
                }
                content.append("</tr>");
            }
            content.append("</table>");
            return new JSONObject().put("colModel", colModel).put("content", content.toString());
        } finally {
            // Runs even when reading columns or rows throws, so a created model is always
            // released.
            model.release();
        }
    }

    /**
     * 预览出错时表格的列: 只有一列"Error"
     */
    public static JSONArray getFlexgridPreviewErrorTitle() throws JSONException {
        // Uses the same {display, name} shape as the preview's colModel.
        return new JSONArray().put(createColumn("Error"));
    }

    private static JSONObject createColumn(String name) throws JSONException {
        return new JSONObject().put("display", name).put("name", name);
    }
}
