// Stand-in for the host's layer report setting: the sheet lists its data record by record, computed page by page.
package com.fr.report.stable;

public class LayerReportAttr {
}
