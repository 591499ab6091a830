/*
 * Keys a field together with a relation path. Two keys are equal only when the table, field name
 * and relation array all match.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.data.BIAbstractFieldDefine;

import java.util.Arrays;

/**
 * 一个字段和它的关联路径,生成关联索引时用
 */
public class ColumnFieldKey extends BIAbstractFieldDefine {

	private static final long serialVersionUID = -6012466713880271361L;
	private BITableRelation[] relations;

	public ColumnFieldKey(BIAbstractFieldDefine field, BITableRelation[] relations) {
		super(field);
		// Null relations become an empty array, so equals, hashCode and toString never see null.
		this.relations = relations == null ? new BITableRelation[0] : relations;
	}

	public BITableRelation[] getRelations() {
		return relations;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColumnFieldKey)) {
			return false;
		}
		ColumnFieldKey other = (ColumnFieldKey) o;
		// Arrays.equals compares relations pairwise in order, so the same relations in another
		// order make a different key.
		return tableEquals(other) && (getFieldName() == null ? other.getFieldName() == null : getFieldName().equals(other.getFieldName()))
				&& Arrays.equals(relations, other.relations);
	}

	@Override
	public int hashCode() {
		// createKey() hashes only the table part, which is then combined with the field name and
		// relations.
		return (createKey().hashCode() * 31 + (getFieldName() == null ? 0 : getFieldName().hashCode())) * 31 + Arrays.hashCode(relations);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		for (BITableRelation relation : relations) {
			// Prints the field text followed by "->" and each relation, in path order.
			sb.append("->").append(relation.toString());
		}
		return sb.toString();
	}
}
