/*
 * A child box placed by index inside a leaf block, which reads its template cell position from the
 * col and row attributes of a BE tag.
 */
package com.fr.report.core.box;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 叶子块里按序号放的子盒子, 从模板的BE标签读出它所在的格子(属性col, row).
 */
public class IndexedBoxElement extends AbstractBoxElement implements XMLReadable {

    private int index;
    private LeafBoxElement owner;
    private ColumnRow columnRow;

    public IndexedBoxElement(int index, LeafBoxElement owner) {
        this.index = index;
        this.owner = owner;
    }

    public int getIndex() {
        return index;
    }

    public ColumnRow getColumnRow() {
        return columnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing col or row attribute falls back to 0. Until readXML sees attributes,
            // columnRow stays null, so getColumnRow can return null.
            columnRow = ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0));
        }
    }
}
