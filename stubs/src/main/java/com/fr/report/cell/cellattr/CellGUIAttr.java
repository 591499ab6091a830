// Stand-in for the host's display settings of a cell: how its row height adjusts (1 always fits, 3 follows the sheet).
package com.fr.report.cell.cellattr;

public class CellGUIAttr {

    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr(3);

    private int adjustMode;

    public CellGUIAttr(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    /**
     * 格子的值按HTML显示; 这里的格子都按文字显示
     */
    public boolean isShowAsHTML() {
        return false;
    }
}
