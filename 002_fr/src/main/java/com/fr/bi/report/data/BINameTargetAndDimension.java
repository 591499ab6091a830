/*
 * Common contract for anything a report looks up by name, whether measure or dimension.
 */
package com.fr.bi.report.data;

/**
 * 有名字的指标或维度,按名字查找
 */
public interface BINameTargetAndDimension {

    public String getName();
}
