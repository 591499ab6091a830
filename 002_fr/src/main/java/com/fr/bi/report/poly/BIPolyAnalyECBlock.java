/*
 * Marks a ResultECBlock as a BIAnalyPolyBlock; its constructor passes null to the parent.
 */
package com.fr.bi.report.poly;

import com.fr.report.poly.ResultECBlock;

/**
 * 分析页面上一个组件块的结果
 */
public class BIPolyAnalyECBlock extends ResultECBlock implements BIAnalyPolyBlock {

    public BIPolyAnalyECBlock() {
        super(null);
    }
}
