/*
 * Keeps rows whose date falls in the range, using the inherited index unchanged; type code 0.
 */
package com.fr.bi.report.data.filter.value.date;

public class DateInRangeFilterValue extends DateRangeFilterValue {

    public DateInRangeFilterValue() {
        super();
    }

    @Override
    public int getType() {
        return 0;
    }

}
