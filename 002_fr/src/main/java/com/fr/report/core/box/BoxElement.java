/*
 * A box element ties one template cell, reached through its BoxBlock, to the result cells it
 * expands into, and also links its left and up parent elements and its son box elements.
 * cc_ce_array builds the result cells from the template cell's value through an ExpandContext. It
 * pads them to the expand attribute's multiple, numbers them from 1 and caches them, so later
 * calls return the cache. expandSons copies each son subtree across parallel branches, and
 * replaceSon splices new sons in. setBEB must set the block before anything reads the template
 * cell, ColumnRow, description or data model.
 */
package com.fr.report.core.box;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 盒子元素.
 */
public class BoxElement extends AbstractBoxElement implements ParentElement {

    /**
     * The constructor and clone set this through setLeftPE rather than by direct assignment, so a
     * BoxCell parent learns of each new son.
     */
    ParentElement leftPE ;
    ParentElement upPE ;

    BoxBlock block ;
    /**
     * Cached result cells. The field is null until cc_ce_array or insert_more_ce fills it, and
     * once it is non-null cc_ce_array stops recomputing.
     */
    BoxCell[] resultBoxCE ;
    /**
     * Child box elements. This may be null, and then expandSons does nothing.
     */
    BoxElement[] sonBEs ;

    public BoxElement(ParentElement leftPE, ParentElement upPE) {
        setLeftPE(leftPE);
        setUpPE  (upPE);
    }

    public ParentElement getLeftPE() {
        return leftPE;
    }

    public ParentElement getUpPE() {
        return upPE;
    }

    public ColumnRow getColumnRowFrom() {
        return block.getColumnRow();
    }

    public BoxCell[] getResultBoxCE() {
        return resultBoxCE;
    }

    public void setResultBoxCE(BoxCell[] resultBoxCE) {
        this.resultBoxCE = resultBoxCE;
    }

    /**
     * Replaces oldSon, matched by identity, with newSons in the same position. For example, sons
     * [A,B,C] with B replaced by [X,Y] become [A,X,Y,C] in a new array. An empty replacement gives
     * [A,C], and a single replacement is written in place. If oldSon is absent, nothing changes.
     */
    void replaceSon(BoxElement oldSon, BoxElement[] newSons) {
        for (int i = 0; i < sonBEs.length; i++) {
            if (sonBEs[i] == oldSon) {
                if (newSons.length == 1) {
                    sonBEs[i] = newSons[0];
                } else {
                    BoxElement[] oldSonBEs = sonBEs;
                    sonBEs = new BoxElement[oldSonBEs.length + newSons.length - 1];
                    System.arraycopy(oldSonBEs, 0, sonBEs, 0, i);
                    System.arraycopy(newSons, 0, sonBEs, i, newSons.length);
                    System.arraycopy(oldSonBEs, i + 1, sonBEs,  i + newSons.length, oldSonBEs.length - i - 1);
                }
                return ;
            }
        }
    }

    /**
     * 横向打开box.
     * <p>
     * 修改所有后代BoxElement的序号和次序
     * <p>
     *
     * @param BE2Results 方形扩展过的BE2Results。
     * @param size       并列的BE的个数
     * @param ce2boxes   填充
     */
    void expandSons(Map BE2Results, int size , Map ce2boxes) {
        if (sonBEs == null) {
            return;
        }
        // Sons already present in BE2Results were expanded earlier and are skipped, so each son
        // subtree is copied once per map.
        for (int i = 0; i < sonBEs.length; i++) {
            if (!BE2Results.containsKey(sonBEs[i])) {
                // Slot 0 holds the original son and slots 1..size-1 hold clones. With size 3 the
                // array is [son, clone, clone]; with size 0 it stays empty.
                BoxElement[] bes = new BoxElement[size];
                for (int j = 0; j < 1 && size > 0; j++) {
                    bes[j] = sonBEs[i];
                }
                for (int k = 1; k < size; k++) {
                    try {
                        bes[k] = (BoxElement) sonBEs[i].clone();
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        // If cloning fails, the original son is reused in that slot, so the array
                        // may hold the same element more than once.
                        bes[k] = sonBEs[i];
                    }
                }
                BE2Results.put(sonBEs[i], bes);
                TemplateCellElement rce = sonBEs[i].get_ce_from();
                // All copies are also grouped by their template cell in ce2boxes. The list is
                // created on first use and appended to on later calls.
                List list = (List) ce2boxes.get(rce);
                if (list == null) {
                    list = new ArrayList();
                    ce2boxes.put(rce, list);
                }
                list.addAll(Arrays.asList(bes));
                // The recursion walks the original son's children, not the clones' children.
                sonBEs[i].expandSons(BE2Results, size, ce2boxes);
            }
        }
    }

    /**
     * Searches the block's boxElements in order, by identity. Returns -1 when this element is not
     * listed.
     */
    int indexInParent() {
        int ri = -1;
        for (int i = 0, ri_size = block.boxElements.length; i < ri_size; i++) {
            if (block.boxElements[i] == this) {
                ri = i;
                break;
            }
        }
        return ri;
    }

    /**
     * cache and command result box element
     *
     * @return resultBoxCE
     */
    protected BoxCell[] cc_ce_array(BoxCell[] cellarray) {
        // The supplied array is adopted only when nothing is cached yet; otherwise it is ignored
        // and the existing cache is returned. Adopted cells are numbered 1..n.
        if (resultBoxCE == null) {
            resultBoxCE = cellarray;
            for (int i = 0, five = resultBoxCE.length; i < five; i++) {
                resultBoxCE[i].mark_result_index(i + 1);
            }
        }
        return resultBoxCE;
    }

    /**
     * 计算并缓存单元格
     *
     * @param calculator 计算器
     * @param deathCheck 循环依赖
     * @param stack      栈
     * @param context    表达式得到的所有模型都放在context里面去了
     * @return 计算结果
     */
    protected BoxCell[] cc_ce_array(Calculator calculator, Set deathCheck,
                                      LinkedList stack, ExpandContext context) {
        if (resultBoxCE == null) {
            // deathCheck holds the elements whose calculation is in progress. Meeting this element
            // again means its result depends on itself, so a DeathCycleException naming the
            // template cell is thrown instead of recursing forever.
            if (deathCheck.contains(this)) {
                throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + get_ce_from());
            }
            deathCheck.add(this);
            stack.add(this);

            // The template cell's value decides how results are built. Data columns, sub-reports
            // and chart collections each have their own ExpandContext overload; anything else is
            // treated as a plain value.
            Object ce = get_ce_from().getValue();
            if (ce instanceof DSColumn) {

                resultBoxCE = context.createResultBoxCE(this, (DSColumn) ce);
            } else if(ce instanceof SubReport) {
                resultBoxCE = context.createResultBoxCE(this, (SubReport) ce);
            }else if(ce instanceof BaseChartCollection){
                try {
                    // The chart is cloned before its formulas are evaluated at this box's source
                    // ColumnRow, so the template's own chart stays unevaluated for other boxes.
                    ce = ((BaseChartCollection)ce).clone();
                    calculator.setCurrentColumnRow(getColumnRowFrom());
                    ((BaseChartCollection)ce).dealFormula(calculator);
                    resultBoxCE = context.createResultBoxCE(this, (BaseChartCollection)ce);
                } catch (CloneNotSupportedException e) {
                    // A clone failure is only logged, and this branch leaves resultBoxCE unset.
                    FRContext.getLogger().error(e.getMessage());
                }
                
            } else {
                if (ce instanceof String) {
                    // String values pass through BaseUtils.textToString before the result cell is
                    // made.
                    ce = BaseUtils.textToString((String) ce);
                }
                resultBoxCE = context.createResultBoxCE(this, ce);
            }
            //周期递增的溢出补null值
            CellExpandAttr cea;
            if ((cea = get_ce_from().getCellExpandAttr()) != null && cea.getMultipleNumber() != -1) {
                int multipleNumber = cea.getMultipleNumber();
                List cellList = new ArrayList(resultBoxCE.length);
                for (int i = 0, where = resultBoxCE.length; i < where; i++) {
                    cellList.add(resultBoxCE[i]);
                }
                // Pads with NULL-valued cells until the count is a multiple of multipleNumber.
                // With 7 results and multipleNumber 3, i runs over 1 and 2, adding two cells for
                // 9. A count that already divides evenly gives remainder 0, and the i > 0 test
                // then adds nothing. A multipleNumber of -1 turns padding off.
                for (int i = resultBoxCE.length % multipleNumber; i < multipleNumber && i > 0; i++) {
                    cellList.add(createBoxCE_Extends(new int[0],
                            Primitive.NULL, this));
                }
                resultBoxCE = (BoxCell[]) (BoxCell[]) cellList.toArray(new BoxCell[cellList.size()]);
            }
            // Numbering runs after padding, so padding cells get indices too; indices start at 1.
            for (int i = 0, three = resultBoxCE.length; i < three; i++) {
                resultBoxCE[i].mark_result_index(i + 1);
            }
            // Removing this element from deathCheck and the stack lets other paths reach it again
            // without a false cycle report.
            deathCheck.remove(this);
            stack.removeLast();
        }
        return resultBoxCE;
    }

    /**
     * 设置扩展BoxCE
     *
     * @param rows 行组用于抽取数组进行计算
     * @param value 值
     * @param be 盒子元素
     * @return 扩展单元格元素
     */
    protected ExtendedBoxCE createBoxCE_Extends(int[] rows, Object value,
                                                BoxElement be) {
        // Padding cells are RowsBoxCE objects with the given rows. Because this method is
        // protected, a subclass can override it to supply a different ExtendedBoxCE.
        return new RowsBoxCE(rows, value, be);
    }

    /**
     * 给BoxElement追加一个结果单元格
     *
     * @param vbce 要追加的单元格
     */
    public void insert_more_ce(BoxCell vbce) {
        // Null cells are ignored.
        if (vbce == null) {
            return;
        }

        if (resultBoxCE == null) {
            resultBoxCE = new BoxCell[]{vbce};
        } else {
            BoxCell[] old_cs = resultBoxCE;

            // Each call grows the array by exactly one and copies every existing cell. The new
            // cell's index is the new length, which matches the 1-based numbering of cc_ce_array.
            resultBoxCE = new BoxCell[resultBoxCE.length + 1];
            System.arraycopy(old_cs, 0, resultBoxCE, 0, old_cs.length);
            resultBoxCE[resultBoxCE.length - 1] = vbce;
        }
        vbce.mark_result_index(resultBoxCE.length);
    }

    /**
     * 得到扩展的格子.
     *
     * @return 模板单元格
     */
    public TemplateCellElement get_ce_from() {
        return block.cellElement;
    }

    /**
     * 得到clone.
     *
     * @return 克隆的盒子元素
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone gets a fresh sonBEs array of the same length with every entry null; this
        // method does not copy the sons themselves.
        BoxElement box = (BoxElement) super.clone();
        if (sonBEs != null) {
            box.sonBEs = new BoxElement[sonBEs.length];
        }
        // Parents are set again through the setters, so a BoxCell left parent records the clone as
        // an extra left son.
        copyPointers(box);
        return box;
    }

    private void copyPointers(BoxElement cp) {
        if (leftPE != null) {
            cp.setLeftPE(leftPE);
        }
        if (upPE != null) {
            cp.setUpPE(upPE);
        }
    }

    public String toString() {
        return "BE:" + block.getColumnRow() + "<" + this.hashCode() + ">";
    }

	public BoxBlock getBEB(){
		return block;
	}

	public void setBEB(BoxBlock beb){
		this.block = beb;
	}

    /**
     * getBEIndex, getLeftNE, getResultBoxIterator, getResultBoxSize and getUpNE all throw
     * UnsupportedOperationException on this class.
     */
    public int getBEIndex() {
        throw new UnsupportedOperationException();
    }

    public NeighborElement getLeftNE() {
        throw new UnsupportedOperationException();
    }

    public Iterator getResultBoxIterator() {
        throw new UnsupportedOperationException();
    }

    public int getResultBoxSize() {
        throw new UnsupportedOperationException();
    }

    public NeighborElement getUpNE() {
        throw new UnsupportedOperationException();
    }

    public void setLeftPE(ParentElement leftPE) {
        this.leftPE = leftPE;
        // When the left parent is a BoxCell, this element is appended to its left-son list. Each
        // call appends again, so setting the same parent twice records the element twice.
        if(leftPE instanceof BoxCell) {
            ((BoxCell)leftPE).addLeftSonBe(this);
        }
    }

    public void setUpPE(ParentElement upPE) {
        this.upPE = upPE;
    }

    String getDescription() {
        return block.getDescription();
    }

    void setDescription(String d) {
        block.setDescription(d);
    }

    DataModel getDataModel() {
        // A block without a single shared model keeps one model per box element in dataModelMap,
        // keyed by this element; otherwise the block's own model is returned.
        if(!block.isSingleDataModel()) {
            return (DataModel)block.dataModelMap.get(this);
        } else {
            return block.getDataModel();
        }
    }

    void setDataModel(DataModel dataModel) {
    	if(!block.isSingleDataModel()) {
    		block.dataModelMap.put(this, dataModel);
    	}
        // The block-level model is always overwritten as well, so in a multi-model block it holds
        // the last model set by any of its elements.
        block.setDataModel(dataModel);
    }
}
