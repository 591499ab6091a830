// Stand-in for the host's datasource settings: named connections, server table data and ad hoc views, kept in datasource.xml.
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatasourceManager extends XMLFileManager {

    private static DatasourceManager manager;
    private static String managerEnvPath;

    private Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private Map<String, ADHOCTableData> adhocs = new LinkedHashMap<String, ADHOCTableData>();

    /**
     * 当前环境的数据源配置, 换环境时重新读取
     */
    public static synchronized DatasourceManager getInstance() {
        String envPath = FRContext.getCurrentEnv().getPath();
        if (manager == null || !envPath.equals(managerEnvPath)) {
            manager = new DatasourceManager();
            manager.readXMLFile();
            managerEnvPath = envPath;
        }
        return manager;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Connection getConnection(String name) {
        return name == null ? null : connections.get(name);
    }

    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    public Iterator<String> getConnectionNameIterator() {
        return connections.keySet().iterator();
    }

    public TableData getTableData(String name) {
        return name == null ? null : tableDatas.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public Iterator<String> getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("ConnectionMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                        final String name = reader.getAttrAsString("name", null);
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    Connection connection = "NameConnection".equals(reader.getTagName())
                                            ? (Connection) new NameDatabaseConnection() : new JDBCDatabaseConnection();
                                    reader.readXMLObject(connection);
                                    connections.put(name, connection);
                                }
                            }
                        });
                    }
                }
            });
        } else if ("TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        final String name = reader.getAttrAsString("name", null);
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "DBTableData".equals(reader.getTagName())) {
                                    DBTableData data = new DBTableData();
                                    reader.readXMLObject(data);
                                    tableDatas.put(name, data);
                                }
                            }
                        });
                    }
                }
            });
        } else if ("ADHOCMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "ADHOC".equals(reader.getTagName())) {
                        final String name = reader.getAttrAsString("name", null);
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    ADHOCTableData adhoc = ADHOCSQLTableData.XML_TAG.equals(reader.getTagName())
                                            ? new ADHOCSQLTableData() : new ADHOCTableData();
                                    reader.readXMLObject(adhoc);
                                    adhocs.put(name, adhoc);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        for (Map.Entry<String, Connection> entry : connections.entrySet()) {
            writer.startTAG("Connection").attr("name", entry.getKey());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> entry : tableDatas.entrySet()) {
            if (entry.getValue() instanceof XMLable) {
                writer.startTAG("TableData").attr("name", entry.getKey());
                ((XMLable) entry.getValue()).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
        writer.startTAG("ADHOCMap");
        for (Map.Entry<String, ADHOCTableData> entry : adhocs.entrySet()) {
            writer.startTAG("ADHOC").attr("name", entry.getKey());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.end();
    }

    /**
     * 即席分析的数据集, 没有时返回null
     */
    public Object getADHOC(String name) {
        return name == null ? null : adhocs.get(name);
    }

    public Iterator<String> getADHOCNameIterator() {
        return adhocs.keySet().iterator();
    }

    public void removeADHOC(String name) {
        adhocs.remove(name);
    }
}
