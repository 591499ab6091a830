// Stand-in for the host's executed sheet.
package com.fr.report.report;

import java.util.Iterator;

public interface ResultReport extends Report {

    /**
     * 这张结果sheet里的格子区域
     */
    Iterator iteratorOfElementCase();
}
