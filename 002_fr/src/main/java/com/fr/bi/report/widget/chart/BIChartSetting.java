/*
 * Declares a chart setting that is parsed from JSON and turns arrays of dimensions and summary
 * targets into a chart collection and into table data.
 */
package com.fr.bi.report.widget.chart;

import com.fr.base.TableData;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.json.JSONParser;

public interface BIChartSetting extends JSONParser {

    public ChartCollection createChartCollection(BIDimension[] dimensions, BISumaryTarget[] targets, String switchTarget);

    /**
     * Unlike createChartCollection, this also receives the target binding and the design-session
     * ID info.
     */
    public TableData createTableData(BIDimension[] dimensions, BISumaryTarget[] targets, BITargetBind target_bind, BIDesignSessionIDInfo sessionID);
    
    public void setSelectedSwitchable(String id);
}
