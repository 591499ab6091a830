/*
 * Holds one table's incremental-update setting (connection, schema, table name, frequency and
 * hour) and a java.util.Timer that repeatedly asks the cube manager to generate the cube for this
 * table. The setting is read from and written to XML attributes or parsed from JSON. scheduleStart
 * must then be called to start the timer, and clear stops it.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 增量更新的数据表，按频率和时刻定时生成cube
 *
 */
public class BIIncrementalUpdateTable extends BIAbstractTableDefine implements
        XMLable, JSONParser {

	private static final long serialVersionUID = -4331468804621253859L;

	/*
     * 增量更新定时任务
     */
    private Timer timer;

    /**
     * Used by CubeUtils to compute both the first run date and the repeat period. Defaults to 7
     * when the XML lacks it.
     */
    private int frequency;

    /**
     * Defaults to 23 when the XML lacks it.
     */
    private int hour;

    public static final String XML_TAG = "BIIncrementalUpdateTable";

    @Override
    public void readXML(XMLableReader reader) {
        // Attributes are read only when the reader is positioned on them.
        if (reader.isAttr()) {
            this.setDbName(reader.getAttrAsString("dbName", null));
            this.setSchema(reader.getAttrAsString("schema", null));
            this.setTableName(reader.getAttrAsString("tableName", null));
            this.frequency = reader.getAttrAsInt("frequency", 7);
            this.hour = reader.getAttrAsInt("hour", 23);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("dbName", this.getDbName());
        writer.attr("schema", this.getSchema());
        writer.attr("tableName", this.getTableName());
        writer.attr("frequency", this.frequency);
        writer.attr("hour", this.hour);
        writer.end();
    }

    /**
     * 初始化一个增量更新的定时任务
     */
    public void scheduleStart() {
        // Cancelling first means a repeat call replaces the running timer instead of adding a
        // second one.
        this.clear();
        this.timer = new Timer();
        Date d = CubeUtils.createStartDate(hour, frequency);
        long p = CubeUtils.createScheduleTime(frequency);
        // Timer.schedule with a period is fixed-delay: each run is timed from when the previous
        // one actually ran. The Timer's thread is not a daemon, so it keeps running until clear
        // cancels it.
        this.timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    CubeManager.getCubeManager().generateCube(BIIncrementalUpdateTable.this);
                                }
                            }
                , d, p);
    }

    public void clear() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Only keys present in the JSON overwrite the current values; the rest keep what they had.
        if(jo.has("connection_name")){
            this.setDbName(jo.getString("connection_name"));
        }
        if(jo.has("table_name")){
            this.setTableName(jo.getString("table_name"));
        }
        if(jo.has("schema_name")){
            this.setSchema(jo.getString("schema_name"));
        }
        if(jo.has("frequency")){
            frequency = jo.getInt("frequency");
        }
        if(jo.has("hour")){
            this.hour = jo.getInt("hour");
        }
    }

    public int getHour() {
        return this.hour;
    }

    public int getfrequency() {
        return this.frequency;
    }

}
