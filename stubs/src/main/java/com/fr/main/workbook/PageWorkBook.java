// Stand-in for the host's paged result workbook contract.
package com.fr.main.workbook;

import com.fr.main.FineBook;

public interface PageWorkBook extends FineBook {
}
