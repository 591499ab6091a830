// Stand-in for the host's column of a data set, by name.
package com.fr.general.data;

import com.fr.script.Calculator;

public class TableDataColumn {

    private String name;

    public TableDataColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 列在数据模型里的序号; 模型里没有这一列时为Integer.MIN_VALUE
     */
    public int getColumnIndex(DataModel model, Calculator calculator) {
        try {
            int index = model.getColumnIndex(name);
            return index < 0 ? Integer.MIN_VALUE : index;
        } catch (TableDataException e) {
            return Integer.MIN_VALUE;
        }
    }

    public String toString() {
        return name;
    }
}
