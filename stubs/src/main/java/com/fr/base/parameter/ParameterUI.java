// Stand-in for the host's parameter form: describes itself into the JSON a client builds the form from.
package com.fr.base.parameter;

import com.fr.json.JSONObject;
import com.fr.web.core.ReportRepositoryDeal;

public interface ParameterUI {

    void excutedFormJS(ReportRepositoryDeal repo, JSONObject target) throws Exception;

    /**
     * 控件的数据集从哪里取
     */
    void setTableDataSource(com.fr.data.TableDataSource tableDataSource);
}
