// Stand-in for the host's result sheet base that a template sheet is copied into.
package com.fr.report.worksheet;

import com.fr.report.report.ResultECReport;

public abstract class AbstractResECWorkSheet extends ResultECReport {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
