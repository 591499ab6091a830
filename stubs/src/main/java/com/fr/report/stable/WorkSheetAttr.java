// Stand-in for the host's sheet settings: the direction of printed columns (2 for none).
package com.fr.report.stable;

public class WorkSheetAttr {

    private int direction = 2;

    public WorkSheetAttr(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
