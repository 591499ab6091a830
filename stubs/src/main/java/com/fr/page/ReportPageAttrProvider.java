// Stand-in for the host's page settings of a sheet: the rows repeated at the head and foot of every page (-1 for none).
package com.fr.page;

public interface ReportPageAttrProvider {

    int getRepeatHeaderRowFrom();

    int getRepeatHeaderRowTo();

    int getRepeatFooterRowFrom();

    int getRepeatFooterRowTo();
}
