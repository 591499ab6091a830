// Stand-in for the host's (obfuscated) block context that runs by an expand kind number (0 page, 1 write, 3 analysis view).
package com.fr.report.core.A.A;

import java.util.Map;

import com.fr.report.block.ResultBlock;
import com.fr.report.core.base.ReportContext;
import com.fr.report.report.ResultECReport;
import com.fr.stable.Actor;
import com.fr.stable.ReportActor;

public abstract class E extends ReportContext {

    public E(Map parameterMap) {
        super(parameterMap);
    }

    protected static int expandType(Actor actor) {
        String type = actor instanceof ReportActor ? ((ReportActor) actor).getType() : null;
        return "page".equals(type) ? 0 : "write".equals(type) ? 1 : 3;
    }

    public long execute4Expand(Actor actor) {
        return execute4Expand(expandType(actor));
    }

    public ResultBlock execute4Poly(Actor actor, long costTotal) {
        return execute4Poly(expandType(actor), costTotal);
    }

    protected ResultECReport execute4ECReport(Actor actor, long costTotal) {
        return execute4ECReport(expandType(actor), costTotal);
    }

    public long execute4Expand(int expandType) {
        return System.currentTimeMillis();
    }

    public ResultBlock execute4Poly(int expandType, long costTotal) {
        return null;
    }

    protected ResultECReport execute4ECReport(int expandType, long costTotal) {
        return null;
    }
}
