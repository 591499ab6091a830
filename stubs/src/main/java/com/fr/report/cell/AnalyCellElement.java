// Stand-in for the host's analysis cell element: the type the cell-analysis state holds.
package com.fr.report.cell;

public class AnalyCellElement {
}
