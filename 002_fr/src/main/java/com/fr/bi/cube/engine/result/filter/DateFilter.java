/*
 * Base for date filters that keep a set of integer group values for one date grouping, with the
 * grouping chosen by the subclass through getGroup. parseJSON fills the set from a JSON array. AND
 * intersects the sets of two date filters into a new instance of the same subclass.
 * createNewColumnKey stamps the subclass's group onto a date column key, and createTargetFilter
 * turns the subclass's DateKey set into a report-level DateFilter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract  class DateFilter   implements NodeFilter  {
    /**
     * Null until setFilterSet or parseJSON runs. A null or an empty set both mean no restriction,
     * through size and isAllShow.
     */
    protected Set<Integer>  set;

    public void setFilterSet(Set set){
        this.set = set;
    }
    @Override
    public int size() {
        return this.set==null?0:set.size();
    }

    @Override
    public ColumnKey createNewColumnKey(ColumnKey key){
        // The key passed in is changed in place and returned, so the caller's DateColumnKey now
        // carries this filter's group.
        if(key instanceof  DateColumnKey) {
            ((DateColumnKey) key).setGroup(getGroup());
        }
        return key;
    }

    @Override
    public NodeFilter AND(NodeFilter targetFilter) {
        if(targetFilter instanceof  DateFilter){
            DateFilter thatFilter = (DateFilter)targetFilter;
            try {
                // The copy is created by reflection from the runtime class name, so each subclass
                // needs an accessible no-argument constructor. If that fails, or the argument is
                // not a DateFilter, the argument itself is returned.
                DateFilter df = (DateFilter)Class.forName(DateFilter.this.getClass().getName()).newInstance();
                df.set = CubeUtils.andSet(this.set,thatFilter.set);
                return df;
            } catch (Exception e) {
            }
        }
        return targetFilter;
    }

    public void parseJSON (JSONObject jo) throws Exception {
        // The set is replaced even when "value" is absent, which leaves an empty set that
        // isAllShow treats as no restriction. Entries whose string form is empty are skipped, and
        // the rest are read with getInt.
        set = new HashSet<Integer>();
        if (jo.has("value")){
            JSONArray ja = jo.getJSONArray("value");
            int l = ja.length();
            for (int i = 0 ; i<l;i++) {
                if (!StringUtils.isEmpty(ja.get(i).toString()))
                    set.add(new Integer(ja.getInt(i)));
            }
        }
    }

    protected abstract int getGroup();

    @Override
    public boolean isAllShow() {
        return size()==0;
    }
    public abstract Set<DateKey> getDateKeyFilterSet();

    public Iterator getSetValueIter(){
        // Returns null rather than an empty iterator when no set has been assigned.
        return set==null?null:this.set.iterator();
    }
    @Override
    public TargetFilter createTargetFilter(ColumnKey ck){
        DateKeyTargetFilterValue value = new DateKeyTargetFilterValue(this.getGroup(),this.getDateKeyFilterSet());
        return new com.fr.bi.report.data.target.filter.DateFilter(value,ck);
    }
}
