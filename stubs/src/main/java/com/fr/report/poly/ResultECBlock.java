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
}
