// Stand-in for the host's chart types: the types the chart blocks take, with their display names.
package com.fr.base.chart;

import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class BaseChartGetter {

    private static final String[] TYPES = {"column", "bar", "line", "area", "pie", "radar"};

    private BaseChartGetter() {
    }

    /**
     * 浏览器能画的图表类型
     */
    public static BaseChartNameInt[] getStaticAllChartNames4Browser() {
        BaseChartNameInt[] names = new BaseChartNameInt[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            names[i] = new ChartName(TYPES[i]);
        }
        return names;
    }

    private static class ChartName implements BaseChartNameInt {
        private String type;

        ChartName(String type) {
            this.type = type;
        }

        public JSONObject createJSON() throws JSONException {
            return new JSONObject().put("value", type).put("text", Inter.getLocText("Chart-" + type));
        }
    }
}
