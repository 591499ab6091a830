package com.fr.bi.report.poly;

import com.fr.report.block.AnalyPolyBlock;

/**
 * 分析页面上一个组件算出的块
 */
public interface BIAnalyPolyBlock extends AnalyPolyBlock {
}
