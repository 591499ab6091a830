/*
 * Holds every grouping of one date column (full date, year, season, month, weekday and day of
 * month), each a TreeMap from group value to row index, plus the rows that have no date. The
 * constructor takes the simpler maps from the mapped date list and builds the full-date map
 * itself. It gives each distinct day a group number and turns the per-row group numbers into
 * indexes. Lookups OR together the indexes of matching groups. The linked-map methods build a copy
 * whose indexes are translated to rows of a related table. As a CubeCollectionGetter it exposes
 * only the full-date grouping.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 日期列的各种分组:年,季,月,月中的日,星期几,以及年月日;作为分组时按年月日。
 * 生成时一次算好,序列化后存为这一列的索引文件。
 */
public class DateMapGenerator implements CubeCollectionGetter, Serializable {

	private static final long serialVersionUID = -4650549981553112094L;
	// 分组:0年月日,1年,2季,3月,4星期几,5月中的日
	private TreeMap[] maps = new TreeMap[6];
	/**
	 * Rows whose date is null; they belong to no map.
	 */
	private GroupValueIndex nullDate;
	private long rowCount;
	/**
	 * Column extremes as longs, copied unchanged into linked copies.
	 */
	private long maxDate;
	private long minDate;

	/**
	 * Used only by map, which fills a linked copy field by field.
	 */
	private DateMapGenerator() {
	}

	public DateMapGenerator(DateReadMappedList list) {
		rowCount = list.getRowCount();
		maxDate = list.getMaxDatelong();
		minDate = list.getMinDatelong();
		maps[1] = list.getYearMap();
		maps[2] = list.getSeasonMap();
		maps[3] = list.getMonthMap();
		TreeMap[] days = list.getDayMap();
		// getDayMap returns day of month first and weekday second, which fill slots 5 and 4.
		maps[5] = days[0];
		maps[4] = days[1];
		// Built last; rowCount must already be set because it bounds the loop.
		maps[0] = createYMDMap(list);
		nullDate = list.getNullDate();
	}

	private TreeMap createYMDMap(DateReadMappedList list) {
		// Gets one entry per row: the row's group number, or -1 for a null date.
		IntList groups = new IntList((int) rowCount);
		Map<DateKey, Integer> keys = new LinkedHashMap<DateKey, Integer>();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < rowCount; i++) {
			Date d = list.get(i);
			if (d == null) {
				groups.add(-1);
				continue;
			}
			c.setTime(d);
			// Only year, month and day of month are set, so two times on the same day share a key;
			// Calendar.MONTH is zero-based, so January stores 0.
			DateKey key = new DateKey();
			key.set(0, c.get(Calendar.YEAR));
			key.set(2, c.get(Calendar.MONTH));
			key.set(4, c.get(Calendar.DAY_OF_MONTH));
			// Group numbers follow first appearance: dates 3 May, 1 May, 3 May get groups 0, 1, 0;
			// the TreeMap later orders keys by DateKey's natural order regardless.
			Integer group = keys.get(key);
			if (group == null) {
				group = keys.size();
				keys.put(key, group);
			}
			groups.add(group);
		}
		// Turns the per-row group numbers into one row index per group number.
		GroupValueIndex[] indexes = CubeUtils.createGroupVauleIndexBySimpleIndex(keys.size(), groups, rowCount);
		TreeMap map = new TreeMap();
		for (Map.Entry<DateKey, Integer> entry : keys.entrySet()) {
			map.put(entry.getKey(), indexes[entry.getValue()]);
		}
		return map;
	}

	/**
	 * 日期为空的行
	 */
	public GroupValueIndex getNullDate() {
		return nullDate;
	}

	/**
	 * 分组group(0年月日,1年,2季,3月,4星期几)中值为这些键的行
	 */
	public GroupValueIndex createGroupValueIndex(int group, Iterator<DateKey> keys) {
		// Starts from an empty index over rowCount rows and ORs in each match, so no match gives
		// an empty index, never null.
		GroupValueIndex res = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
		while (keys.hasNext()) {
			DateKey key = keys.next();
			// Group 0 looks up the whole key; groups 1 to 4 look up the key's component at group-1
			// in that map; any other group, including 5, matches nothing.
			Object gvi = group == 0 ? maps[0].get(key) : group >= 1 && group <= 4 ? maps[group].get(key.get(group - 1)) : null;
			if (gvi != null) {
				res = res.OR((GroupValueIndex) gvi);
			}
		}
		return res;
	}

	/**
	 * 年月日在start和end之间(含两端)的行,为null的一端不限
	 */
	public GroupValueIndex createGroupValueIndex(DateKey start, DateKey end) {
		TreeMap map = maps[0];
		// Inclusive ranges on the full-date map through TreeMap views; a start with no end gives
		// every day from start onward, and two nulls give the whole map.
		Map sub = start == null ? (end == null ? map : map.headMap(end, true)) : (end == null ? map.tailMap(start, true) : map.subMap(start, true, end, true));
		GroupValueIndex res = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
		for (Object gvi : sub.values()) {
			res = res.OR((GroupValueIndex) gvi);
		}
		return res;
	}

	/**
	 * 一种分组的(值,行索引):0年月日,1年,2季,3月,4星期几
	 */
	public TreeMap getGroupMap(int group) {
		// Any slot 0 to 5 is returned, and other numbers give null instead of throwing.
		return group >= 0 && group < maps.length ? maps[group] : null;
	}

	public int size() {
		// Counts distinct full dates, which leaves out the null-date rows.
		return maps[0].size();
	}

	public Set<Map.Entry<Object, GroupValueIndex>> entrySet() {
		Set<Map.Entry<Object, GroupValueIndex>> set = new LinkedHashSet<Map.Entry<Object, GroupValueIndex>>();
		for (Object o : maps[0].entrySet()) {
			Map.Entry e = (Map.Entry) o;
			set.add(new AbstractMap.SimpleImmutableEntry<Object, GroupValueIndex>(e.getKey(), (GroupValueIndex) e.getValue()));
		}
		return set;
	}

	public Object[] get(Object[] keys) {
		Object[] res = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// A key that is not a DateKey gives null without a lookup.
			res[i] = keys[i] instanceof DateKey ? maps[0].get(keys[i]) : null;
		}
		return res;
	}

	public Object[] createKey(int n) {
		return new DateKey[n];
	}

	/**
	 * 各分组的行换成关联表的行:经主键列pkCol的分组idMap到外键表的rowCount行
	 */
	public Serializable createLinkedIndexMap(final TableIndex ti, final int pkCol, final CubeCollectionGetter idMap, final long rowCount) {
		// Each group's index is carried through the primary-key grouping idMap to rows of the
		// related table, which has rowCount rows.
		return map(new Mapper() {
			public GroupValueIndex map(GroupValueIndex gvi) {
				return CubeUtils.getConnectionIndex(gvi, ti, pkCol, idMap, rowCount);
			}
		}, rowCount);
	}

	/**
	 * 各分组的行沿关联链换成链末表的行
	 */
	public Serializable createLinkedIndexMap(final DirectTableConnection connection) {
		return map(new Mapper() {
			public GroupValueIndex map(GroupValueIndex gvi) {
				// Indexes follow the whole connection chain, so the row count is the length of the
				// chain's last table.
				return CubeUtils.getConnectionIndex(gvi, connection);
			}
		}, connection.getFinalRowLength());
	}

	private DateMapGenerator map(Mapper mapper, long rowCount) {
		DateMapGenerator linked = new DateMapGenerator();
		linked.rowCount = rowCount;
		linked.maxDate = maxDate;
		linked.minDate = minDate;
		for (int i = 0; i < maps.length; i++) {
			// Each copy keeps the source comparator, so the key order stays the same.
			linked.maps[i] = new TreeMap(maps[i].comparator());
			for (Object o : maps[i].entrySet()) {
				Map.Entry e = (Map.Entry) o;
				linked.maps[i].put(e.getKey(), mapOne(mapper, (GroupValueIndex) e.getValue(), rowCount));
			}
		}
		// The null-date rows are translated too, so they match the linked row count.
		linked.nullDate = mapOne(mapper, nullDate, rowCount);
		return linked;
	}

	private static GroupValueIndex mapOne(Mapper mapper, GroupValueIndex gvi, long rowCount) {
		GroupValueIndex res = gvi == null ? null : mapper.map(gvi);
		// A null input or a null mapping result becomes an empty index of the new size, so linked
		// maps never hold null values.
		return res == null ? LargeGroupValueIndex.createAllEmptyIndex(rowCount) : res;
	}

	/**
	 * Translation step shared by both linked-map builders.
	 */
	private interface Mapper {
		GroupValueIndex map(GroupValueIndex gvi);
	}
}
