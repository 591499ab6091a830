/*
 * Previews the table data named by "dataname" as a flexgrid object, passing 100 to the preview
 * builder. If building fails, it sends an error column model and an HTML table naming the data
 * set, with the name HTML-escaped because it comes from the request. An empty name writes nothing.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览数据集
 */
public class ADHOCPreviewDatasourceAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "priview_ac_datasource";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String dataName = WebUtils.getHTTPRequestParameter(req, "dataname");
        // An empty or missing name leaves the response body empty, but the writer is still flushed
        // and closed below.
        if (StringUtils.isNotEmpty(dataName)) {
            TableData tabledata = DatasourceManager.getInstance().getTableData(dataName);
            try {
                writer.write(ReportUtils.tableDataToFlexgridObject4WebPreview(tabledata, 100).toString());
            } catch (Exception e) {
                // Any exception from the preview build lands here. The request value is escaped
                // before it enters the HTML fragment.
                writer.write(new JSONObject().put("colModel", ReportUtils.getFlexgridPreviewErrorTitle()).put("content", "<table><tr><td>can't find tabledata:" + escapeHtml(dataName) + "</td></tr></table>").toString());
            }
        }
        writer.flush();
        writer.close();
    }

    // 请求参数会被放进HTML片段，需转义
    private static String escapeHtml(String text) {
        // Replaces the five characters that matter in HTML markup and attributes with entities and
        // copies everything else unchanged. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        // Capacity starts at the input length, and the builder grows when entities lengthen the
        // output.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
