// Stand-in for the host's grid sheet (template or result).
package com.fr.report.report;

public interface ECReport extends Report {
}
