// Stand-in for the host's source of named table data (a template workbook).
package com.fr.data;

import com.fr.base.TableData;

public interface TableDataSource {

    TableData getTableData(String name);
}
