/*
 * Holds named numeric intervals parsed from JSON, each a GroupInfo with two bounds and two closed
 * flags; the number filters also build GroupInfo directly through createGroupInfo and test values
 * with contains. NumberGroup parses its details array into fresh GroupInfo objects, looks one up
 * by name, and bases equality, hashing and cloning on that array.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.data.BIConstant;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

import java.io.Serializable;

/**
 * 数值分组:若干命名的区间
 */
public class NumberGroup implements Group {

    /**
     * 一个区间 [min, max],两端是否闭合
     */
    public static class GroupInfo implements JSONParser, Serializable {

        private static final long serialVersionUID = -6424870213591262463L;
        private String name;
        /**
         * Bounds and flags default to the closed, unbounded interval, which parseJSON keeps for
         * any key the JSON leaves out.
         */
        private double min = Double.NEGATIVE_INFINITY;
        private double max = Double.POSITIVE_INFINITY;
        private boolean closeMin = true;
        private boolean closeMax = true;

        public static GroupInfo createGroupInfo(double min, boolean closeMin, double max, boolean closeMax) {
            GroupInfo info = new GroupInfo();
            info.min = min;
            info.closeMin = closeMin;
            info.max = max;
            info.closeMax = closeMax;
            // Java prints the bounds as doubles, so min 1 closed and max 5 open gives "[1.0", then
            // BIConstant.GROUP.SEPARATOR, then "5.0)"; infinite bounds print as Infinity or
            // -Infinity.
            info.name = (closeMin ? "[" : "(") + min + BIConstant.GROUP.SEPARATOR + max + (closeMax ? "]" : ")");
            return info;
        }

        public static GroupInfo createOneValueGroup(Number value) {
            return createGroupInfo(value.doubleValue(), true, value.doubleValue(), true);
        }

        public void parseJSON(JSONObject jo) throws Exception {
            if (jo.has("start")) {
                min = jo.getDouble("start");
            }
            if (jo.has("end")) {
                max = jo.getDouble("end");
            }
            if (jo.has("isClosedOnSmallSide")) {
                closeMin = jo.getBoolean("isClosedOnSmallSide");
            }
            if (jo.has("isClosedOnBigSide")) {
                closeMax = jo.getBoolean("isClosedOnBigSide");
            }
            // An explicit group_name wins; otherwise the name is built from the final bounds the
            // same way createGroupInfo builds it.
            name = jo.has("group_name") ? jo.getString("group_name") : createGroupInfo(min, closeMin, max, closeMax).name;
        }

        /**
         * For [0, 10) the value 0 passes and 10 fails; NaN fails every comparison, so no interval
         * contains it.
         */
        public boolean contains(double v) {
            return (closeMin ? v >= min : v > min) && (closeMax ? v <= max : v < max);
        }

        public String getName() {
            return name;
        }

        public double getMin() {
            return min;
        }

        public boolean getCloseMin() {
            return closeMin;
        }

        public double getMax() {
            return max;
        }

        public boolean getCloseMax() {
            return closeMax;
        }

        public int hashCode() {
            // Both the hash and equals take the name into account, so equal bounds with different
            // names are different groups.
            long h = Double.doubleToLongBits(min) * 31 + Double.doubleToLongBits(max);
            return (int) (h ^ (h >>> 32)) * 31 + (closeMin ? 2 : 0) + (closeMax ? 1 : 0) + (name == null ? 0 : name.hashCode());
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof GroupInfo)) {
                return false;
            }
            GroupInfo o = (GroupInfo) obj;
            return min == o.min && max == o.max && closeMin == o.closeMin && closeMax == o.closeMax
                    && (name == null ? o.name == null : name.equals(o.name));
        }
    }

    private GroupInfo[] groups = new GroupInfo[0];

    /**
     * True until a details array with at least one entry is parsed.
     */
    public boolean isNullGroup() {
        return groups.length == 0;
    }

    /**
     * details: [{group_name, start, end, isClosedOnSmallSide, isClosedOnBigSide}]
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("details")) {
            JSONArray ja = jo.getJSONArray("details");
            // Each entry gets a new GroupInfo, so keys missing from it fall back to the defaults
            // rather than to the previous entry's values.
            groups = new GroupInfo[ja.length()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = new GroupInfo();
                groups[i].parseJSON(ja.getJSONObject(i));
            }
        }
    }

    public GroupInfo[] getGroups() {
        return groups;
    }

    /**
     * Returns the first group with that name, skipping unnamed ones; null when none matches.
     */
    public GroupInfo getGroupInfo(String name) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].getName() != null && groups[i].getName().equals(name)) {
                return groups[i];
            }
        }
        return null;
    }

    public Object clone() {
        try {
            NumberGroup g = (NumberGroup) super.clone();
            // Only the array is copied: the clone can replace entries without touching the
            // original, but both share the same GroupInfo objects.
            g.groups = groups.clone();
            return g;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(groups);
    }

    public boolean equals(Object obj) {
        return obj instanceof NumberGroup && java.util.Arrays.equals(groups, ((NumberGroup) obj).groups);
    }
}
