/*
 * Pairs an array of column keys with a target filter as a value key. equals and hashCode compare
 * the array by content and allow a null filter, so instances built from equal parts match in hash
 * maps. The fields are public and mutable, and changing them after use as a key breaks lookups.
 */
package com.fr.bi.design.session;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.target.filter.TargetFilter;

import java.util.Arrays;

public class ColumnKeyAndFilter {
	public ColumnKey   ck[];
	public TargetFilter uf;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode agrees with the Arrays.equals check in equals.
		result = prime * result + Arrays.hashCode(ck);
		result = prime * result + ((uf == null) ? 0 : uf.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ColumnKeyAndFilter other = (ColumnKeyAndFilter) obj;
		if (!Arrays.equals(ck, other.ck)) {
			return false;
		}
		if (uf == null) {
			if (other.uf != null) {
				return false;
			}
		} else if (!uf.equals(other.uf)) {
			return false;
		}
		return true;
	}
	
	public ColumnKeyAndFilter(ColumnKey[] ck, TargetFilter uf) {
		super();
		this.ck = ck;
		this.uf = uf;
	}
	
}
