// Stand-in for the host's executed cell block of a poly sheet.
package com.fr.report.poly;

import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.report.ResultECReport;

public class ResultECBlock extends ResultECReport implements AnalyPolyBlock {

    private String blockName;

    public ResultECBlock(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return true;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * 块的格子写成一个div里的表格
     */
    public com.fr.stable.html.Tag getTag(com.fr.web.core.HTMLWriter writer, com.fr.web.core.HTMLWriter.CellTagWriter cellWriter, int reportIndex, com.fr.stable.web.Repository repository) {
        com.fr.stable.html.Tag div = new com.fr.stable.html.Tag("div").cls("bi-block");
        if (blockName != null) {
            div.attr("widgetName", blockName);
        }
        return div.sub(writer.writeElementCase(this, cellWriter));
    }
}
