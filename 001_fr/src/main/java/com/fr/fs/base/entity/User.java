/*
 * Describes a platform user and how it is stored. A static mapper ties each field to a column of
 * the FR_T_USER table. Two builders turn the user into JSON for display and editing. The edit JSON
 * is built on top of the read-only one, so both share the username and realname keys, and neither
 * ever carries the password.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 平台用户, 存在FR_T_USER表中
 */
public class User {

    /**
     * Binds fields to columns by name. id is the BIGINT primary key, and username is the only text
     * column given false as its last argument. The username column alone is passed as the key
     * group.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class,
            new Table("FR_T_USER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(50), true),
                    new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(50), true),
                    new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(100), true),
                    new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(50), true)
            },
            new String[][]{{"username"}},
            null);

    /**
     * Starts at -1 for a user made with the no-argument constructor; the four-argument constructor
     * overwrites it.
     */
    private long id = -1;
    private String username;
    private String password;
    private String realname;
    private String email;
    private String mobile;

    public User() {
    }

    /**
     * Leaves email and mobile at null, so createEditInfoJSONConfig hands null to put for both
     * keys.
     */
    public User(long id, String username, String password, String realname) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.realname = realname;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRealname() {
        return realname;
    }

    /**
     * 不可编辑的信息: 用户名和真实姓名
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("username", username);
        jo.put("realname", realname);
        return jo;
    }

    /**
     * 编辑用户时用的信息, 不含密码
     */
    public JSONObject createEditInfoJSONConfig() throws JSONException {
        // Starts from the uneditable keys and adds id, email and mobile, so any change to the
        // uneditable set also changes this output.
        JSONObject jo = createUnEditInfoJSONConfig();
        jo.put("id", id);
        jo.put("email", email);
        jo.put("mobile", mobile);
        return jo;
    }

    public String getEmail() {
        return email;
    }
}
