/*
 * Collects distinct non-null strings in a TreeSet and writes them in natural order to a mapped
 * string file, which produces the sorted input that SortNIOReadStringList searches.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.write.StringWriteMappedList;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * 收集字符串,排序去重后写成StringWriteMappedList的文件
 */
public class SortNIOWriteStringList {

	private File file;
	private int colSize;
	private TreeSet<String> values = new TreeSet<String>();

	public SortNIOWriteStringList(File file, long rowCount, int colSize) {
		this.file = file;
		this.colSize = colSize;
	}

	/**
	 * The index argument, like rowCount in the constructor, is not used; only the value matters,
	 * and duplicates collapse into one.
	 */
	public void add(int index, String value) {
		if (value != null) {
			values.add(value);
		}
	}

	/**
	 * @return 去重后的个数
	 */
	public long saveAndCreateMergeValue() {
		if (file.exists()) {
			// Deletes any previous file first so old entries do not survive.
			file.delete();
		}
		StringWriteMappedList writer = new StringWriteMappedList(file, colSize);
		int i = 0;
		for (Iterator<String> it = values.iterator(); it.hasNext(); ) {
			writer.add(i++, it.next());
		}
		writer.clear();
		// The returned count equals the number of positions written, 0 to size-1.
		return values.size();
	}
}
