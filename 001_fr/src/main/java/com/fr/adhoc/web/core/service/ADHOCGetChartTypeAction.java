/*
 * Answers the "ac_chart_type" command without a session. It sends the first MIN_NU browser chart
 * names as a JSON array. The array's text is passed through the template renderer with a
 * calculator that carries the request locale.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取图表类型（最多 MIN_NU 种）
 */
public class ADHOCGetChartTypeAction extends ActionNoSessionCMD {

    /**
     * Caps how many chart entries are sent. With 5 and a list of 12 chart names, only entries 0
     * through 4 are sent.
     */
    private final static int MIN_NU = 5;

    public String getCMD() {
        return "ac_chart_type";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray jsonArray = new JSONArray();
        BaseChartNameInt[] chartNames = BaseChartGetter.getStaticAllChartNames4Browser();
        Calculator c = Calculator.createCalculator();
        // Falls back to the context locale when there is no request, so the calculator always
        // holds a "__locale__" value.
        c.set("__locale__", req == null ? FRContext.getLocale() : req.getLocale());

        for (int i = 0; i < chartNames.length && i < MIN_NU; i++) {
            jsonArray.put(chartNames[i].createJSON());
        }
        // The serialized JSON text is rendered with the calculator, so the locale set above is
        // available during rendering.
        writer.print(TemplateUtils.render(jsonArray.toString(), c));

        writer.flush();
        writer.close();
    }


}
