/*
 * Base class for engine executors that stores a summary widget's shared inputs as protected
 * fields, set once by the constructor. Subclasses build createCellElement on top of these fields.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;

/**
 * 汇总表的公共部分:所有维度,所有指标,用到的指标,页,绑定,会话
 */
public abstract class BIBaseExecutor implements BIEngineExecutor {

    protected BIDimension[] allDimensions;
    protected BISumaryTarget[] allSumTarget;
    /**
     * This is kept apart from allSumTarget. CrossGroupExecutor builds its cells from this array
     * and passes the same array for both.
     */
    protected BISumaryTarget[] usedSumTarget;
    /**
     * CrossGroupExecutor always passes -1 here.
     */
    protected int page;
    protected BITargetBind bind;
    protected String sessionID;

    public BIBaseExecutor(BIDimension[] allDimensions, BISumaryTarget[] allSumTarget, BISumaryTarget[] usedSumTarget, int page, BITargetBind bind, String sessionID) {
        this.allDimensions = allDimensions;
        this.allSumTarget = allSumTarget;
        this.usedSumTarget = usedSumTarget;
        this.page = page;
        this.bind = bind;
        this.sessionID = sessionID;
    }
}
