/*
 * Base class for per-user toast messages tied to a task instance: subclasses supply getType, and
 * the protected column list lets each of them map the same fields. This class holds the shared
 * fields and builds the JSON sent to the client.
 */
package com.fr.web.platform;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.sql.Types;

/**
 * 给某个用户的系统提示框: 标题, 内容, 是否已提醒过; 各类提示框各存一张表, 列相同
 */
public abstract class SystemToast implements Serializable {

    /**
     * One column per field below, under the same names; toasted is not nullable, so every row
     * records whether it was shown.
     */
    protected static FieldColumnMapper[] columnMappers = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper("taskImplId", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("title", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("detail", Types.VARCHAR, new ColumnSize(1024), true),
            new CommonFieldColumnMapper("toasted", Types.BOOLEAN, new ColumnSize(1), false)
    };

    /**
     * Ids start at -1 until set; toasted starts false, so a new toast counts as not yet shown.
     */
    private long id = -1;
    private long taskImplId = -1;
    private long userId = -1;
    private String title;
    private String detail;
    private boolean toasted = false;

    public SystemToast() {
    }

    public SystemToast(long taskImplId, long userId, String title, String detail) {
        this.taskImplId = taskImplId;
        this.userId = userId;
        this.title = title;
        this.detail = detail;
    }

    public SystemToast(long taskImplId, long userId) {
        // Leaves title and detail null; both columns allow that.
        this(taskImplId, userId, null, null);
    }

    public long getId() {
        return id;
    }

    public long getTaskImplId() {
        return taskImplId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * 提示框的类型, 检索和标记时按它找到对应的表
     */
    public abstract String getType();

    /**
     * Includes getType() so a toast can be found again by id plus type; userId is left out of the
     * JSON.
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("type", getType());
        jo.put("taskImplId", taskImplId);
        jo.put("title", title);
        jo.put("detail", detail);
        jo.put("toasted", toasted);
        return jo;
    }
}
