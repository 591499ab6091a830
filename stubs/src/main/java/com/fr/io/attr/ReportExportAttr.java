// Stand-in for the host's export settings of a workbook; only carried from template to result here.
package com.fr.io.attr;

public class ReportExportAttr {
}
