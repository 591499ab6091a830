/*
 * Holds a set of user-defined string groups, each a name plus a list of member values, read from
 * JSON. createGroupedMap folds a column's value-to-index map into one entry per group name, and
 * sends unmatched values to a "其他" bucket. createFilterValueSet goes the other way: it turns a
 * group name back into the raw values it covers. Both build per-group lookup sets through
 * createConfigGroupMap, and neither may be called before parseJSON has filled groups. hashCode,
 * equals and clone all cover both the group list and the type.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringGroup implements Group {

    /**
     * One named group: a display name and the raw string values that belong to it.
     */
    private static class GroupInfo implements JSONParser, Cloneable{

        private String groupName;

        private String[] groupValue;

        /**
         * Each key is optional, so a missing key leaves that field as it was; group_details
         * replaces the whole value array.
         */
        @Override
        public void parseJSON(JSONObject jo) throws Exception {
            if (jo.has("group_name")) {
                this.groupName = jo.getString("group_name");
            }
            if (jo.has("group_details")) {
                JSONArray groupDetails = jo.getJSONArray("group_details");
                int size = groupDetails.length();
                groupValue = new String[size];
                for (int i = 0; i < size; i++) {
                    groupValue[i] = groupDetails.getString(i);
                }
            }
        }

        /**
         * Builds a HashSet of the member values so that callers can test membership in constant
         * time; duplicate values collapse into one entry.
         */
        public Set createValueSet() {
            Set set = new HashSet();
            int i = groupValue.length;
            while (i-- > 0) {
                set.add(groupValue[i]);
            }
            return set;
        }

        /**
         * Hashes the name and the value array together, so equal GroupInfo objects have equal
         * hashes as equals requires.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
            result = prime * result + CubeUtils.hashCode(groupValue);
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
            GroupInfo other = (GroupInfo) obj;
            if (groupName == null) {
                if (other.groupName != null)
                    return false;
            } else if (!groupName.equals(other.groupName))
                return false;
            // Arrays.equals compares values in order, so two groups with the same members listed
            // in a different order are not equal.
            if (!Arrays.equals(groupValue, other.groupValue))
                return false;
            return true;
        }

        /**
         * The value array is copied into a new array, so changing the clone's array leaves the
         * original untouched; the strings themselves are shared.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            GroupInfo gi = (GroupInfo) super.clone();
            gi.groupName = this.groupName;
            if(this.groupValue!=null){
                gi.groupValue = new String[groupValue.length];
                System.arraycopy(this.groupValue, 0, gi.groupValue, 0, groupValue.length);
            }

            return gi;
        }
    }

    /**
     * Read only by parseJSON, hashCode, equals and clone in this class; it does not affect the
     * grouping itself.
     */
    private int type;
    private GroupInfo[] groups;

    @Override
    public boolean isNullGroup() {
        return groups == null || groups.length == 0;
    }

    /**
     * With no groups the input map is returned unchanged. Otherwise every source entry is folded
     * into a new map sorted by ascending string. For groups A={x,y} and B={y} and source keys x, y
     * and z, the result holds A = index(x) OR index(y), B = index(y), and 其他 = index(z).
     */
    public CubeCollectionGetter createGroupedMap(CubeCollectionGetter map) {
        if (isNullGroup()) {
            return map;
        }
        CubeTreeMap resultMap = new CubeTreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        // The lookup sets are built once per call and indexed in parallel with groups.
        Set[] sets = createConfigGroupMap();
        Iterator iterator = map.entrySet().iterator();
        int length = groups.length;
        while (iterator.hasNext()) {
            boolean flag = false;
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
            // There is no break here, so a value listed in several groups adds its index to each
            // of them.
            for (int i = 0; i < length; i++) {
                if (sets[i].contains(key)) {
                    flag = true;
                    String groupName = groups[i].groupName;
                    GroupValueIndex theGvi = (GroupValueIndex) resultMap.get(groupName);
                    // A null index is stored only when the group has no entry yet, so it never
                    // overwrites an index that was already merged.
                    if (gvi == null) {
                        if (theGvi == null) {
                            resultMap.put(groupName, gvi);
                        }
                    } else {
                        resultMap.put(groupName, gvi.OR(theGvi));
                    }
                }
            }
            // A value that no group claims goes to "其他"; a null index for such a value is dropped.
            if (flag == false) {
                GroupValueIndex theGvi = (GroupValueIndex) resultMap.get("其他");
                if (gvi != null) {
                    resultMap.put("其他", gvi.OR(theGvi));
                }
            }

        }
        return resultMap;
    }

    /**
     * Entry i is the value set of groups[i], so callers can use the same index into both arrays.
     */
    private Set[] createConfigGroupMap() {
        int length = groups.length;
        Set[] sets = new Set[length];
        for (int i = 0; i < length; i++) {
            sets[i] = groups[i].createValueSet();
        }
        return sets;
    }

    /**
     * Both keys are optional; details replaces the group array with new GroupInfo objects, each
     * parsed in order.
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("type")) {
            this.type = jo.getInt("type");
        }
        if (jo.has("details")) {
            JSONArray group = jo.getJSONArray("details");
            int length = group.length();
            this.groups = new GroupInfo[length];
            for (int i = 0; i < length; i++) {
                groups[i] = new GroupInfo();
                groups[i].parseJSON(group.getJSONObject(i));
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + CubeUtils.hashCode(this.groups);
        result = prime * result + type;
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
        StringGroup other = (StringGroup) obj;
        if (!Arrays.equals(groups, other.groups))
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    /**
     * For a configured group name, returns that group's own values. Any other name is treated as
     * the leftover bucket: the column's full grouped map is loaded and every key that no group
     * claims is returned. With groups A={x} and column values x, y and z, "A" gives {x} and "其他"
     * gives {y, z}.
     */
    public Set createFilterValueSet(String group, StringColumnKey key) {
        int length = groups.length;
        for (int i = 0; i < length; i++) {
            if (ComparatorUtils.equals(group, groups[i].groupName)) {
                return groups[i].createValueSet();
            }
        }
        // The key is only used here, for the fallback case, to load every distinct value of the
        // column from the cube.
        CubeCollectionGetter getter = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(key, key.createKey());
        Set set = new HashSet();
        Iterator it = getter.entrySet().iterator();
        Set[] sets = createConfigGroupMap();
        int size = length;
        while (it.hasNext()) {
            Object obj = ((Map.Entry) it.next()).getKey();
            boolean flag = false;
            for (int i = 0; i < size; i++) {
                if (sets[i].contains(obj)) {
                    flag = true;
                    break;
                }
            }
            if (flag == true){
                continue;
            }
            set.add(obj);
        }
        return set;
    }

    /**
     * Makes a deep copy: each GroupInfo is cloned so that the copy and the original share no group
     * arrays. If cloning fails, this same instance is returned instead.
     */
    @Override
    public Object clone() {
        try {
            StringGroup group = (StringGroup) super.clone();
            group.type = this.type;
            if(this.groups!=null){
                group.groups = new GroupInfo[groups.length];
                for(int i = 0,len=groups.length; i < len; i++){
                    group.groups[i] = (GroupInfo)groups[i].clone();
                }
            }

            return group;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

}
