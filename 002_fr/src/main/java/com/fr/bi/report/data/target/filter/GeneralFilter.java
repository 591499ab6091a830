/*
 * Base for filter groups that hold child filters, and home of parseFilter, which turns one JSON
 * condition into the matching TargetFilter. parseJSON calls parseFilter for each entry of
 * "condition", so nested groups are parsed recursively to any depth. Equality and hashing compare
 * the child arrays element by element.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Arrays;

public abstract class GeneralFilter implements TargetFilter{
    protected TargetFilter[] childs;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(childs);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeneralFilter other = (GeneralFilter) obj;
        if (!Arrays.equals(childs, other.childs))
            return false;
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("condition")) {
            JSONArray ja = jo.getJSONArray("condition");
            // A condition that parseFilter does not recognise leaves a null slot in childs.
            this.childs = new TargetFilter[ja.length()];
            for (int i = 0, len = this.childs.length; i < len; i++) {
                this.childs[i] = this.parseFilter(ja.getJSONObject(i), userId);
            }
        }
    }

    /**
     * Key precedence: "andor" wins over "expression", which wins over "field_type". Any "andor"
     * value other than "and" gives an OR group. field_type 0, 1 and 3 select number, string and
     * date filters; any other value, or no key at all, returns null without parsing.
     */
    public static TargetFilter parseFilter(JSONObject jo, long userId) throws Exception {
        TargetFilter filter = null;
        if (jo.has("andor")) {
            if (ComparatorUtils.equals(jo.getString("andor"), GeneralANDFilter.getAndOr())) {
                filter = new GeneralANDFilter();
            } else {
                filter = new GeneralORFilter();
            }
        } else if (jo.has("expression")) {
            filter = new FormulaFilter();
        } else {
            if (jo.has("field_type")) {
                switch (jo.getInt("field_type")) {
                    case 0: {
                        filter = new NumberFilter();
                        break;
                    }
                    case 1: {
                        filter = new StringFilter();
                        break;
                    }
                    case 3: {
                        filter = new DateFilter();
                        break;
                    }
                }
            }
        }
        // Each filter is constructed empty and only then filled from the same JSON object.
        if (filter != null) {
            filter.parseJSON(jo, userId);
        }
        return filter;
    }
}
