/*
 * Resolves references met during report formula evaluation by dispatching on the reference's type
 * to the matching ChartContext method: ranges, dataset function calls, addresses, cells, dataset
 * columns, and sheet or block intervals. Anything left unresolved falls back to reading a
 * "$"-prefixed string as a cell name.
 */
package com.fr.report.core.formula;

import com.fr.data.SimpleDSColumn;
import com.fr.general.VT4FR;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * namespace for calculate in report
 *
 */
public class ReportNameSpace extends AbstractNameSpace {
	
	private ChartContext resolver;

	/**
	 * 新建命名空间
	 * @param resolver 环境变量
	 */
    public ReportNameSpace(ChartContext resolver) {
		super();
		this.resolver = resolver;
	}

    /**
     * 获取列行对应的单元格
     */
	public Object getRelateCellElements(ColumnRow cr, CalculatorProvider calculator) {
		// A single related cell is returned bare, several as the array, and none as null.
		RelatedCellElement[] els = resolver.resolveCells(cr);

		if (ArrayUtils.isEmpty(els)) {
			return null;
		} else if (els.length == 1) {
			return els[0];
		} else {
			return els;
		}
	}

	/**
	 * 获得变量
	 * @param varName 变量名
	 */
	public Object getVariable(Object varName, CalculatorProvider calculator) {
		Object value = null;
		if (varName instanceof ColumnRowRange) {
			value = resolver.resolveRange((ColumnRowRange) varName);
		} else if (varName instanceof DatasetFunctionCall) {
			value = resolver
			        .new DatasetResolver().resolveDatasetFunction((DatasetFunctionCall) varName);
		} else if (varName instanceof CRAddress) {
			value = resolver.resolveAddress((CRAddress) varName);
		} else if (varName instanceof ColumnRow) {
			value = resolver.resolveCells((ColumnRow) varName);
		} else if (VT4FR.SOURCE_RELATION.support() && varName instanceof SimpleDSColumn) {
			value = resolver.resolveDSColumn(((SimpleDSColumn) varName).getDsName(),
			        ((SimpleDSColumn) varName).getColumn());
		} else if (varName instanceof SheetIntervalLiteral) {
			SheetIntervalLiteral intervalLiteral = (SheetIntervalLiteral) varName;

			Atom atom = intervalLiteral.getSheetAtom();
			String name = intervalLiteral.getSheetName();
			value = resolver.resolveInterval(resolver.getSheetScope(), atom, name);
		} else if (varName instanceof BlockIntervalLiteral) {
			BlockIntervalLiteral intervalLiteral = (BlockIntervalLiteral) varName;
			Atom atom = intervalLiteral.getBlockAtom();
			String name = intervalLiteral.getBlockName();
			value = resolver.resolveInterval(resolver.getBlockScope(), atom, name);
		}

		// A null from any branch still reaches the string fallback, which returns null for every
		// name that is not a String.
		if (value != null) {
			return value;
		}

		return resolveCellName(varName instanceof String ? (String) varName : null, calculator);
	}

	/**
	 * 根据单元格列行名获取变量值
	 */
	private Object resolveCellName(String varName, CalculatorProvider calculator) {
		if (varName == null) {
			return null;
		}
		// Requires "$", then word characters that are not digits, then digits. "$A12" becomes
		// ColumnRow "A12", while "$12" and "$A1B" fail the match and give null.
		if (varName.matches("\\$[\\w&&\\D]+\\d+")) {
			ColumnRow cr = ColumnRow.valueOf(varName.substring(1));
			Object value = resolver.resolveCellValue(cr, calculator);
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
