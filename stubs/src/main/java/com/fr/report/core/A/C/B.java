// Stand-in for the host's (obfuscated) chart block context: runs the chart block like the chart block executer.
package com.fr.report.core.A.C;

import java.util.Map;

import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.A.E;
import com.fr.report.core.executer.ChartBlockExecuter;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;

public class B extends E {

    protected PolyChartBlock tplBlock;
    private ChartBlockExecuter executer;

    public B(TemplateReport report, PolyChartBlock tplBlock, Map parameterMap, A context) {
        super(parameterMap);
        this.tplBlock = tplBlock;
        this.executer = new ChartBlockExecuter(report, tplBlock, parameterMap, (PolyExecuter) context);
    }

    public long execute4Expand(Actor actor) {
        return executer.execute4Expand(actor);
    }

    public ResultBlock execute4Poly(Actor actor, long beginTime) {
        ResultBlock block = executer.execute4Poly(actor, beginTime);
        release(beginTime);
        return block;
    }

    protected void release(long beginTime) {
        tplBlock = null;
        executer = null;
    }
}
