/*
 * Describes one field of a business-package table (its name, type code and whether it takes part
 * in analysis) and stores it as a single XML element whose attributes readXML and writeXML map one
 * to one.
 */
package com.fr.bi.aconfig;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 业务包表的一个字段:字段名,类型(BIConstant.COLUMN),是否参与分析
 */
public class BIBusiField implements XMLable {

	private static final long serialVersionUID = -6749136453093520447L;
	public static final String XML_TAG = "BIBusiField";
	private String fieldName;
	private int fieldType;
	private boolean usable = true;

	public BIBusiField() {
	}

	public BIBusiField(String fieldName, int fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getFieldType() {
		return fieldType;
	}

	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			fieldName = reader.getAttrAsString("name", null);
			fieldType = reader.getAttrAsInt("type", 0);
			// Only the exact text "false" turns the field off. A missing attribute or any other
			// value, such as "False", leaves it usable, and writeXML emits String.valueOf so the
			// two round-trip.
			usable = !"false".equals(reader.getAttrAsString("usable", "true"));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", fieldName).attr("type", fieldType).attr("usable", String.valueOf(usable)).end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
