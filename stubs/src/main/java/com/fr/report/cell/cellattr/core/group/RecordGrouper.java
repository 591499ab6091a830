// Stand-in for the host's rule that groups a data column's records.
package com.fr.report.cell.cellattr.core.group;

public interface RecordGrouper {
}
