package com.fr.bi.report.data.target.cal;

import com.fr.bi.report.data.target.BISumaryTarget;

import java.util.List;

/**
 * 由其他指标算出的指标
 */
public abstract class BICalculateTarget extends BISumaryTarget {

    /**
     * 用到的指标
     */
    public abstract List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] originalTarget);
}
