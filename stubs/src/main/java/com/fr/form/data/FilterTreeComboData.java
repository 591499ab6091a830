// Stand-in for the host's tree combo data: writes the tree its subclass gives as JSON.
package com.fr.form.data;

import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FilterTreeComboData {

    protected abstract JSONArray getJSONData();

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(getJSONData().toString());
        writer.flush();
        writer.close();
    }
}
