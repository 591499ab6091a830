/*
 * Collects result blocks in order and renders them together as one HTML div; name, attributes and
 * bounds are plain settable properties.
 */
package com.fr.bi.report.poly;

import com.fr.report.block.AnalyPolyBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 几个组件的结果块拼成的块
 */
public class BIPolyGEModelResBlock implements AnalyPolyBlock {

    private List<BIAnalyPolyBlock> resBlocks = new ArrayList<BIAnalyPolyBlock>();
    /**
     * Name, attributes and bounds stay null until their setters run.
     */
    private Map blockAttr;
    private String blockName;
    private Rectangle bounds;

    public void addResBlock(BIAnalyPolyBlock block) {
        resBlocks.add(block);
    }

    public int getResBlockCount() {
        return resBlocks.size();
    }

    public BIAnalyPolyBlock getResBlock(int index) {
        // An index outside 0 to getResBlockCount() - 1 throws IndexOutOfBoundsException from the
        // list.
        return resBlocks.get(index);
    }

    public boolean isCells() {
        return false;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public Map getBlockAttr() {
        return blockAttr;
    }

    public void setBlockAttr(Map blockAttr) {
        this.blockAttr = blockAttr;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * 各结果块依次放在一个div里
     */
    public Tag getTag(HTMLWriter writer, HTMLWriter.CellTagWriter cellWriter, int reportIndex, Repository repository) {
        // Each child's tag is appended in insertion order inside a div with class bi-model, with
        // the same writer arguments passed through.
        Tag div = new Tag("div").cls("bi-model");
        for (int i = 0; i < resBlocks.size(); i++) {
            div.sub(resBlocks.get(i).getTag(writer, cellWriter, reportIndex, repository));
        }
        return div;
    }
}
