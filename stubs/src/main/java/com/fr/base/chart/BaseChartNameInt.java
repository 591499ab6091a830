// Stand-in for the host's chart type offered to the browser: its description as JSON.
package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public interface BaseChartNameInt {

    JSONObject createJSON() throws JSONException;
}
