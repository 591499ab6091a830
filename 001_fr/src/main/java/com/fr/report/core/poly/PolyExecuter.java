/*
 * Runs every block of a multi-block worksheet through the DependencyTraverser bookkeeping. The
 * constructor gives each block one slot in each of the state, executer, dependency and cost lists,
 * indexed by the block's position in nameIndex. execute gets a sequence executer from the actor.
 * runBlocks creates one executer per block, then keeps processing whatever the traverser marks as
 * pending. The overrides connect the traverser to the blocks: cost comes from getTimestamp, and
 * results come from getBlock, stored at the block's index.
 */
package com.fr.report.core.poly;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.executor.DataModelSupport;
import com.fr.report.core.executor.DependencyTraverser;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聚合报表页执行类。
 *
 */


public class PolyExecuter extends DependencyTraverser {
	
	//当前环境的模板报表
	protected PolyWorkSheet polySheet;	
	//报表块执行器
	protected PolySequenceExecuter executer;
	
	/**
	 * 初始化各报表块的依赖信息
	 * @param sheet 总的PolyWorkSheet
	 * @param parameters  总共的外部参数
	 */
	public PolyExecuter(PolyWorkSheet sheet, Map parameters) {
		super();
		if(sheet != null) {
		    // Every list gets one slot per block. Each dependency row starts as an int array of N
		    // zeros.
		    int N = sheet.getBlockCount();
			nameIndex = new ListMap(N);

			states = new IntList(N);
			nodes = new ArrayList(N);
			dependencies = new ArrayList(N);
			costs = new ArrayList(N);
			int[] lastDepends = null;
			for(int i=0; i<N; i++) {
				TemplateBlock block = (TemplateBlock) sheet.getBlock(i);
				nameIndex.put(block.getBlockName(), block);

				states.add(0);
				nodes.add(null);
				dependencies.add(new int[N]);
				costs.add(null);
			}
			
		}
		// Set even when sheet is null; in that case execute returns null before doing anything.
		this.polySheet = sheet;
		this.parameters = parameters;
	}
	
	/**
	 * 执行各报表块，如果有交叉，迭代回溯。否则线性执行。
	 * @param actor
	 * @return 各报表块最后执行结果的集合
	 * */	
	public ResultReport execute(Actor actor){
		if (polySheet == null) {
			return null;
		}
		executer = actor.createPolySequenceExecuter(polySheet, parameters, actor);
		
		this.runBlocks(); 
		
		try {
			return executer.result();
		} finally {
			// Cleared in finally, so the executer is dropped even if result() throws.
			// getResultElementCase works only while execute is running.
			executer = null;
		}
	}
	
	protected void runBlocks() {
   		int size = this.nameIndex.size();
   		for(int i=0; i<size; i++) {
   			TemplateBlock tb = (TemplateBlock) nameIndex.getByIndex(i);
   			currentIndex = i;
   			//为每个报表块创建执行器，有交叉关联或是图表块时需要关联当前执行类
                        DataModelSupport node;
                        // The parent is passed only when some block formula refers to another
                        // block, or when the block is a chart, so that the executer can call
                        // markDependents back.
                        if(this.hasCrossBlockFormula() || tb instanceof PolyChartBlock){

                           node = executer.createExecuter(tb, this);
                        }else{
                             node = executer.createExecuter(tb, null);
                        }

               nodes.set(currentIndex, node); 
		}  
		
		// Each pass handles the node at currentIndex, which nextPending is expected to move.
		while(this.nextPending()) {
			this.process(this.getCurrent());
		}
	}
	
	@Override
	protected long computeCost(DataModelSupport current) {
		// A block's cost is the start time its getTimestamp returns. getBlock later uses it to log
		// the elapsed time.
		return current.getTimestamp(executer.getExeType());
	}
	@Override
	protected void storeResult(DataModelSupport en, long timestamp) {
		executer.addResult(currentIndex, en.getBlock(executer.getExeType(), timestamp));
	}
	@Override
	protected void flushResult(int id) {
		// Uses the cost stored for that id, so costs must hold a Long for it by the time it is
		// flushed.
		executer.addResult(id, ((DataModelSupport)nodes.get(id)).getBlock(executer.getExeType(), ((Long)costs.get(id)).longValue()));
	}
    @Override
    protected String nameAt(List list, int index) {
      // Expects the list to hold block references parsed from formulas, and returns the block name
      // each one refers to.
      BlockIntervalLiteral lit = (BlockIntervalLiteral)list.get(index);
      return lit.getBlockName();
    }
    
    /**
     * 获取当前节点
     */
    @Override
    protected DataModelSupport getCurrent() {
		return (DataModelSupport) nodes.get(currentIndex);
	}
  
	@Override
	public TemplateElementCase getTemplateElementCase(int i){ 
		TemplateBlock block =  (TemplateBlock)nameIndex.getByIndex(i);
		// Only blocks made of cells give an element case; chart blocks give null.
		return block.isCells()?(TemplateElementCase)block:null;
	}
    @Override
    public ResultElementCase getResultElementCase(int i){
    	ResultBlock block = (ResultBlock)executer.reslist.get(i);
    	return block.isCells()?(ResultElementCase)block:null; 
    }
	/**
	 * 报表块间是否有交叉关联
	 */
	public boolean hasCrossBlockFormula(){
		int size = this.nameIndex.size();
        // With one block or none there is nothing another block could refer to.
        if(size <= 1) return false;
        boolean hasCross = false;
		ArrayList container = new ArrayList();
		TemplateElementCase tec ;
		TemplateCellElement template;
		for(int i=0; i<size; i++) {
			tec = getTemplateElementCase(i);
			if(tec == null) continue;
			Iterator it = tec.cellIterator();
			Object value;
			while(it.hasNext()) {
				template = (TemplateCellElement)it.next();
				if(template == null) continue;
				value = template.getValue();
				if(!(value instanceof Formula)) continue;
				try {
					//收集公式中对报表块的引用
					Calculator.createCalculator().parse(((Formula)value).getContent())
							.trav4HuntBIL(container);
					// container is shared by all formulas and never cleared, so the first block
					// reference found makes the result true. The break leaves only the current
					// block's cell loop. A formula that fails to parse is logged and skipped.
					if(container.size() > 0){
						hasCross = true;
						break;
					} 
				} catch (ANTLRException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		return hasCross;
	}

  
}
