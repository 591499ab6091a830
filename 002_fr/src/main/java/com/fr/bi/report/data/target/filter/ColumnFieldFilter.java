/*
 * Base for filters bound to one column: it holds the column key, derives it from JSON, and bases
 * equality and hashing on it so subclasses can add their own filter value on top.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

public abstract class ColumnFieldFilter implements TargetFilter {
    protected ColumnKey ck;

    public ColumnFieldFilter() {
    }

    public ColumnFieldFilter(ColumnKey ck) {
        this.ck = ck;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ck == null) ? 0 : ck.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes keeps a DateFilter and a NumberFilter on the same column from
        // being equal.
        if (getClass() != obj.getClass())
            return false;
        ColumnFieldFilter other = (ColumnFieldFilter) obj;
        if (ck == null) {
            if (other.ck != null)
                return false;
        } else if (!ck.equals(other.ck))
            return false;
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // Without "statistics_element" the column key is left as it was, which is null after the
        // no-argument constructor.
        if (jo.has("statistics_element")) {
            BIDataColumn bi = new BIDataColumn();
            bi.parseJSON(jo.getJSONObject("statistics_element"));
            this.ck = bi.createColumnKey();
        }
    }
}
