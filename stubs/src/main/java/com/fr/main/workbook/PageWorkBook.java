// Stand-in for the host's executed workbook as pages (any executed workbook here).
package com.fr.main.workbook;

import com.fr.main.FineBook;

public interface PageWorkBook extends FineBook {
}
