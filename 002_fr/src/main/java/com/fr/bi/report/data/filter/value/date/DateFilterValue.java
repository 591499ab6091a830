/*
 * Marker type for filter conditions on date columns; it adds no members.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.report.data.filter.value.FilterValue;

public interface DateFilterValue extends FilterValue {

}
