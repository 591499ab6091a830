// Stand-in for the host's executed form workbook.
package com.fr.main.workbook;

import java.util.Map;

public class FormRWorkBook extends ResultWorkBook {

    public FormRWorkBook(Map parameterMap) {
        super(parameterMap);
    }
}
