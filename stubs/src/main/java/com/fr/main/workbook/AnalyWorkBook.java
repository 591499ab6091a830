// Stand-in for the host's executed workbook as an analysis view.
package com.fr.main.workbook;

import com.fr.main.FineBook;

public interface AnalyWorkBook extends FineBook {
}
