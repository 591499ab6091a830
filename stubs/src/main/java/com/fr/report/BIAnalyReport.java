// Stand-in for the host's executed analysis (BI) sheet: its analysis blocks.
package com.fr.report;

import com.fr.report.poly.ResultPolySheet;

public class BIAnalyReport extends com.fr.report.poly.AnalyPolySheet {
}
