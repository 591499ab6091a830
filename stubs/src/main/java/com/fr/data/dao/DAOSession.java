// Stand-in for the host's DAO session: keeps beans in JDBC tables through their ObjectTableMapper, with prepared statements.
package com.fr.data.dao;

import com.fr.data.impl.Connection;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DAOSession {

    private Connection database;
    private java.sql.Connection conn;
    private Set<String> createdTables = new HashSet<String>();

    private ObjectTableMapper[] tables = new ObjectTableMapper[0];

    public DAOSession(Connection database) {
        this.database = database;
    }

    /**
     * tables中的表在连上数据库时都建好, 其它表在第一次用到时建
     */
    public DAOSession(Connection database, ObjectTableMapper[] tables) {
        this.database = database;
        this.tables = tables;
    }

    /**
     * 新增一行, 主键取表中最大值加一, 写回bean并返回
     */
    public synchronized long save(ObjectTableMapper mapper, Object bean) throws Exception {
        prepare(mapper);
        FieldColumnMapper pk = mapper.getPrimaryKey();
        ResultSet rs = connection().createStatement().executeQuery(
                "SELECT MAX(" + pk.getColumnName() + ") FROM " + mapper.getTableName());
        long id = rs.next() ? Math.max(rs.getLong(1), 0) + 1 : 1;
        rs.getStatement().close();
        setField(bean, pk.getFieldName(), new Long(id));
        FieldColumnMapper[] fcs = mapper.getFieldColumnMappers();
        StringBuffer cols = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < fcs.length; i++) {
            cols.append(i == 0 ? "" : ", ").append(fcs[i].getColumnName());
            marks.append(i == 0 ? "?" : ", ?");
            values.add(getField(bean, fcs[i].getFieldName()));
        }
        execute("INSERT INTO " + mapper.getTableName() + " (" + cols + ") VALUES (" + marks + ")", values);
        return id;
    }

    /**
     * 按主键改写一行的其它列, 返回是否有这一行
     */
    public synchronized boolean update(ObjectTableMapper mapper, Object bean) throws Exception {
        prepare(mapper);
        FieldColumnMapper[] fcs = mapper.getFieldColumnMappers();
        StringBuffer sets = new StringBuffer();
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < fcs.length; i++) {
            if (!fcs[i].isPrimaryKey()) {
                sets.append(values.isEmpty() ? "" : ", ").append(fcs[i].getColumnName()).append(" = ?");
                values.add(getField(bean, fcs[i].getFieldName()));
            }
        }
        FieldColumnMapper pk = mapper.getPrimaryKey();
        values.add(getField(bean, pk.getFieldName()));
        return execute("UPDATE " + mapper.getTableName() + " SET " + sets + " WHERE " + pk.getColumnName() + " = ?", values) > 0;
    }

    /**
     * 有这一行就改写, 没有就新增
     */
    public synchronized void saveOrUpdate(ObjectTableMapper mapper, Object bean) throws Exception {
        if (!update(mapper, bean)) {
            save(mapper, bean);
        }
    }

    public synchronized Object load(ObjectTableMapper mapper, long id) throws Exception {
        List list = list(mapper, java.util.Collections.singletonMap(mapper.getPrimaryKey().getFieldName(), (Object) new Long(id)));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按字段值(都相等)查找, 按主键排序; 条件为null时取全部
     */
    public synchronized List list(ObjectTableMapper mapper, Map<String, ?> fieldValues) throws Exception {
        prepare(mapper);
        List<Object> values = new ArrayList<Object>();
        String sql = "SELECT * FROM " + mapper.getTableName() + where(mapper, fieldValues, values)
                + " ORDER BY " + mapper.getPrimaryKey().getColumnName();
        PreparedStatement ps = statement(sql, values);
        try {
            ResultSet rs = ps.executeQuery();
            List<Object> beans = new ArrayList<Object>();
            FieldColumnMapper[] fcs = mapper.getFieldColumnMappers();
            while (rs.next()) {
                Object bean = mapper.getBeanClass().newInstance();
                for (int i = 0; i < fcs.length; i++) {
                    setField(bean, fcs[i].getFieldName(), rs.getObject(fcs[i].getFieldName().toUpperCase()));
                }
                beans.add(bean);
            }
            return beans;
        } finally {
            ps.close();
        }
    }

    /**
     * 按字段值删除, 返回删除的行数
     */
    public synchronized int delete(ObjectTableMapper mapper, Map<String, ?> fieldValues) throws Exception {
        prepare(mapper);
        List<Object> values = new ArrayList<Object>();
        return execute("DELETE FROM " + mapper.getTableName() + where(mapper, fieldValues, values), values);
    }

    public synchronized boolean deleteByID(ObjectTableMapper mapper, long id) throws Exception {
        return delete(mapper, java.util.Collections.singletonMap(mapper.getPrimaryKey().getFieldName(), new Long(id))) > 0;
    }

    public synchronized void close() {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // 关闭失败时连接也不再用了
        }
        conn = null;
        createdTables.clear();
    }

    private String where(ObjectTableMapper mapper, Map<String, ?> fieldValues, List<Object> values) {
        if (fieldValues == null || fieldValues.isEmpty()) {
            return "";
        }
        StringBuffer sb = new StringBuffer(" WHERE ");
        for (Iterator<? extends Map.Entry<String, ?>> it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ?> entry = it.next();
            sb.append(mapper.getFieldColumnMapper(entry.getKey()).getColumnName());
            if (entry.getValue() == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                values.add(entry.getValue());
            }
            sb.append(it.hasNext() ? " AND " : "");
        }
        return sb.toString();
    }

    /**
     * 第一次用到某个表时按映射建表
     */
    private void prepare(ObjectTableMapper mapper) throws Exception {
        if (createdTables.contains(mapper.getTableName())) {
            return;
        }
        Statement st = connection().createStatement();
        try {
            for (String sql : mapper.createTableSQLs()) {
                st.execute(sql);
            }
        } finally {
            st.close();
        }
        createdTables.add(mapper.getTableName());
    }

    private java.sql.Connection connection() throws Exception {
        if (conn == null || conn.isClosed()) {
            conn = database.createConnection();
            conn.setAutoCommit(true);
            for (int i = 0; i < tables.length; i++) {
                prepare(tables[i]);
            }
        }
        return conn;
    }

    private PreparedStatement statement(String sql, List<Object> values) throws Exception {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            ps.setObject(i + 1, value instanceof Date && !(value instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((Date) value).getTime()) : value);
        }
        return ps;
    }

    private int execute(String sql, List<Object> values) throws Exception {
        PreparedStatement ps = statement(sql, values);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static Field field(Class cls, String name) throws NoSuchFieldException {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // 在父类里找
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Object getField(Object bean, String name) throws Exception {
        return field(bean.getClass(), name).get(bean);
    }

    /**
     * 按字段的类型转换列值
     */
    private static void setField(Object bean, String name, Object value) throws Exception {
        Field f = field(bean.getClass(), name);
        Class type = f.getType();
        if (value == null) {
            if (!type.isPrimitive()) {
                f.set(bean, null);
            }
        } else if (type == long.class || type == Long.class) {
            f.set(bean, new Long(((Number) value).longValue()));
        } else if (type == int.class || type == Integer.class) {
            f.set(bean, new Integer(((Number) value).intValue()));
        } else if (type == short.class || type == Short.class) {
            f.set(bean, new Short(((Number) value).shortValue()));
        } else if (type == byte.class || type == Byte.class) {
            f.set(bean, new Byte(((Number) value).byteValue()));
        } else if (type == double.class || type == Double.class) {
            f.set(bean, new Double(((Number) value).doubleValue()));
        } else if (type == boolean.class || type == Boolean.class) {
            f.set(bean, value instanceof Boolean ? value : Boolean.valueOf(((Number) value).intValue() != 0));
        } else if (type == String.class) {
            f.set(bean, value.toString());
        } else if (type == Date.class && value instanceof Date) {
            f.set(bean, new Date(((Date) value).getTime()));
        } else {
            f.set(bean, value);
        }
    }

    /**
     * 按主键改写一行的几列(字段名到新值), 返回是否有这一行
     */
    public synchronized boolean update(ObjectTableMapper mapper, long id, Map<String, ?> fieldValues) throws Exception {
        prepare(mapper);
        StringBuffer sets = new StringBuffer();
        List<Object> values = new ArrayList<Object>();
        for (Iterator<? extends Map.Entry<String, ?>> it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ?> entry = it.next();
            sets.append(values.isEmpty() ? "" : ", ").append(mapper.getFieldColumnMapper(entry.getKey()).getColumnName()).append(" = ?");
            values.add(entry.getValue());
        }
        values.add(new Long(id));
        return execute("UPDATE " + mapper.getTableName() + " SET " + sets + " WHERE " + mapper.getPrimaryKey().getColumnName() + " = ?", values) > 0;
    }

    /**
     * 按bean的类找建表时给的映射; 没有这一行时返回null, 没有这个类的映射时抛出异常
     */
    public synchronized Object load(Class beanClass, long id) throws Exception {
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].getBeanClass() == beanClass) {
                return load(tables[i], id);
            }
        }
        throw new IllegalArgumentException("no table for " + beanClass.getName());
    }
}
