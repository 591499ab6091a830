/*
 * Name space that lets formula evaluation resolve cell, range, dataset-function, dataset-column,
 * sheet and block references against an ExpandContext. getVariable dispatches on the type of the
 * referenced object to the matching resolver method. If that gives null, or the object matches no
 * type, a string of the form $A1 is tried as a cell name. Sheet and block intervals both go
 * through resolveInterval, using the context's sheet or block scheduler.
 */
package com.fr.report.core.box;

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

public class CellReferenceNameSpace extends AbstractNameSpace {
    /**
	 * ExpandContext包含了引用所需要的方法.
	 */
    private ExpandContext resolver;
    
    public CellReferenceNameSpace(ExpandContext h){
        this.resolver = h;
    }

    /**
	 * 根据单元格位置名称或者单元格指向的值. 可以有多个.
	 *
	 * @param bcellname 位置
	 * @param var       解析器
	 * @return 对象. 可能是null(bcellname转成columnrow，找不到.)
	 */
    public Object getRelateCellElements(ColumnRow bcellname, CalculatorProvider var) {
        Object result = null;
        BoxCell[] cells = resolver.resolveCells(bcellname);

        if (ArrayUtils.isEmpty(cells)) {
            return null;
        }

        // One cell is returned on its own, several as an array, and none gives null.
        if (cells.length == 1) {
            return cells[0];
        } else {
            return cells;
        }

    }

    /**
	 * 获得变量值.
	 *
	 * @param paramObject 名称或者引用对象
	 * @param calculator      解析器
	 * @return 结果对象
	 */
    public Object getVariable(Object paramObject, CalculatorProvider calculator) {

        Object result = null;

        if ((paramObject instanceof ColumnRowRange)) {
            result = resolver.resolveRange(((ColumnRowRange) paramObject));
        } else if (paramObject instanceof DatasetFunctionCall) {
            result = resolver.new DatasetFunctionResolver().resolveDatasetFunction((DatasetFunctionCall) paramObject);
        } else if ((paramObject instanceof CRAddress)) {
            result = resolver.resolveAddress(((CRAddress) paramObject));
        } else if ((paramObject instanceof ColumnRow)) {
            result = resolver.resolveCells(((ColumnRow) paramObject));
        } else if (VT4FR.SOURCE_RELATION.support() && paramObject instanceof SimpleDSColumn) {
            result = resolver.resolveDSColumn(((SimpleDSColumn) paramObject).getDsName(), ((SimpleDSColumn) paramObject).getColumn());
        } else if (paramObject instanceof SheetIntervalLiteral) {
            SheetIntervalLiteral interval = (SheetIntervalLiteral) paramObject;
            Atom sheetAtom = interval.getSheetAtom();
            String sheetName = interval.getSheetName();
            result = resolver.resolveInterval(resolver.getSheetScheduler(), sheetAtom, sheetName);
        } else if (paramObject instanceof BlockIntervalLiteral){
            BlockIntervalLiteral interval = (BlockIntervalLiteral) paramObject;
            Atom blockAtom = interval.getBlockAtom();
            String blockName = interval.getBlockName();
            result = resolver.resolveInterval(resolver.getBlockScheduler(), blockAtom, blockName);
        }
        if (result != null) {
            return result;
        }
        // Objects that are not strings reach resolveCellName as null and so give null.
        return resolveCellName(paramObject instanceof String ? (String) paramObject : null, calculator);
    }

    /**
	 * 解析以$开头的单元格名称.
	 *
	 * @param name 名称
	 * @param calculator 解析器
	 * @return 结果对象
	 */
    private Object resolveCellName(String name, CalculatorProvider calculator) {
        if (name == null) {
            return null;
        }

        // 只接受形如$A1的单元格名称.
        if (name.matches("\\$[\\w&&\\D]+\\d+")) {
            // The "$" is stripped before the text is parsed as a cell position.
            Object value = resolver.resolveCellValue(ColumnRow.valueOf(name.substring(1)), calculator);

            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
