// Stand-in for the host's executed form workbook (type only).
package com.fr.main.workbook;

import com.fr.main.FineBook;

public interface FormWorkBook extends FineBook {
}
