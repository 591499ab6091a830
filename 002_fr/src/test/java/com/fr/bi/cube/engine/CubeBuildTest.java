/*
 * Integration tests for cube building against a file-based H2 database kept in a temporary folder.
 * setUp creates three tables with sample rows, then writes the datasource, relation/incremental
 * and business-pack XML files into an env resources folder. Each test calls start to switch to
 * that env and build. It then reads the built table indexes through CubeIndexLoader to check row
 * values, group indices, aggregates, relation links, date groups, incremental updates and error
 * logging.
 */
package com.fr.bi.cube.engine;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.log.BILogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CubeBuildTest {

    /**
     * TemporaryFolder gives each test a fresh directory, so the database, the XML files and the
     * cubes are all rebuilt from scratch for every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File env;
    private String url;

    @Before
    public void setUp() throws Exception {
        // env is the directory passed to Env in start. Its resources subfolder holds the XML
        // written here and the cube output checked later.
        env = tmp.newFolder("env");
        new File(env, "resources").mkdirs();
        // The H2 URL points at a file named data in the temp root, so the test's own JDBC calls
        // and the datasource entry written below reach the same database.
        url = "jdbc:h2:" + new File(tmp.getRoot(), "data").getAbsolutePath();
        // Fixture: customers 1 and 3 live in Paris, and customer 2, Bob, has no SINCE date. Orders
        // 10 and 11 belong to customer 1 with amounts 5.5 and 4.5, and orders 11 and 13 have no
        // ODATE. NOTHING stays empty.
        sql("create table CUSTOMER(ID INT, NAME VARCHAR(20), CITY VARCHAR(20), SINCE DATE)",
                "create table ORDERS(ID INT, CUSTOMER_ID INT, AMOUNT DOUBLE, ODATE TIMESTAMP)",
                "create table NOTHING(ID INT, NAME VARCHAR(20))",
                "insert into CUSTOMER values (1,'Ann','Paris',DATE '2020-01-05'),(2,'Bob','Rome',null),(3,'Cid','Paris',DATE '2021-03-01')",
                "insert into ORDERS values (10,1,5.5,TIMESTAMP '2022-01-01 10:00:00'),(11,1,4.5,null),(12,2,10,TIMESTAMP '2022-02-01 00:00:00'),(13,3,1,null)");
        write("datasource.xml", "<DatasourceManager><ConnectionMap><Connection name=\"h2\"><JDBC driver=\"org.h2.Driver\" url=\""
                + url + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap></DatasourceManager>");
        // Declares CUSTOMER.ID as the primary side of a relation to ORDERS.CUSTOMER_ID, and lists
        // ORDERS as an incremental update table.
        write("bi_connection.xml", "<BIConnectionManager><Relation>"
                + "<Primary connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"CUSTOMER\" field_name=\"ID\"/>"
                + "<Foreign connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"ORDERS\" field_name=\"CUSTOMER_ID\"/></Relation>"
                + "<BIIncrementalUpdateTable dbName=\"h2\" schema=\"PUBLIC\" tableName=\"ORDERS\" frequency=\"0\" hour=\"3\"/></BIConnectionManager>");
        // MISSING is put in the pack but never created in H2, so its build is expected to fail and
        // be logged.
        pack("CUSTOMER", "ORDERS", "NOTHING", "MISSING");
    }

    private void sql(String... statements) throws Exception {
        // Runs each statement in order on a new connection, using the same user the datasource XML
        // declares.
        Connection c = DriverManager.getConnection(url, "sa", "");
        Statement s = c.createStatement();
        for (String statement : statements) {
            s.execute(statement);
        }
        c.close();
    }

    private void write(String name, String text) throws Exception {
        // Writes the text as UTF-8 into env/resources/name, replacing any earlier file of that
        // name.
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(env, "resources/" + name)), "UTF-8");
        w.write(text);
        w.close();
    }

    private void pack(String... tables) throws Exception {
        // Builds the business-pack XML for a pack named sales, with one table entry per name, all
        // on connection h2 and schema PUBLIC.
        StringBuilder sb = new StringBuilder("<BIBusiPackManager><used><BIBusiPack name=\"sales\"><Connection name=\"h2\">");
        for (String table : tables) {
            sb.append("<BIBusiTable connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"").append(table).append("\"/>");
        }
        write("bi_busipack.xml", sb.append("</Connection></BIBusiPack></used><generating/><waiting/><infor updatehour=\"3\" frequency=\"0\"/></BIBusiPackManager>").toString());
    }

    /**
     * Switches to the env (as a start does), builds through the cube manager and waits for the end.
     */
    private void start(boolean isInit) throws Exception {
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        // t0 marks the build start, and the loop below waits until the log reports an end time not
        // before it.
        long t0 = System.currentTimeMillis();
        if (isInit) {
            // The init path sets the loader status and calls generateCubes(true, false).
            // incrementalUpdateAppendsTheNewRows uses it for its second build.
            CubeIndexLoader.getInstance().setStatus((byte) 2);
            CubeManager.getCubeManager().generateCubes(true, false);
        } else {
            CubeManager.getCubeManager().generateCubes();
        }
        // Polls every 50 ms for at most 600 tries, about 30 seconds, until the log's end time
        // reaches t0. It then waits without limit until the manager status reads 2.
        for (int i = 0; i < 600 && BILogManager.getInstance().createJSON().getLong("end") < t0; i++) {
            Thread.sleep(50);
        }
        while (CubeManager.getCubeManager().getStatue() != 2) {
            Thread.sleep(50);
        }
    }

    private static BITableIndex table(String name) {
        // Looks up a built table index by connection, schema and table name.
        return CubeIndexLoader.getInstance().getTableIndex("h2", "PUBLIC", name, null);
    }

    private static List<Integer> rows(GroupValueIndex gvi) {
        // Collects the row numbers a GroupValueIndex visits, in traversal order, so the assertions
        // can compare plain lists.
        final List<Integer> rows = new ArrayList<Integer>();
        gvi.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                rows.add(row);
            }
        });
        return rows;
    }

    private static BITableRelation relation() {
        // Returns the first relation imported from CUSTOMER, which is the ID to ORDERS.CUSTOMER_ID
        // link declared in bi_connection.xml.
        return BIConnectionManager.getInstance().getImportConnectionIterator(new BITableKey("h2", "PUBLIC", "CUSTOMER", null)).next();
    }

    private String errorOf(String table) throws Exception {
        // Finds the log entry named h2.PUBLIC.<table>.null and returns its error text. It returns
        // null when that entry has no error or when no entry matches.
        JSONArray tables = BILogManager.getInstance().createJSON().getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++) {
            JSONObject jo = tables.getJSONObject(i);
            if (jo.getString("name").equals("h2.PUBLIC." + table + ".null")) {
                return jo.optString("error", null);
            }
        }
        return null;
    }

    @Test
    public void startBuildsThePackUnderCubesAndARestartReadsItBack() throws Exception {
        start(false);
        File cubes = new File(env, "resources/cubes/h2/PUBLIC");
        // After the first build, both tables have main cube files and the h2 temp folder is gone.
        assertTrue(new File(cubes, "CUSTOMER/main.fcube").exists());
        assertTrue(new File(cubes, "ORDERS/main.fcube").exists());
        assertFalse(new File(env, "resources/cubes_temp/h2").exists());
        // ORDERS holds 4 rows and is at version 1 after one build.
        assertEquals(4, table("ORDERS").getRowCount());
        assertEquals(1, table("ORDERS").getTableVersion());

        // A second start with unchanged data keeps version 1. The reloaded columns keep table
        // order, and row 1 of NAME is Bob.
        start(false);
        assertEquals("a valid cube is not built again", 1, table("ORDERS").getTableVersion());
        BITableIndex customers = table("CUSTOMER");
        assertEquals(Arrays.asList("ID", "NAME", "CITY", "SINCE"), Arrays.asList(customers.getColumn()[0].getFieldName(),
                customers.getColumn()[1].getFieldName(), customers.getColumn()[2].getFieldName(), customers.getColumn()[3].getFieldName()));
        assertEquals("Bob", customers.getRow(customers.getColumnIndex("NAME"), 1));
    }

    @Test
    public void readsRowsGroupsIndicesAndSums() throws Exception {
        start(false);
        BITableIndex orders = table("ORDERS");
        int amount = orders.getColumnIndex("AMOUNT");
        // Row 0 has amount 5.5, and row 1 (order 11) has a null ODATE.
        assertEquals(5.5, orders.getRow(amount, 0));
        assertNull(orders.getRow(orders.getColumnIndex("ODATE"), 1));
        // CUSTOMER_ID 1 matches rows 0 and 1, with amounts 5.5 and 4.5. That gives a sum of 10, a
        // max of 5.5, a min of 4.5 and 2 distinct amounts.
        GroupValueIndex customer1 = orders.getIndices(orders.getColumnIndex("CUSTOMER_ID"), new Object[]{1})[0];
        assertEquals(Arrays.asList(0, 1), rows(customer1));
        assertEquals(10.0, orders.getSUMValue(customer1, amount), 0);
        assertEquals(5.5, orders.getMAXValue(customer1, amount), 0);
        assertEquals(4.5, orders.getMINValue(customer1, amount), 0);
        assertEquals(2.0, orders.getDistinctCountValue(customer1, amount), 0);
        // A value absent from the column gives a null index.
        assertNull(orders.getIndices(orders.getColumnIndex("CUSTOMER_ID"), new Object[]{9})[0]);

        BITableIndex customers = table("CUSTOMER");
        // Grouping CUSTOMER by CITY yields Paris with rows 0 and 2, then Rome with row 1, in that
        // order.
        ColumnKey city = CubeIndexLoader.getInstance().createColumnKey(customers.getColumn()[customers.getColumnIndex("CITY")]);
        CubeCollectionGetter groups = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(city, null);
        List<Object> names = new ArrayList<Object>();
        for (Object o : groups.entrySet()) {
            Map.Entry group = (Map.Entry) o;
            names.add(group.getKey() + "=" + rows((GroupValueIndex) group.getValue()));
        }
        assertEquals(Arrays.asList("Paris=[0, 2]", "Rome=[1]"), names);
    }

    @Test
    public void relationIndexesLinkRowsOfTheTwoTables() throws Exception {
        start(false);
        // The relation build writes a linked index under the primary table's cube folder.
        File link = new File(env, "resources/cubes/h2/PUBLIC/CUSTOMER/linkedindex/linkedindexh2_PUBLIC_CUSTOMER_ID_TO_h2_PUBLIC_ORDERS_CUSTOMER_ID");
        assertTrue(new File(link, "column_0_index.index").exists());
        BITableIndex customers = table("CUSTOMER");
        int city = customers.getColumnIndex("CITY");
        // Filtering customers by Paris through the relation maps customers 1 and 3 to ORDERS rows
        // 0, 1 and 3. Their amounts sum as 5.5 + 4.5 + 1 = 11.
        GroupValueIndex parisOrders = customers.getIndices(new BITableRelation[]{relation()}, city, new Object[]{"Paris"})[0];
        assertEquals(Arrays.asList(0, 1, 3), rows(parisOrders));
        assertEquals(11.0, table("ORDERS").getSUMValue(parisOrders, table("ORDERS").getColumnIndex("AMOUNT")), 0);
        ColumnKey name = CubeIndexLoader.getInstance().createColumnKey(customers.getColumn()[customers.getColumnIndex("NAME")]);
        // With the relation set on the NAME column key and ORDERS as target, Bob's group is ORDERS
        // row 2, which is order 12.
        name.setRelationList(new BITableRelation[]{relation()});
        CubeCollectionGetter byName = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(name, new BITableKey("h2", "PUBLIC", "ORDERS", null));
        assertEquals(Arrays.asList(2), rows((GroupValueIndex) byName.get(new Object[]{"Bob"})[0]));
    }

    @Test
    public void incrementalUpdateAppendsTheNewRows() throws Exception {
        start(false);
        // Adds two orders and one customer after the first build, then rebuilds through the init
        // path.
        sql("insert into ORDERS values (14,2,2,TIMESTAMP '2023-05-01 00:00:00'),(15,3,3,null)");
        sql("insert into CUSTOMER values (4,'Dan','Oslo',null)");
        start(true);
        BITableIndex orders = table("ORDERS");
        // ORDERS grows to 6 rows at version 2. The new row 4 is order 14 (amount 2, customer 2),
        // so customer 2 now matches rows 2 and 4. CUSTOMER also shows its new row, for 4 rows in
        // all.
        assertEquals(6, orders.getRowCount());
        assertEquals(2, orders.getTableVersion());
        assertEquals(2.0, orders.getRow(orders.getColumnIndex("AMOUNT"), 4));
        assertEquals(Arrays.asList(2, 4), rows(orders.getIndices(orders.getColumnIndex("CUSTOMER_ID"), new Object[]{2})[0]));
        assertEquals(4, table("CUSTOMER").getRowCount());
    }

    @Test
    public void anIncrementalUpdateThatWaitedDoesNotTurnAwayLaterBuilds() throws Exception {
        start(false);
        // Sets the private static TIMER_WAITING field of SingleCubeManager to 10 by reflection
        // before the update thread starts.
        Field pause = SingleCubeManager.class.getDeclaredField("TIMER_WAITING");
        pause.setAccessible(true);
        pause.set(null, 10);
        final CubeManager manager = (CubeManager) CubeManager.getCubeManager();
        // The incremental update runs in its own thread while the status is 1. After 200 ms the
        // status is set to 2 and the thread is joined, and the manager must then no longer report
        // waiting.
        manager.setStatue((byte) 1);
        Thread update = new Thread() {
            public void run() {
                manager.generateCube(BIConnectionManager.getInstance().getIncrementalUpdateTables()[0]);
            }
        };
        update.start();
        Thread.sleep(200);
        manager.setStatue((byte) 2);
        update.join();
        assertFalse("a full build would return at once while the flag stays set", manager.isWaiting());
    }

    @Test
    public void dateKeysAndDateColumns() throws Exception {
        start(false);
        BITableIndex customers = table("CUSTOMER");
        int since = customers.getColumnIndex("SINCE");
        ColumnKey key = CubeIndexLoader.getInstance().createColumnKey(customers.getColumn()[since]);
        // SINCE is a date column, so its group is a DateMapGenerator. Bob's null date is row 1,
        // year 2020 matches row 0, and the DateKey for 2021 matches row 2.
        DateMapGenerator dates = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(key, null);
        assertEquals(Arrays.asList(1), rows(dates.getNullDate()));
        DateKey year2020 = new DateKey();
        year2020.set(0, 2020);
        assertEquals(Arrays.asList(0), rows(dates.createGroupValueIndex(1, Arrays.asList(year2020).iterator())));
        DateKey from = new DateKey();
        from.set(0, 2021);
        assertEquals(Arrays.asList(2), rows(dates.createGroupValueIndex(from, null)));
        // The first key is Ann's date. Its text is a Chinese-style date, and it sorts before the
        // 2021 key. The two non-null dates give a size of 2.
        DateKey first = (DateKey) dates.entrySet().iterator().next().getKey();
        assertEquals("2020年1月5日", first.toString(0));
        assertTrue(first.compareTo(from) < 0);
        assertEquals(2, dates.size());
    }

    @Test
    public void aMissingTableIsLoggedAndAnEmptyTableHasNoRows() throws Exception {
        start(false);
        // MISSING has no cube file and its log entry carries an error. The empty NOTHING table
        // logs no error, has 0 rows and 2 columns, and getGroupCount()[1] is 0.
        assertFalse(new File(env, "resources/cubes/h2/PUBLIC/MISSING/main.fcube").exists());
        assertTrue(errorOf("MISSING") != null);
        assertNull(errorOf("NOTHING"));
        BITableIndex nothing = table("NOTHING");
        assertEquals(0, nothing.getRowCount());
        assertEquals(2, nothing.getColumn().length);
        assertEquals(0, nothing.getGroupCount()[1]);
        assertTrue(CubeUtils.containsTableByOneTableGenerate(new BITableKey("h2", "PUBLIC", "NOTHING", null)));
    }
}
