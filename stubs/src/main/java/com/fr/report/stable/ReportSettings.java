// Stand-in for the host's sheet settings: how rows shrink to fit (1 shrinks rows whose cells follow the sheet).
package com.fr.report.stable;

public class ReportSettings {

    private int shrinkToFitMode;

    public ReportSettings(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }
}
