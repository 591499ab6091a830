// Stand-in for the host's paged result sheet.
package com.fr.report.worksheet;

public class PageRWorkSheet extends AbstractResECWorkSheet {
}
