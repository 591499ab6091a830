// Stand-in for the host's (obfuscated) expand state of a fill-in sheet: how many rows each template row expanded to.
package com.fr.report.core.A;

import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class H {

    private Map<Integer, Integer> rowExpands = new LinkedHashMap<Integer, Integer>();

    /**
     * 模板的第row行扩展成了count行
     */
    public void setRowExpand(int row, int count) {
        rowExpands.put(new Integer(row), new Integer(count));
    }

    public H Y() {
        return this;
    }

    /**
     * {模板行: 扩展出的行数}
     */
    public Object Î() {
        JSONObject jo = new JSONObject();
        for (Map.Entry<Integer, Integer> entry : rowExpands.entrySet()) {
            jo.put(entry.getKey().toString(), entry.getValue().intValue());
        }
        return jo;
    }
}
