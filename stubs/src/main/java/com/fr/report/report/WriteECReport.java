// Stand-in for the host's executed sheet of a fill-in report, which resolves ranges against what was filled in.
package com.fr.report.report;

import com.fr.stable.script.ColumnRowRange;

public interface WriteECReport extends ResultReport {

    Object resolveColumnRowRange(ColumnRowRange range, Object context);

    java.util.Iterator cellIterator();
}
