// Stand-in for the host's table data held in the template itself: column names and rows of text.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.MemoryDataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedTableData implements TableData, XMLReadable {

    private String[] columnNames = new String[0];
    private List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * <Columns>A,B</Columns>, 每行<R>1,x</R>; 能读成数字的值存成数字
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Columns".equals(reader.getTagName())) {
            columnNames = reader.getElementValue().trim().split("\\s*,\\s*");
        } else if (reader.isChildNode() && "R".equals(reader.getTagName())) {
            String[] texts = reader.getElementValue().trim().split("\\s*,\\s*", -1);
            Object[] row = new Object[texts.length];
            for (int i = 0; i < texts.length; i++) {
                row[i] = texts[i].matches("-?\\d+") ? (Object) Long.valueOf(texts[i])
                        : texts[i].matches("-?\\d*\\.\\d+") ? (Object) Double.valueOf(texts[i]) : texts[i];
            }
            rows.add(row);
        }
    }

    /**
     * A column added in code; its class is not kept, values keep their own.
     */
    public void addColumn(String name, Class type) {
        String[] names = new String[columnNames.length + 1];
        System.arraycopy(columnNames, 0, names, 0, columnNames.length);
        names[columnNames.length] = name;
        columnNames = names;
    }

    public void addRow(List row) {
        rows.add(row.toArray());
    }

    public DataModel createDataModel(Calculator calculator) {
        MemoryDataModel model = new MemoryDataModel(columnNames);
        for (int i = 0; i < rows.size(); i++) {
            model.addRow(rows.get(i));
        }
        return model;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
