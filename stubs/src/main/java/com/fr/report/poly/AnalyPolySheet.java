// Stand-in for the host's analysis result sheet: blocks of analysis results.
package com.fr.report.poly;

public class AnalyPolySheet extends ResultPolySheet {
}
