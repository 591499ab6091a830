/*
 * A leaf box element read from XML. It records its row and column index, an expand direction and
 * an array of indexed son box elements, and offers setters for the inherited up/left lead, parent
 * and son links. readXML handles one child tag per call: BEA fills the son array and ED sets the
 * direction. LSB, USB, LPB and UPB register this element with SynchronizedBoxRelation under a
 * ColumnRow built from the col and row attributes.
 */
package com.fr.report.core.box;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

/**
 * 叶粒小格.
 *
 * 
 */
public class LeafBoxElement extends BoxElementLinks {
    private int columnIndex;

    private int rowIndex;

    /**
     * Stays 2 until an ED element supplies another value.
     */
    private int expandDirection = 2;

    /**
     * Null until a BEA element is read.
     */
    private AbstractBoxElement[] sonBoxElements;

    public LeafBoxElement(int rowIndex, int columnIndex) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    protected int getExpandDirection() {
        return this.expandDirection;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    public AbstractBoxElement[] getSonBoxElement() {
        return this.sonBoxElements;
    }

    public void setUpLeadBEB(BoxElementLinks upLeadBEB) {
        this.upLeadBEB = upLeadBEB;
    }

    public void setLeftLeadBEB(BoxElementLinks leftLeadBEB) {
        this.leftLeadBEB = leftLeadBEB;
    }

    public void setLeftParBEB(BoxElementLinks leftParBEB) {
        this.leftParBEB = leftParBEB;
    }

    public void setUpParBEB(BoxElementLinks upParBEB) {
        this.upParBEB = upParBEB;
    }

    public void setSonBEBs(BoxElementLinks[] sonBEBs) {
        this.sonBEBs = sonBEBs;
    }

    /**
     * xml读取结点.
     *
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BEA".equals(tagName)) {
                // The array is sized from the len attribute, or 0 when it is missing, before any
                // BE child is read. len must therefore be at least the number of BE children, or
                // storing one runs past the end of the array.
                this.sonBoxElements = new AbstractBoxElement[reader.getAttrAsInt("len",
                                                                                   0)];
                reader.readXMLObject(new XMLReadable() {
                    // Position for the next BE child. It advances only on BE tags, so other
                    // children leave no gaps.
                    private int index = 0;

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("BE".equals(tagName)) {
                                // Each son is given its position and this leaf as its owner, then
                                // reads its own XML content.
                                IndexedBoxElement iBE = new IndexedBoxElement(this.index,
                                    LeafBoxElement.this);
                                reader.readXMLObject(iBE);
                                LeafBoxElement.this.sonBoxElements[this.index] = iBE;
                                this.index++;
                            }
                        }
                    }

                });
            } else if ("ED".equals(tagName)) {
                // Integer.parseInt throws NumberFormatException if the element text is not an
                // integer.
                this.expandDirection = Integer.parseInt(reader.getElementValue());
            } else if ("LSB".equals(tagName)) { //左边同属块
                // Missing col or row attributes default to 0, here and in the three branches
                // below.
                ColumnRow cr = ColumnRow.valueOf(reader.getAttrAsInt("col", 0),
                                                 reader.getAttrAsInt("row", 0));
                SynchronizedBoxRelation.putLSB(cr, this);
            } else if ("USB".equals(tagName)) {
                //上面从属块
                ColumnRow cr = ColumnRow.valueOf(reader.getAttrAsInt("col", 0),
                                                 reader.getAttrAsInt("row", 0));
                SynchronizedBoxRelation.putUSB(cr, this);
            } else if ("LPB".equals(tagName)) {
                //左边包含父块
                ColumnRow cr = ColumnRow.valueOf(reader.getAttrAsInt("col", 0),
                                                 reader.getAttrAsInt("row", 0));
                SynchronizedBoxRelation.putLPB(cr, this);
            } else if ("UPB".equals(tagName)) {
                //上面包含父块
                ColumnRow cr = ColumnRow.valueOf(reader.getAttrAsInt("col", 0),
                                                 reader.getAttrAsInt("row", 0));
                SynchronizedBoxRelation.putUPB(cr, this);
            }
        }
    }
}
