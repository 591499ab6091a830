/*
 * Writes a date column as one long of epoch milliseconds per row through LongNIOWriter, and tracks
 * the largest and smallest non-null time seen. save flushes the row values. If max is not below
 * min, save also writes max and then min as two text lines to a separate file. That happens once a
 * date has been added or once setMaxMin has set such a range. Both file names come from the
 * directory and field through createDateGroupPath.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.index.loader.ListWriter;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日期列:每行存毫秒数(空为Long.MIN_VALUE),另记最大和最小日期
 */
public class DateWriteMappedList implements NIOWriter<Date> {

	private String dir;
	private String field;
	private LongNIOWriter values;
	/**
	 * These start at the opposite extremes so the first real date sets both; max < min means no
	 * date has been recorded.
	 */
	private long max = Long.MIN_VALUE;
	private long min = Long.MAX_VALUE;

	public DateWriteMappedList(String dir, String field) {
		this.dir = dir;
		this.field = field;
		this.values = new LongNIOWriter(getValueBaseFile());
	}

	public static String createDateGroupPath(String col, String suffix) {
		// Example: col "a" with suffix "_date" gives index_a_date.fcube.
		return "index_" + col + suffix + ".fcube";
	}

	public File getValueBaseFile() {
		return new File(dir, createDateGroupPath(field, "_date"));
	}

	public File getOtherValueBaseFile() {
		return new File(dir, createDateGroupPath(field, "max_min_value"));
	}

	/**
	 * This replaces the tracked range, and later adds still widen it from these values.
	 */
	public void setMaxMin(long max, long min) {
		this.max = max;
		this.min = min;
	}

	public void add(long index, Date value) {
		if (value == null) {
			// A null date is stored as Long.MIN_VALUE, the same value LongNIOReader returns for
			// missing rows, and leaves max and min unchanged.
			values.add(index, Long.MIN_VALUE);
			return;
		}
		long t = value.getTime();
		max = Math.max(max, t);
		min = Math.min(min, t);
		values.add(index, t);
	}

	public void save() {
		values.save();
		// When no range has been recorded, the range file is not written, so any earlier file
		// stays as it was.
		if (max >= min) {
			List list = new ArrayList();
			list.add(String.valueOf(max));
			list.add(String.valueOf(min));
			ListWriter.writeValueListToFile(list, getOtherValueBaseFile());
		}
	}

	public void clear() {
		// clear saves first, so calling clear alone finishes the column.
		save();
		values.clear();
	}

	public File getBaseFile() {
		return getValueBaseFile();
	}
}
