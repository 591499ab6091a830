// Stand-in for the host's sub-report cell value: the path of another template.
package com.fr.report.cell.cellattr.core;

public class SubReport {

    private String path;

    public SubReport(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        return path;
    }
}
