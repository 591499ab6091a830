// Stand-in for the host's embedded table data: columns and rows kept with the settings.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.MemoryDataModel;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedTableData implements TableData {

    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    private List<Object[]> rows = new ArrayList<Object[]>();

    public void addColumn(String name, Class type) {
        columnNames.add(name);
        columnClasses.add(type);
    }

    public void addRow(List row) {
        rows.add(row.toArray());
    }

    public DataModel createDataModel(Calculator calculator) {
        MemoryDataModel model = new MemoryDataModel(columnNames.toArray(new String[columnNames.size()]));
        for (Object[] row : rows) {
            model.addRow(row.clone());
        }
        return model;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
