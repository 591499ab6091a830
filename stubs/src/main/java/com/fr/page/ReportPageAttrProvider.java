// Stand-in for the host's page settings of a sheet: the rows repeated at the head and foot of every page (-1 for none).
package com.fr.page;

public class ReportPageAttrProvider {

    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;

    public ReportPageAttrProvider(int headerFrom, int headerTo, int footerFrom, int footerTo) {
        this.repeatHeaderRowFrom = headerFrom;
        this.repeatHeaderRowTo = headerTo;
        this.repeatFooterRowFrom = footerFrom;
        this.repeatFooterRowTo = footerTo;
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }
}
