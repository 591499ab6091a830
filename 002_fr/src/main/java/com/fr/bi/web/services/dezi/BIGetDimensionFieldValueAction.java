/*
 * Returns the selectable values of a control's dimension field as a JSON array of entries holding
 * text, py and value. The column list comes from the config parameter, the grouping from type and
 * the order from rank. Type 1 gathers distinct years from every column, and types 2 and 3 build
 * the fixed four quarters or twelve months without reading any data. Any other type runs a keyword
 * search on the first column, and getText and getValue then turn each item into its label and
 * submitted value.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.sssecret.ControlShowValueCalculator;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 日期类型有年月年季的显示形式
 */
public class BIGetDimensionFieldValueAction extends AbstractBIDeziAction {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // If there is no session, the method returns without writing anything, leaving the
        // response body empty.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            return;
        }
        JSONArray result = new JSONArray();
        String config = WebUtils.getHTTPRequestParameter(req, "config");
        String groupType = WebUtils.getHTTPRequestParameter(req, "type");
        String sort = WebUtils.getHTTPRequestParameter(req, "rank");
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        String control = WebUtils.getHTTPRequestParameter(req, "name");
        // The type parameter is required, because parseInt throws on a missing or non-numeric
        // value before any work is done.
        int type = Integer.parseInt(groupType);
        // 0 为升序
        int rank = sort == null ? 0 : Integer.parseInt(sort);
        // config must be a JSON array of column definitions, and each element is parsed into one
        // BIDataColumn in the same position.
        JSONArray fakeConfig = new JSONArray(config);
        BIDataColumn[] columns = new BIDataColumn[fakeConfig.length()];
        for (int i = 0, len = fakeConfig.length(); i < len; i++) {
            BIDataColumn column = new BIDataColumn();
            column.parseJSON(fakeConfig.getJSONObject(i));
            columns[i] = column;
        }
        try {
            // DateKey 字段：0 年，1 季度，2 月份（从 0 开始）
            List<Object> list = new ArrayList<Object>();
            switch (type) {
                default:
                    // The keyword is used only in this branch, and only columns[0] is read, so
                    // config needs at least one element here.
                    list.addAll(ControlShowValueCalculator.getStringControlShowValueBySearch(columns[0], control, info, keyword, rank));
                    break;
                case 1:
                    // The TreeSet merges the years of all columns, so a year found in two columns
                    // appears once, and it keeps them in the chosen order.
                    Set<Object> set = rank == 0 ? new TreeSet<Object>(BIConstant.COMPARATOR.COMPARABLE.ASC) :
                            new TreeSet<Object>(BIConstant.COMPARATOR.COMPARABLE.DESC);
                    for (BIDataColumn column : columns) {
                        set.addAll(ControlShowValueCalculator.getYearControlShowValue(column, control, info, rank));
                    }
                    list.addAll(set);
                    break;
                case 2:
                    if (rank == 0) {
                        // Quarters are stored 1-based in DateKey slot 1. Ascending gives 1, 2, 3,
                        // 4, and the descending loop gives 4, 3, 2, 1.
                        for (int i = 0; i < 4; i++) {
                            DateKey dateKey = new DateKey();
                            dateKey.set(1, i + 1);
                            list.add(dateKey);
                        }
                    } else {
                        for (int i = 4; i > 0; i--) {
                            DateKey dateKey = new DateKey();
                            dateKey.set(1, i);
                            list.add(dateKey);
                        }
                    }
                    break;
                case 3:
                    if (rank == 0) {
                        // Months are stored 0-based in slot 2, so ascending gives 0 to 11.
                        for (int i = 0; i < 12; i++) {
                            DateKey dateKey = new DateKey();
                            dateKey.set(2, i);
                            list.add(dateKey);
                        }
                    } else {
                        for (int i = 12; i > 0; i--) {
                            DateKey dateKey = new DateKey();
                            // Descending runs i from 12 down to 1 and stores i - 1, giving months
                            // 11 down to 0.
                            dateKey.set(2, i - 1);
                            list.add(dateKey);
                        }
                    }
                    break;
            }
            for (int i = 0, len = list.size(); i < len; i++) {
                Object obj = list.get(i);
                String text = getText(obj, type);
                // py holds the short pinyin of the display text, for example of "3月份", so the
                // client can also match entries by pinyin.
                String py = PinyinHelper.getShortPinyin(text);
                result.put(new JSONObject().put("text", text).put("py", py).put("value", getValue(obj, type)));
            }

            WebUtils.printAsJSON(res, result);
        } catch (NoneAccessablePrivilegeException e) {
            // Without privilege, the reply is the plain text no_privilege instead of a JSON array.
            PrintWriter out = WebUtils.createPrintWriter(res);
            out.write("no_privilege");
            out.flush();
            out.close();
        }
    }

    /**
     * Builds the display label. Plain values, and types 0 and 6, fall back to toString. For a
     * DateKey, type 1 gives the year followed by 年, type 2 wraps the quarter as 第n季度, and type 3
     * adds one to the 0-based month, so slot value 2 becomes 3月份. A DateKey with any other type
     * yields an empty string.
     */
    private String getText(Object obj, int type) {
        if (!(obj instanceof DateKey) || type == 0 || type == 6) {
            return obj.toString();
        }
        StringBuffer txt = new StringBuffer();
        switch (type) {
            case 1:
                txt.append(((DateKey) obj).get(0)).append("年");
                break;
            case 2:
                DateKey dateKey1 = (DateKey) obj;
                txt.append("第").append(dateKey1.get(1)).append("季度");
                break;
            case 3:
                txt.append(((DateKey) obj).get(2) + 1).append("月份");
                break;
        }
        return txt.toString();
    }

    /**
     * Builds the submitted value from the same DateKey slot as the label but without the month
     * shift. March therefore has the text 3月份 and the value "2", and non-DateKey items are
     * returned unchanged.
     */
    private Object getValue(Object obj, int type) {
        if (obj instanceof DateKey) {
            switch (type) {
                case 1:
                    return String.valueOf(((DateKey) obj).get(0));
                case 2:
                    return String.valueOf(((DateKey) obj).get(1));
                case 3:
                    return String.valueOf(((DateKey) obj).get(2));
                default:
                    return obj;
            }
        } else {
            return obj;
        }
    }

    @Override
    public String getCMD() {
        return "get_dimension_field_value";
    }
}
