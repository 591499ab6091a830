// Stand-in for the host's data helpers: a copy of a server data set, so the shared one is left as it is.
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;

public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * 没有这个数据集时抛出异常
     */
    public static TableData getClonedTableData(DatasourceManager manager, String name) throws Exception {
        TableData tableData = manager.getTableData(name);
        if (tableData == null) {
            throw new IllegalArgumentException("no server data set " + name);
        }
        // 各数据集的clone为public
        return (TableData) tableData.getClass().getMethod("clone").invoke(tableData);
    }
}
