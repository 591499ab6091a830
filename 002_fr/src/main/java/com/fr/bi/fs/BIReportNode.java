/*
 * Stored record of one saved report: id, owner, name, last modify time and design JSON.
 * TABLE_MAPPER binds these fields to table columns with id as the primary key. createJSONConfig
 * turns a record into the entry that the designer's report list shows.
 */
package com.fr.bi.fs;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * 保存的分析报表:名字,所属用户,修改时间
 */
public class BIReportNode {

    private long id;
    private long userId;
    private String reportName;
    private Date lastModifyTime;

    /**
     * This constructor leaves config null, and createJSONConfig then emits an empty object for it.
     */
    public BIReportNode(long id, long userId, String reportName, Date lastModifyTime) {
        this.id = id;
        this.userId = userId;
        this.reportName = reportName;
        this.lastModifyTime = lastModifyTime;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getReportName() {
        return reportName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * 保存在平台库中, 每个用户的分析报表各一行, 带着设计的JSON
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BIReportNode.class, new Table("FR_T_BIREPORTNODE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("reportName", Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("config", Types.VARCHAR, new ColumnSize(1000000), true),
                    new CommonFieldColumnMapper("lastModifyTime", Types.TIMESTAMP, new ColumnSize(10), true)
            }, null, new String[][]{{"userId"}});

    /**
     * Declared after TABLE_MAPPER but still named in it as the config column; only the
     * five-argument constructor fills it.
     */
    private String config;

    public BIReportNode() {
    }

    public BIReportNode(long id, long userId, String reportName, String config, Date lastModifyTime) {
        this(id, userId, reportName, lastModifyTime);
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    /**
     * 设计界面的报表列表用: id, 名字, 修改时间, 以及重新打开用的设计
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("reportName", reportName);
        // A missing time becomes 0, so the JSON always carries a number.
        jo.put("lastModifyTime", lastModifyTime == null ? 0 : lastModifyTime.getTime());
        // The stored config is parsed back into an object so the client gets nested JSON rather
        // than a string. A null config becomes an empty object, and a non-JSON string throws
        // JSONException.
        jo.put("config", config == null ? new JSONObject() : new JSONObject(config));
        return jo;
    }
}
