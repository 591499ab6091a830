// Stand-in for the host's executed sheet that keeps its expand state for recalculation.
package com.fr.report.worksheet;

import com.fr.report.core.A.H;

public interface CalculatableResWorkSheet {

    H getSE();
}
