/*
 * An ad hoc view backed by a server dataset looked up by name. Only the name and a description are
 * stored, and each createDataModel call resolves the name through DatasourceManager at that
 * moment. readXML and writeXML carry the two values as attributes of one element. getType and
 * getIconClass let the browser tell this kind apart from subclasses such as the SQL variant.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 即席分析的数据集(视图): 取服务器数据集的数据, 带一段描述.
 * 保存在datasource.xml的ADHOCMap里.
 */
public class ADHOCTableData implements TableData, XMLable {
    public static final String XML_TAG = "ADHOCTableData";

    private String description;
    private String tableDataName;

    public String getDescription() {
        return description;
    }

    /**
     * 数据集的类型, 浏览器按它区分数据集
     */
    public String getType() {
        return "tabledata";
    }

    /**
     * 浏览器里数据集图标的样式
     */
    public String getIconClass() {
        return "adhoc-tabledata-icon";
    }

    /**
     * 服务器数据集的数据; 没有这个服务器数据集时抛出IllegalStateException
     */
    public DataModel createDataModel(Calculator calculator) {
        TableData tableData = DatasourceManager.getInstance().getTableData(tableDataName);
        // A name with no dataset behind it fails here instead of yielding a null data model.
        if (tableData == null) {
            throw new IllegalStateException("no table data named " + tableDataName);
        }
        return tableData.createDataModel(calculator);
    }

    public void readXML(XMLableReader reader) {
        // Only attributes are read; child elements of this tag are ignored at this level.
        if (reader.isAttr()) {
            description = reader.getAttrAsString("description", null);
            tableDataName = reader.getAttrAsString("tableData", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("description", description).attr("tableData", tableDataName).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
