/*
 * Adds a display style to a named measure, on top of its name lookup.
 */
package com.fr.bi.report.data;

import com.fr.bi.report.data.target.style.TargetStyle;

/**
 * 带显示样式的指标
 */
public interface BIStyleTarget extends BINameTargetAndDimension {

    public TargetStyle getStyle();
}
