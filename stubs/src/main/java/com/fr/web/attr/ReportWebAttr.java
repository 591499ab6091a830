// Stand-in for the host's web settings of a workbook; only carried from template to result here.
package com.fr.web.attr;

public class ReportWebAttr {
}
