// Stand-in for the host's parameter form: where its widgets take their data sets from.
package com.fr.base.parameter;

import com.fr.data.TableDataSource;

public class ParameterUI {

    private TableDataSource tableDataSource;

    public void setTableDataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }
}
