/*
 * Holds one shared comparator for date group keys.
 */
package com.fr.bi.cube.engine.io;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 日期分组(年,季,月,日)的键的顺序
 */
public class DateMappedList {

	public static final Comparator cc = new DateKeyComparator();

	/**
	 * It orders the keys in plain ascending Integer order and is Serializable, so a structure that
	 * keeps it can be serialized too.
	 */
	private static class DateKeyComparator implements Comparator<Integer>, Serializable {
		private static final long serialVersionUID = 1L;

		public int compare(Integer o1, Integer o2) {
			return o1.compareTo(o2);
		}
	}
}
