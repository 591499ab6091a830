/*
 * Serves the ac_init_analysispane command. It looks up an ad hoc dataset by the viewname parameter
 * and describes each column as a JSON object with its name and a numeric flag. It then fills the
 * adhocanalysis.html template with that list, the title flag, the description and an optional
 * script tag. actionCMD only reads the request and delegates to the static initAnalysisPanel,
 * which can also be called directly with a prepared map. Each column's numeric flag opens its own
 * data model: SQL datasets ask the database for column metadata, and other datasets inspect row
 * values.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCInitAnalysisPanelAction extends ActionNoSessionCMD {

    /**
     * Any needTitle value other than a case-insensitive "false", including a missing parameter,
     * turns the title on. The session entries from parameters4SessionIDInfor are added after
     * popConfig, so a key of that name among them would replace it.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String sheetName = WebUtils.getHTTPRequestParameter(req, "viewname");
        String needTitleStr = WebUtils.getHTTPRequestParameter(req, "needTitle");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("popConfig", "null");
        String addjs = WebUtils.getHTTPRequestParameter(req, "addjs");

        map.putAll(WebUtils.parameters4SessionIDInfor(req));
        initAnalysisPanel(sheetName, addjs, !"false".equalsIgnoreCase(needTitleStr), map, res);
    }

    /**
     * The map is changed in place and then handed to the template. Whatever the caller stored
     * under colnames, viewname, needTitle, description or jslink is overwritten before rendering.
     */
    public static void initAnalysisPanel(String sheetName, String addjs, boolean needTitle, Map map, HttpServletResponse res) throws Exception {

        ADHOCTableData adhocData = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(sheetName);
        JSONArray colNameJSON = new JSONArray();

        // When no dataset is registered under sheetName, colnames stays an empty array and
        // description is null, but the page is still rendered.
        if (adhocData != null) {
            DataModel model = adhocData.createDataModel(null);
            int columnCount = model.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                // Each call creates and releases its own data model, so a dataset with n columns
                // builds n+1 models in total; for example 5 columns give 6 createDataModel calls.
                boolean isNum = isAdhocColumnNumber(adhocData, i);
                JSONObject jo = new JSONObject().put("value", model.getColumnName(i))
                        .put("isNumber", isNum).put("text", model.getColumnName(i));
                colNameJSON.put(jo);
            }
            // Released once every column name has been read; the per-column checks have already
            // released their own models.
            model.release();
        }

        map.put("colnames", colNameJSON);
        map.put("viewname", sheetName);
        map.put("needTitle", needTitle);
        map.put("description", adhocData == null ? null : adhocData.getDescription());

        StringBuffer jslink = new StringBuffer();
        // A blank addjs leaves jslink as an empty string, so the template receives no script tag.
        if (StringUtils.isNotBlank(addjs)) {

            // The URL is escaped because it sits inside a double-quoted src attribute; for example
            // a&b.js is written as src="a&amp;b.js".
            jslink.append("<script type=\"text/javascript\" src=\"")
                    .append(encodeAttribute(addjs)).append("\"></script>").append('\n');
        }
        map.put("jslink", jslink.toString());
        WebUtils.writeOutTemplate("/com/fr/adhoc/web/core/html/adhocanalysis.html", res, map);
    }

    public String getCMD() {
        return "ac_init_analysispane";
    }

    /**
     * Escapes the five HTML-significant characters; for example a"b becomes a&quot;b. Every other
     * character is copied unchanged.
     */
    private static String encodeAttribute(String value) {
        // Only reached with non-blank input from initAnalysisPanel. The builder starts at the
        // input length and grows when entities lengthen the text.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns whether column columnIndex holds numbers. SQL-backed datasets are decided by
     * database metadata looked up by column name; any other dataset is decided by its first
     * non-null value, scanning rows from the top. A column whose values are all null, or a dataset
     * with no rows, counts as not numeric. The finally block releases the model on every path,
     * including the early SQL return.
     */
    private static boolean isAdhocColumnNumber(ADHOCTableData adhocData, int columnIndex) throws Exception {
        DataModel model = adhocData.createDataModel(null);
        try {
        if (adhocData instanceof ADHOCSQLTableData) {
            return isColumnTypeNumber((ADHOCSQLTableData) adhocData,
                    model.getColumnName(columnIndex));
        }

        //其他数据集从第一个非空值判断类型
        int rowCount = model.getRowCount();
        // For example the values null, null, 3.5 return true at row 2, while null, "x", 7 return
        // false at row 1, because only the first non-null value is examined.
        for (int i = 0; i < rowCount; i++) {
            Object value = model.getValueAt(i, columnIndex);
            if (value != null) {
                return (value instanceof Number) ? true : false;
            }
        }
        return false;
        } finally {
            model.release();
        }
    }

    /**
     * Passes the dataset's query text as the table argument to checkInColumnInformation. It
     * returns the verdict for the first column whose name matches under ComparatorUtils.equals. No
     * match, or any exception while connecting or reading metadata (which is logged), yields
     * false. The JDBC connection is closed in finally on every path.
     */
    private static boolean isColumnTypeNumber(ADHOCSQLTableData adhocData,
                                              String columnName) {
        String table = adhocData.getQuery();
        Connection connection = DatasourceManager.getInstance().getConnection(
                adhocData.getDbConnectionName());

        java.sql.Connection conn = null;
        try {
            conn = connection.createConnection();
            ColumnInformation[] info = DBUtils.checkInColumnInformation(conn,
                    table);
            int size = info.length;
            for (int i = 0; i < size; i++) {
                if (ComparatorUtils.equals(columnName,
                        info[i].getColumnName())) {
                    return checkColumnIsNumberFromSQL(info[i].getColumnType());
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(conn);
        }
        return false;
    }

    /**
     * Description:检测是否为number
     *
     * @param columnType java.sql.Types 中的类型
     * @return 是否为数值类型
     */

    private static boolean checkColumnIsNumberFromSQL(int columnType) {
        // True for exactly the nine listed type codes and false for every other code.
        switch (columnType) {
            case -6:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case -5:
                return true;
            case 2:
                return true;
        }
        return false;
    }
}
