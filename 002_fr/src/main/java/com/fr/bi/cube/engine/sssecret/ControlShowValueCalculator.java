/*
 * Lists the values a filter control can offer for a column. shownEntries checks the session's
 * privilege and loads the column's groups from the cube. It keeps only the groups whose rows
 * intersect the rows that the session's filters leave for this control. The string variant then
 * filters those values by keyword against the text or its short pinyin, and the year variant turns
 * year groups into DateKeys. Both keep group order or reverse it.
 */
package com.fr.bi.cube.engine.sssecret;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 控件可选的值: 一列在其它控件和用户权限过滤后的行中出现的值
 */
public class ControlShowValueCalculator {

    private ControlShowValueCalculator() {
    }

    /**
     * 列的分组值中, 文字或拼音首字母含关键字的; rank为0升序, 其它降序
     */
    public static Collection getStringControlShowValueBySearch(BIDataColumn column, String control, BIDesignSessionIDInfo session,
                                                               String keyword, int rank) {
        // A blank keyword means no filtering. Matching ignores case because both sides are
        // lowercased: keyword "AB" becomes "ab" and matches the text "Cab".
        String key = StringUtils.isBlank(keyword) ? null : keyword.toLowerCase();
        List values = new ArrayList();
        for (Iterator it = shownEntries(column, control, session, -1).iterator(); it.hasNext(); ) {
            String text = String.valueOf(((Map.Entry) it.next()).getKey());
            String py = PinyinHelper.getShortPinyin(text);
            if (key == null || text.toLowerCase().indexOf(key) >= 0 || (py != null && py.toLowerCase().indexOf(key) >= 0)) {
                values.add(text);
            }
        }
        // rank 0 keeps the group order; any other value reverses it.
        if (rank != 0) {
            Collections.reverse(values);
        }
        return values;
    }

    /**
     * 日期列出现的年份, 每年一个只设了年的日期键
     */
    public static Collection getYearControlShowValue(BIDataColumn column, String control, BIDesignSessionIDInfo session, int rank) {
        List values = new ArrayList();
        for (Iterator it = shownEntries(column, control, session, BIConstant.DATEGROUP2.Y).iterator(); it.hasNext(); ) {
            DateKey dateKey = new DateKey();
            // Year group keys are read as Number.
            dateKey.set(BIConstant.DATE.YEAR, ((Number) ((Map.Entry) it.next()).getKey()).intValue());
            values.add(dateKey);
        }
        if (rank != 0) {
            Collections.reverse(values);
        }
        return values;
    }

    /**
     * 按分组值的顺序, 与过滤后的行有交集的分组; dateGroup小于0时取列本身的分组
     */
    private static List shownEntries(BIDataColumn column, String control, BIDesignSessionIDInfo session, int dateGroup) {
        if (!column.hasPackageAccessiblePrivilege(session)) {
            // Thrown before any cube access when the session lacks the privilege.
            throw new NoneAccessablePrivilegeException();
        }
        BITableKey tableKey = column.createKey();
        Object group = CubeIndexLoader.getInstance().getGroup(column.createColumnKey(), tableKey);
        // A negative dateGroup reads the column's own groups. Zero or more selects that date
        // grouping from a DateMapGenerator, so it needs a date column.
        Collection entries = dateGroup < 0 ? ((CubeCollectionGetter) group).entrySet() : ((DateMapGenerator) group).getGroupMap(dateGroup).entrySet();
        GroupValueIndex shown = session.createFilterGvi(tableKey, control);
        List res = new ArrayList();
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // A group is shown only if at least one of its rows remains after filtering.
            if (!((GroupValueIndex) entry.getValue()).AND(shown).isAllEmpty()) {
                res.add(entry);
            }
        }
        return res;
    }
}
