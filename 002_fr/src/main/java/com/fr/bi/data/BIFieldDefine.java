/*
 * Extends a table's identity with one field's name, so a field also answers as its table.
 */
package com.fr.bi.data;

/**
 * 表中的一个字段
 */
public interface BIFieldDefine extends BITableDefine {

	public String getFieldName();
}
