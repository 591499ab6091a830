// Stand-in for the host's sheet settings: the direction of printed columns (2 for none).
package com.fr.report.stable;

public interface WorkSheetAttr {

    int getDirection();
}
