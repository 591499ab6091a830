// Stand-in for the host's executed sheet.
package com.fr.report.report;

public interface ResultReport extends Report {
}
