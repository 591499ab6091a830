// Stand-in for the host's executed grid of a form.
package com.fr.report.report;

public class FormECReport extends ResultECReport {
}
