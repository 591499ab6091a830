// Stand-in for the host's executed block of an analysis (BI) poly sheet.
package com.fr.report.block;

public interface AnalyPolyBlock extends ResultBlock {
}
