/*
 * Keeps a named package of tables grouped by connection name, together with role access entries,
 * and renders it as JSON for listings, searches and relation views, and as XML for storage. Tables
 * live in connAndTablesMap as one array per connection, and the methods that change tables swap in
 * whole new arrays rather than editing them in place. Role access entries sit in two arrays. Every
 * method that touches them picks one by testing whether the FSConfig control is an HSQLDB or a
 * table-data DAO control, and leaves the other array alone. readXML resets state on the root
 * attribute event before the child Connection and RA nodes add to it. updateTablesByJSONArray runs
 * the same table update as its cube-free twin and then asks CubeManager to generate cubes.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.fs.FSConfig;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Serialised through writeXML and readXML. equals looks only at the name and the table map, and
 * clone copies the tables deeply.
 */
public class BIBusiPack implements XMLable {

    private static final long serialVersionUID = 4767386002109797525L;
    public static final String XML_TAG = "BIBusiPack";
    private String name = "";
    /**
     * Connection name to that connection's tables. A missing key is read as "no tables" by the
     * lookup and insert methods, and removeTableByTableName and the JSON update delete a key
     * instead of storing an empty array.
     */
    private Map<String, BIBusiTable[]> connAndTablesMap = new HashMap<String, BIBusiTable[]>();
    /**
     * Role access entries used when the FSConfig control is an HSQLDBDAOControl. It starts as an
     * empty array, not null, so the length-based loops below work before any authority is loaded.
     */
    private BIRoleAccessability[] authority_db = new BIRoleAccessability[0];
    /**
     * Role access entries used when the FSConfig control is a TableDataDAOControl. It is handled
     * in parallel with authority_db and is never read at the same time.
     */
    private BIRoleAccessability[] authority_tb = new BIRoleAccessability[0];
    /**
     * Cached pinyin initials of the name. It is filled on the first getPYName call, later calls
     * return the cached value, and it is not written to XML.
     */
    private transient String pyHeadName;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Computes PinyinHelper.getShortPinyin of the current name once and then serves the cached
     * result.
     */
    public String getPYName() {

        if (pyHeadName == null) {
            pyHeadName = PinyinHelper.getShortPinyin(this.getName());
        }
        return pyHeadName;

    }

    public String getName() {
        return this.name;
    }

    /**
     * Searches only the given connection's array, and treats an unknown connection as an empty
     * one. It returns the first table whose name matches case-insensitively and whose schema
     * matches case-insensitively, or null if none does.
     */
    public BIBusiTable getTableByConnectionNameAndTableName(String connectionName, String schemaName, String tableName) {
        BIBusiTable[] btts = connAndTablesMap.get(connectionName);
        btts = btts == null ? new BIBusiTable[0] : btts;
        for (int i = 0; i < btts.length; i++) {
            // The schema alternative also accepts the literal text "null" (in any case) for a
            // table whose schema is null. For example, schemaName "NULL" matches a stored table
            // with schema null and the same name, while schemaName null matches only through
            // stringEqualsIgnoreCase.
            if (CubeUtils.stringEqualsIgnoreCase(btts[i].getName(), tableName) && (CubeUtils.stringEqualsIgnoreCase(btts[i].getSchema(), schemaName)
                    || CubeUtils.stringEqualsIgnoreCase("null", schemaName) && btts[i].getSchema() == null)) {
                return btts[i];
            }
        }
        return null;
    }

    /**
     * Iterates the live entry set, so Iterator.remove on the result deletes that connection from
     * this package.
     */
    public Iterator<Entry<String, BIBusiTable[]>> getConnectionIterator() {
        return connAndTablesMap.entrySet().iterator();
    }

    /**
     * Parses authorityStr as a JSON array of objects and builds a fresh array with one
     * BIRoleAccessability per element. The array chosen by the control type is replaced as a
     * whole. With any other control type the string is still parsed, which can throw
     * JSONException, but nothing is stored.
     */
    public void saveAuthorityByJson(String authorityStr) throws JSONException {
        JSONArray viewJSONArray = new JSONArray(authorityStr);
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            authority_db = new BIRoleAccessability[viewJSONArray.length()];
            for (int i = 0; i < authority_db.length; i++) {
                authority_db[i] = new BIRoleAccessability();
                authority_db[i].parseJson(viewJSONArray.getJSONObject(i));
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            authority_tb = new BIRoleAccessability[viewJSONArray.length()];
            for (int i = 0; i < authority_tb.length; i++) {
                authority_tb[i] = new BIRoleAccessability();
                authority_tb[i].parseJson(viewJSONArray.getJSONObject(i));
            }
        }
    }

    /**
     * Emits "package_name" and an "authority" array holding asJson of each entry from the array
     * for the active control type. With any other control type the array stays empty.
     */
    public JSONObject asJsonWithAuthority() throws JSONException {
        JSONObject busiPackJSON = new JSONObject();
        busiPackJSON.put("package_name", this.name);

        /**
         * 放一串权限的json
         */
        JSONArray authorityJSONArray = new JSONArray();
        busiPackJSON.put("authority", authorityJSONArray);
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            for (int i = 0, size = ArrayUtils.getLength(authority_db); i < size; i++) {
                authorityJSONArray.put(authority_db[i].asJson());
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            for (int i = 0, size = ArrayUtils.getLength(authority_tb); i < size; i++) {
                authorityJSONArray.put(authority_tb[i].asJson());
            }
        }
        return busiPackJSON;
    }

    /**
     * table_count is the sum of array lengths over all connections, so a table listed under two
     * connections counts twice.
     */
    public JSONObject asJsonWithTableCount() throws JSONException {
        String pyName = getPYName();
        return new JSONObject().put("package_name", this.name).put("table_count", getCountOfTables()).put("py", pyName);
    }

    /**
     * Flattens the tables of every connection into one array of summary objects. Before sorting
     * they follow HashMap iteration order. They are then sorted by table_name, and if sorting
     * throws, the unsorted array is used and the stack trace is printed.
     */
    public JSONObject asJsonWithTableNames() throws JSONException {
        JSONObject busiPackJSON = new JSONObject();
        busiPackJSON.put("package_name", this.name);

        JSONArray connectionJSONArray = new JSONArray();
        for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
            String connName = entry.getKey();
            BIBusiTable[] tables = entry.getValue();
            for (int i = 0; i < tables.length; i++) {
                connectionJSONArray.put(tables[i].asJsonWithTableSummaryInfor(name, connName));
            }
        }
        /**
         * 排序
         */
        JSONArray sortedconnectionJSONArray = connectionJSONArray;
        try {
            sortedconnectionJSONArray = sortArray(connectionJSONArray, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        busiPackJSON.put("tables", sortedconnectionJSONArray);

        return busiPackJSON;
    }

    /**
     * 获取按拼音对表排序后产生的json数组
     * @return
     * @throws JSONException
     */
    public JSONObject asJsonWithTablesNamesDezi() throws JSONException {
        JSONObject busiPackJSON = new JSONObject();
        busiPackJSON.put("package_name", this.name);

        JSONArray connectionJSONArray = new JSONArray();
        for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
            String connName = entry.getKey();
            BIBusiTable[] tables = entry.getValue();
            for (int i = 0; i < tables.length; i++) {
                connectionJSONArray.put(tables[i].asJsonWithTableSummaryInfor(name, connName));
            }
        }
        /**
         * 排序
         */
        JSONArray sortedconnectionJSONArray = connectionJSONArray;
        try {
            // Type 1 selects the comparator that sorts by pinyin or name key instead of by
            // table_name alone.
            sortedconnectionJSONArray = sortArray(connectionJSONArray, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        busiPackJSON.put("tables", sortedconnectionJSONArray);

        return busiPackJSON;
    }

    /**
     * 排序，将一级表JSONArray按指定属性顺序排序
     * @param jsonArr 需排序的JSONArray
     * @param type 排序属性：0表示按照表名排，1表示按照拼音
     * @return
     * @throws Exception
     */
    public JSONArray sortArray(JSONArray jsonArr, int type) throws Exception {
        // Copies the objects into a list, sorts it and copies the result into a new JSONArray, so
        // jsonArr itself is not reordered. Every type other than 0 falls through to the pinyin
        // comparator. Collections.sort is stable, so entries with equal keys keep their input
        // order.
        JSONArray sortedconnectionJSONArray = new JSONArray();
        //转成List后再排序
        List sortlist = new ArrayList();
        for (int i = 0; i < jsonArr.length(); i++) {
            sortlist.add(jsonArr.getJSONObject(i));
        }
        //按照表名排
        final Comparator tnComparator = new Comparator() {
            public int compare(Object a, Object b) {
                JSONObject one = (JSONObject) a;
                JSONObject other = (JSONObject) b;
                try {
                    // Compares table_name after lowercasing, so "abc" sorts before "ABD" because
                    // "abc" < "abd". If either object lacks table_name, the stack trace is printed
                    // and 0 is returned, so the pair counts as equal.
                    return one.getString("table_name").toLowerCase().compareTo(other.getString("table_name").toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
        //按照表的别名首字母

        final Comparator pyComparator = new Comparator() {
            // Each side's key is its lowercased "py" when "table_name_text" is non-empty, and
            // otherwise its lowercased "table_name". Any JSONException in that lookup falls back
            // to table_name, and if that fails too the key stays "". For example,
            // {table_name_text:"X", py:"XS"} gives "xs" and {table_name_text:"",
            // table_name:"Orders"} gives "orders", so the second sorts first.
            public int compare(Object a, Object b) {
                JSONObject one = (JSONObject) a;
                JSONObject other = (JSONObject) b;
                String oneS = "", otherS = "";
                try {
                    if (!"".equals(one.getString("table_name_text"))) {
                        oneS = one.getString("py").toLowerCase();
                    } else {
                        oneS = one.getString("table_name").toLowerCase();
                    }
                } catch (JSONException e) {
                    try {
                        oneS = one.getString("table_name").toLowerCase();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    if (!"".equals(other.getString("table_name_text"))) {
                        otherS = other.getString("py").toLowerCase();
                    } else {
                        otherS = other.getString("table_name").toLowerCase();
                    }
                } catch (JSONException e) {
                    try {
                        otherS = other.getString("table_name").toLowerCase();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // This is a plain String.compareTo on the chosen keys, so the order follows UTF-16
                // code units, not locale collation.
                return oneS.compareTo(otherS);
            }

        };

        if (type == 0) {//按照表名排
            Collections.sort(sortlist, tnComparator);
        } else {//按照字段别名的拼音排
            Collections.sort(sortlist, pyComparator);
        }

        for (int i = 0; i < sortlist.size(); i++) {
            sortedconnectionJSONArray.put(sortlist.get(i));
        }

        return sortedconnectionJSONArray;
    }

    /**
     * Unlike the table name listings, this output is not sorted. There is one entry per table in
     * HashMap iteration order, built by each table's asJsonWithTableRelations with this package's
     * name and the connection name.
     */
    public JSONObject asJsonWithTableRelations() throws Exception {
        JSONObject busiPackJSON = new JSONObject();
        busiPackJSON.put("package_name", this.name);

        JSONArray connectionJSONArray = new JSONArray();
        for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
            String connName = entry.getKey();
            BIBusiTable[] tables = entry.getValue();
            /**
             * 把所有的表的连接加进去
             */
            for (int i = 0; i < tables.length; i++) {
                connectionJSONArray.put(tables[i].asJsonWithTableRelations(name, connName));
            }
        }
        /**
         * 加入到json数组
         */
        busiPackJSON.put("tables", connectionJSONArray);

        return busiPackJSON;
    }

    /**
     * Rebuilds the connection's array, keeping every table whose name or schema differs by
     * ComparatorUtils.equals. Unlike the case-insensitive lookup above, this removes every copy
     * that matches both. For example, removing ("B", "s1") from [A/s1, B/s1, B/s1] leaves [A/s1].
     * If nothing is left, the key is dropped.
     */
    public void removeTableByTableName(String connectionName, String tableName, String schemaName) {
        BIBusiTable[] btts = connAndTablesMap.get(connectionName);
        List<BIBusiTable> kb = new ArrayList<BIBusiTable>();
        for (int i = 0; i < btts.length; i++) {
            BIBusiTable bt = btts[i];
            if (!ComparatorUtils.equals(bt.getName(), tableName) || !ComparatorUtils.equals(bt.getSchema(), schemaName)) {
                kb.add(bt);
            }
        }
        if (kb.size() > 0) {
            connAndTablesMap.put(connectionName, kb.toArray(new BIBusiTable[kb.size()]));
        } else {
            connAndTablesMap.remove(connectionName);
        }
    }

    /**
     * 加入表，无需重新生成cube
     * @param btk
     */
    public void insertATableWithoutGenerateCube(BITableKey btk) {
        // 获得所有的表
        String connectionName = btk.getDbName();
        // An absent connection starts from an empty array, so the first insert creates the key.
        BIBusiTable[] tables = connAndTablesMap.get(connectionName);
        tables = tables == null ? new BIBusiTable[0] : tables;
        // Appends by copying into an array one longer and filling the last slot. There is no
        // duplicate check, so inserting the same key twice stores two entries.
        BIBusiTable[] ntables = new BIBusiTable[tables.length + 1];
        System.arraycopy(tables, 0, ntables, 0, tables.length);
        // 获得新建的表
        ntables[ntables.length - 1] = BIBusiTable.createByConnectionNameAndTableName(connectionName, btk.getSchema(), btk.getTableName(), btk.getDBLink());
        connAndTablesMap.put(connectionName, ntables);

    }

    /**
     * Each element names one connection and lists its full table set. An empty list deletes the
     * connection, and a non-empty list replaces the connection's array with newly created tables
     * in the given order. Connections absent from tablesJSON are left untouched.
     */
    public void updateTablesByJSONArrayWithoutGenerateCube(JSONArray tablesJSON) throws JSONException {
        for (int i = 0, size = tablesJSON.length(); i < size; i++) {
            JSONObject connectionJSONObect = tablesJSON.getJSONObject(i);

            String connectionName = connectionJSONObect.getString("connection_name");
            JSONArray tableJSONArray = connectionJSONObect.getJSONArray("tables");

            if (tableJSONArray.length() == 0) {
                connAndTablesMap.remove(connectionName);
            } else {
                // 获得所有的表
                BIBusiTable[] tables = connAndTablesMap.get(connectionName) == null ? new BIBusiTable[0] : connAndTablesMap.get(connectionName);
                // 获得新建的表
                List<BIBusiTable> newTableList = new ArrayList<BIBusiTable>();
                for (int j = 0, tableJSONArraySize = tableJSONArray.length(); j < tableJSONArraySize; j++) {
                    JSONObject tableJSONObject = tableJSONArray.getJSONObject(j);
                    String tableName = tableJSONObject.getString("table_name");
                    // schema_name and dbLink are optional and stay null when their keys are
                    // missing.
                    String schemaName = null;
                    if (tableJSONObject.has("schema_name")) {
                        schemaName = tableJSONObject.getString("schema_name");
                    }
                    String dbName = null;
                    if (tableJSONObject.has("dbLink")) {
                        dbName = tableJSONObject.getString("dbLink");
                    }
                    newTableList.add(BIBusiTable.createByConnectionNameAndTableName(connectionName, schemaName, tableName, dbName));
                }

                connAndTablesMap.put(connectionName, newTableList.toArray(new BIBusiTable[newTableList.size()]));
            }
        }
    }

    public void updateTablesByJSONArray(JSONArray tablesJSON) throws JSONException {
        updateTablesByJSONArrayWithoutGenerateCube(tablesJSON);
        // Cubes are generated only after the map is updated, so generation sees the new table set.
        CubeManager.getCubeManager().generateCubes(false, true);
    }

    /**
     * 解析包的table
     * @throws JSONException 
     */
    public void search4MatchedTableName4ViewAndFieldName4View(String requiredKey, String requiredTableName, String requiredDbName,
            List searchTableList, List numberFieldList, List dateFieldList, List stringFieldList) throws JSONException {

        // Visits every connection, or only the one equal to requiredDbName when that is not blank.
        // Each connection's field searches run as one batch through
        // CubeUtils.invokeCalculatorThreads before the next connection starts. An
        // InterruptedException is caught and the loop goes on.
        for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
            String connName = entry.getKey();
            if (StringUtils.isNotBlank(requiredDbName)) {
                if (!ComparatorUtils.equals(connName, requiredDbName)) {
                    continue;
                }
            }
            BIBusiTable[] tables = entry.getValue();
            List<FieldSearch> fieldSearches = new ArrayList<FieldSearch>();
            for (int i = 0; i < tables.length; i++) {
                // A non-blank requiredTableName limits the work to that exact table and adds no
                // table summary. Otherwise a table is listed when its view name or pinyin,
                // uppercased, contains requiredKey, so requiredKey has to be uppercase to match
                // letters.
                if (StringUtils.isNotBlank(requiredTableName)) {
                    if (!ComparatorUtils.equals(tables[i].getName(), requiredTableName)) {
                        continue;
                    }
                } else {
                    if (tables[i].getName4View(connName).toUpperCase().indexOf(requiredKey) >= 0
                            || tables[i].getPYName(connName).toUpperCase().indexOf(requiredKey) >= 0) {
                        searchTableList.add(tables[i].asJsonWithTableSummaryInfor(name, connName));
                    }
                }
                // Every table that passes the name filter gets a field search, whether or not its
                // own name matched the key. All searches share the three result lists passed in.
                BITableTranslater trans = BIConnectionManager.getInstance().getTableTranslater(connName, tables[i].getSchema(), tables[i].getName());
                fieldSearches.add(new FieldSearch(trans, tables[i], requiredKey, connName, numberFieldList, dateFieldList, stringFieldList));
            }
            try {
                CubeUtils.invokeCalculatorThreads(fieldSearches);
            } catch (InterruptedException e) {

            }
        }

    }

    /**
     * Two packages are equal when their names match, they have the same number of connections, and
     * each connection's array equals, by ComparatorUtils.equals, the other package's array under
     * the same key (null if that key is absent). Authority entries are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof BIBusiPack) {
            if (ComparatorUtils.equals(name, ((BIBusiPack) o).name) && connAndTablesMap.size() == ((BIBusiPack) o).connAndTablesMap.size()) {
                for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
                    String connName = entry.getKey();
                    BIBusiTable[] value = entry.getValue();
                    if (!ComparatorUtils.equals(value, ((BIBusiPack) o).connAndTablesMap.get(connName))) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Writes BIBusiPack with a name attribute, then one Connection element per map entry holding
     * its tables, then one RA element per authority entry. Only the array for the active control
     * type is written, and with any other control type no RA elements appear.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG(XML_TAG).attr("name", name);

        Iterator<Entry<String, BIBusiTable[]>> iterator = connAndTablesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, BIBusiTable[]> entry = iterator.next();
            String connName = entry.getKey();
            BIBusiTable[] tables = entry.getValue();
            writer.startTAG("Connection").attr("name", connName);
            for (int i = 0; i < tables.length; i++) {
                tables[i].writeXML(writer);
            }
            writer.end();

        }
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            for (int i = 0, length = ArrayUtils.getLength(authority_db); i < length; i++) {
                writer.startTAG("RA");
                authority_db[i].writeXML(writer);
                writer.end();
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            for (int i = 0, length = ArrayUtils.getLength(authority_tb); i < length; i++) {
                writer.startTAG("RA");
                authority_tb[i].writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * Called once per reader event. The attribute event on the root clears the tables and the
     * active authority array, so a reused instance does not keep old content. Then each Connection
     * or RA child adds to the state.
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            connAndTablesMap.clear();
            if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
                authority_db = new BIRoleAccessability[0];
            } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
                authority_tb = new BIRoleAccessability[0];
            }
            this.name = reader.getAttrAsString("name", "");
        } else if (reader.isChildNode()) {
            if (reader.getTagName().equals("Connection")) {
                String connName = reader.getAttrAsString("name", "");
                final List tableList = new ArrayList();
                // The inner reader collects only BIBusiTable children and ignores other tags. The
                // list is turned into the connection's array after the nested read finishes.
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("BIBusiTable")) {
                            BIBusiTable table = new BIBusiTable();
                            reader.readXMLObject(table);
                            tableList.add(table);
                        }
                    }
                });
                BIBusiTable[] tables = (BIBusiTable[]) tableList.toArray(new BIBusiTable[tableList.size()]);
                connAndTablesMap.put(connName, tables);
            } else if ("RA".equals(reader.getTagName())) {
                BIRoleAccessability ra = new BIRoleAccessability();
                reader.readXMLObject(ra);
                if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
                    authority_db = (BIRoleAccessability[]) ArrayUtils.add(authority_db, ra);
                } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
                    authority_tb = (BIRoleAccessability[]) ArrayUtils.add(authority_tb, ra);
                }
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the name, the cached pinyin and the authority
        // array of the inactive control type stay shared with the original. The lines below
        // replace the map and the active authority array with copies.
        BIBusiPack cloned = (BIBusiPack) super.clone();

        // A new map with each table cloned, so changing the clone's tables leaves the original
        // alone.
        cloned.connAndTablesMap = new HashMap<String, BIBusiTable[]>();
        for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
            String connName = entry.getKey();
            BIBusiTable[] tables = entry.getValue();
            BIBusiTable[] clonedValue = new BIBusiTable[tables.length];
            for (int i = 0; i < tables.length; i++) {
                clonedValue[i] = (BIBusiTable) tables[i].clone();
            }
            cloned.connAndTablesMap.put(connName, clonedValue);
        }
        List list = new ArrayList();
        // Clones each authority entry of the active type into a list and stores it as the clone's
        // array.
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            for (int i = 0, length = ArrayUtils.getLength(authority_db); i < length; i++) {
                list.add(authority_db[i].clone());
                cloned.authority_db = (BIRoleAccessability[]) list.toArray(new BIRoleAccessability[list.size()]);
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            for (int i = 0, length = ArrayUtils.getLength(authority_tb); i < length; i++) {
                list.add(authority_tb[i].clone());
                cloned.authority_tb = (BIRoleAccessability[]) list.toArray(new BIRoleAccessability[list.size()]);
            }
        }
        return cloned;

    }

    /**
     * A null array is stored as an empty one, which is the one path here that can leave a key with
     * no tables.
     */
    protected void setTablesJust4TestCase(String connectionName, BIBusiTable[] tables) {
        if (tables == null) {
            tables = new BIBusiTable[0];
        }
        connAndTablesMap.put(connectionName, tables);

    }

    /**
     * Sums the array lengths of every connection, for the table_count field.
     */
    private int getCountOfTables() {
        int count = 0;
        for (BIBusiTable[] tables : connAndTablesMap.values()) {
            count += tables.length;
        }
        return count;
    }

    /**
     * The super manager always passes. Any other user passes when at least one entry of the active
     * authority array names a role whose user set contains the id. Type 0 looks the role up in
     * company roles, and any other type in custom roles. No entries, or an unknown control type,
     * gives false.
     */
    public boolean containsPrivilege(long userId) throws Exception {
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            for (int i = 0, length = authority_db.length; i < length; i++) {
                Set rolesID = null;
                if (authority_db[i].getType() == 0) {
                    rolesID = CompanyRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                } else {
                    rolesID = CustomRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                }
                if (rolesID != null && rolesID.contains(new Long(userId))) {
                    return true;
                }
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            for (int i = 0, length = authority_tb.length; i < length; i++) {
                Set rolesID = null;
                if (authority_tb[i].getType() == 0) {
                    rolesID = CompanyRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                } else {
                    rolesID = CustomRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                }
                if (rolesID != null && rolesID.contains(new Long(userId))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return
     * @throws Exception
     */
    public List<JSONObject> createAllFilterJSONCollection() throws Exception {
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            for (int i = 0, length = authority_db.length; i < length; i++) {
                jsonList.add(authority_db[i].createFilterJSONCollection());
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            for (int i = 0, length = authority_tb.length; i < length; i++) {
                jsonList.add(authority_tb[i].createFilterJSONCollection());
            }
        }
        return jsonList;
    }

    /**
     * The super manager gets an empty list. Other users get the filter JSON of each entry whose
     * role, resolved as in containsPrivilege, contains them, so a user in no listed role also gets
     * an empty list.
     */
    public List<JSONObject> createFilterJSONCollection(long userId) throws Exception {
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return jsonList;
        }
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            for (int i = 0, length = authority_db.length; i < length; i++) {
                Set rolesID = null;
                if (authority_db[i].getType() == 0) {
                    rolesID = CompanyRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                } else {
                    rolesID = CustomRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                }
                if (rolesID != null && rolesID.contains(new Long(userId))) {
                    jsonList.add(authority_db[i].createFilterJSONCollection());
                }
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            for (int i = 0, length = authority_tb.length; i < length; i++) {
                Set rolesID = null;
                if (authority_tb[i].getType() == 0) {
                    rolesID = CompanyRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                } else {
                    rolesID = CustomRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                }
                if (rolesID != null && rolesID.contains(new Long(userId))) {
                    jsonList.add(authority_tb[i].createFilterJSONCollection());
                }
            }
        }
        return jsonList;
    }

    /**
     * 解析包的table 
     * @param requiredKey
     * @param requiredTableName
     * @param requiredDbName
     * @param searchTableList
     * @throws JSONException
     */
    public void search4MatchedTableName4View(String requiredKey, String requiredTableName, String requiredDbName, List searchTableList)
            throws JSONException {
        // Filters connections by requiredDbName the same way as the field search, but does no
        // field search. It matches the key against the raw table name and getPYFieldName instead
        // of the view name and getPYName, and adds asJsonWithTableInfor objects.
        for (Entry<String, BIBusiTable[]> entry : connAndTablesMap.entrySet()) {
            String connName = entry.getKey();
            if (StringUtils.isNotBlank(requiredDbName)) {
                if (!ComparatorUtils.equals(connName, requiredDbName)) {
                    continue;
                }
            }
            BIBusiTable[] tables = entry.getValue();
            for (int i = 0; i < tables.length; i++) {
                // When requiredTableName is given, a matching table takes the empty branch and
                // nothing is added, while other tables are skipped.
                if (StringUtils.isNotBlank(requiredTableName)) {
                    if (ComparatorUtils.equals(tables[i].getName(), requiredTableName)) {
                    } else {
                        continue;
                    }
                } else {
                    if (tables[i].getName().toUpperCase().indexOf(requiredKey) >= 0
                            || tables[i].getPYFieldName().toUpperCase().indexOf(requiredKey) >= 0) {
                        searchTableList.add(tables[i].asJsonWithTableInfor(name, connName));
                    }
                }

            }
        }
    }

    /**
     * One unit of work for invokeCalculatorThreads that runs a single table's field search. Every
     * instance in a batch holds the same three result lists, and call passes the enclosing
     * package's name field.
     */
    private class FieldSearch implements Callable {

        private BIBusiTable table;
        private String keyword;
        private String dbName;
        private BITableTranslater trans;
        private List numberList;
        private List dateList;
        private List stringList;

        private FieldSearch(BITableTranslater trans, BIBusiTable table, String keyword, String dbName, List numberList, List dateList,
                List stringList) {
            this.trans = trans;
            this.table = table;
            this.keyword = keyword;
            this.dbName = dbName;
            this.numberList = numberList;
            this.dateList = dateList;
            this.stringList = stringList;
        }

        @Override
        public Object call() throws Exception {
            // The result goes into the shared lists, and the returned value is always null.
            this.table.search4MatchedFieldViewName(this.trans, this.keyword, name, this.dbName, this.numberList, this.dateList, this.stringList);
            return null;
        }

    }

}
