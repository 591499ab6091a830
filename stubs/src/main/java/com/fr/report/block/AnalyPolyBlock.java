// Stand-in for the host's executed block of an analysis (BI) poly sheet.
package com.fr.report.block;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;

public interface AnalyPolyBlock extends ResultBlock {

    /**
     * 块在分析页面上的HTML
     */
    Tag getTag(HTMLWriter writer, HTMLWriter.CellTagWriter cellWriter, int reportIndex, Repository repository);
}
