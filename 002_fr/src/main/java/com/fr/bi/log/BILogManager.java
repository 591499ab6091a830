/*
 * Keeps one in-memory progress log for the current cube build, shared through a single static
 * instance. logStart wipes everything and stamps the start time, while logRelationStart and logEnd
 * stamp the later phases. The info and error methods create or update one entry per table, per
 * table-and-field, and per relation. Every public method is synchronized on the instance, so
 * reporting and createJSON see a consistent state.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cube生成的日志:本次生成的起止时间,每张表,每列,每个关联的用时,行数,进度和错误,放在内存中
 */
public class BILogManager {

	private static BILogManager manager = new BILogManager();

	/**
	 * Epoch milliseconds; 0 means that stamp has not happened yet.
	 */
	private long start;
	private long relationStart;
	private long end;
	/**
	 * LinkedHashMap keeps first-report order, which is the order createJSON lists.
	 */
	private Map<BITableKey, Entry> tables = new LinkedHashMap<BITableKey, Entry>();
	/**
	 * Keyed by the table key's string joined to the field name with a dot, so the same field name
	 * in two tables gets separate entries.
	 */
	private Map<String, Entry> columns = new LinkedHashMap<String, Entry>();
	private Map<ColumnFieldKey, Entry> relations = new LinkedHashMap<ColumnFieldKey, Entry>();

	public static BILogManager getInstance() {
		return manager;
	}

	/**
	 * 新的一次生成,清掉上次的记录
	 */
	public synchronized void logStart() {
		start = System.currentTimeMillis();
		// Clearing the later stamps matters for isRunning, which needs end back at 0 to report a
		// new build as running.
		relationStart = 0;
		end = 0;
		tables.clear();
		columns.clear();
		relations.clear();
	}

	public synchronized void logRelationStart() {
		relationStart = System.currentTimeMillis();
	}

	public synchronized void logEnd() {
		end = System.currentTimeMillis();
	}

	public synchronized boolean isRunning() {
		// True from logStart until logEnd; before any logStart, start is 0 and this is false.
		return start != 0 && end == 0;
	}

	/**
	 * 读取中:已用时间和已读行数
	 */
	public synchronized void info_table(BITableKey key, long time, long rows) {
		Entry entry = entry(tables, key);
		// Records progress without setting done; a later call overwrites both numbers.
		entry.time = time;
		entry.count = rows;
	}

	/**
	 * 读取完成
	 */
	public synchronized void info_table(BITableKey key, long time) {
		Entry entry = entry(tables, key);
		entry.time = time;
		entry.done = true;
	}

	public synchronized void error_table(BITableKey key, String error) {
		entry(tables, key).error = error;
	}

	/**
	 * 建索引中:已用时间和百分比进度
	 */
	public synchronized void info_column(BITableKey key, String field, long time, long percent) {
		Entry entry = entry(columns, key + "." + field);
		entry.time = time;
		entry.count = percent;
	}

	public synchronized void info_column(BITableKey key, String field, long time) {
		Entry entry = entry(columns, key + "." + field);
		entry.time = time;
		// Completion forces count to 100, so a finished column reads 100 percent whatever the last
		// progress value was.
		entry.count = 100;
		entry.done = true;
	}

	public synchronized void info_relation(ColumnFieldKey key, long time, int percent) {
		Entry entry = entry(relations, key);
		entry.time = time;
		entry.count = percent;
	}

	public synchronized void info_relation(ColumnFieldKey key, long time) {
		Entry entry = entry(relations, key);
		entry.time = time;
		entry.count = 100;
		entry.done = true;
	}

	public synchronized void error_relation(ColumnFieldKey key, String error) {
		entry(relations, key).error = error;
	}

	/**
	 * Gets or creates the entry, so the first info or error call for a key registers it. Callers
	 * already hold the instance lock, since the maps are not synchronized on their own.
	 */
	private static <K> Entry entry(Map<K, Entry> map, K key) {
		Entry entry = map.get(key);
		if (entry == null) {
			entry = new Entry();
			map.put(key, entry);
		}
		return entry;
	}

	/**
	 * 本次生成的情况,给状态页看
	 */
	public synchronized JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("start", start).put("relation_start", relationStart).put("end", end);
		jo.put("tables", toJSON(tables));
		jo.put("columns", toJSON(columns));
		jo.put("relations", toJSON(relations));
		return jo;
	}

	private static JSONArray toJSON(Map<?, Entry> map) throws Exception {
		JSONArray ja = new JSONArray();
		for (Map.Entry<?, Entry> e : map.entrySet()) {
			Entry entry = e.getValue();
			JSONObject jo = new JSONObject().put("name", e.getKey().toString()).put("time", entry.time)
					.put("count", entry.count).put("done", entry.done);
			// The error field appears only when an error was recorded.
			if (entry.error != null) {
				jo.put("error", entry.error);
			}
			ja.put(jo);
		}
		return ja;
	}

	/**
	 * count holds rows for tables and a percent for columns and relations.
	 */
	private static class Entry {
		private long time;
		private long count;
		private boolean done;
		private String error;
	}
}
