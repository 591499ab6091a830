/*
 * Supplies data models to report calculation by table data name, where a name starting with "=" is
 * first evaluated as a formula through the shared calculator. getDataModel and createModel both
 * pass the name through resolveFormula, which yields an empty model when the formula evaluates to
 * null. Otherwise getDataModel goes through SynchronizedLiveDataModelUtils with the dataModels
 * cache, while createModel builds a model with extra parameters pushed as a temporary namespace.
 * The calculator field must be assigned before any of these calls, since the constructor sets only
 * calculatorMap.
 */
package com.fr.report.core.executor;

import com.fr.base.DataModelCreator;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DataModelSupport implements DataModelCreator,Serializable{
    /**
     * Not assigned in this class; every resolve and lookup method dereferences it, so it must be
     * set before they are called.
     */
    public Calculator calculator;
    protected CalculatorMap calculatorMap;
    /**
     * Models keyed by table data name, handed to SynchronizedLiveDataModelUtils on each live
     * lookup; releaseAll releases and then clears them.
     */
    protected Map<String, DataModel> dataModels=new HashMap<String, DataModel>();
    
    
    public DataModelSupport(Map<String,Object> parameters){
    	// Wraps the caller's parameters for formula lookups; the calculator itself is left unset.
    	calculatorMap = CalculatorMap.create(parameters);
    }
    
    protected DataModel getDataModel(String tableDataName){
    	Object[] objs = resolveFormula(tableDataName);
        // A non-null second slot means the formula evaluated to null, so an empty model is
        // returned and no table data is looked up.
        if (objs[1] != null) {
            return (DataModel) objs[1];
        }
        return  getLiveDataModel((String) objs[0]);
    }
    
    
    protected DataModel getLiveDataModel(String tableDataName){
        return SynchronizedLiveDataModelUtils.getLiveDataModel(dataModels, calculator, 
        		(TableDataSource)calculator.getAttribute(TableDataSource.class), tableDataName);
    }
    
    protected DataModel createModel(String tableDataName,Map parameters){
    	Object[] objs =resolveFormula(tableDataName);
        if (objs[1] != null) {
            return (DataModel) objs[1];
        }
        tableDataName = (String) objs[0];
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameters);
        // The namespace makes the extra parameters visible while the table data builds its model,
        // and is removed right after so later evaluations do not see them.
        this.calculator.pushNameSpace(ns);
        DataModel dm =SynchronizedLiveDataModelUtils.getSourceTableData(
        		(TableDataSource)calculator.getAttribute(TableDataSource.class),tableDataName).createDataModel(this.calculator);
        this.calculator.removeNameSpace(ns);
        return dm;
    }
    
    /**
     * 表达式计算
     *
     * @param tableDataName 数据字典名字或公式
     * @return 如果tableDataName 为公式的则返回计算值
     */
    protected Object[] resolveFormula(String tableDataName) {
    	// Slot 0 holds the resolved name, and slot 1 holds an empty model only when the formula
    	// gave null. Example: "=A1" with A1 holding "sales" gives {"sales", null}, while a plain
    	// "orders" gives {"orders", null} untouched.
    	Object[] ret = new Object[2];
        if (tableDataName.startsWith("=")) {
            try { // 尝试当公式使用
                Object u = calculator.evalValue(tableDataName
                        .substring(1));
                if (u == null) {
                    ret[1] = DataModel.EMPTY_DATAMODEL;
                } else {
                    tableDataName = u.toString();
                }
            } catch (UtilEvalError e) {
                // On an evaluation error the failure is logged, and the name, still with its
                // leading "=", goes back in slot 0.
                String errMsg = "error happens at resovle TableData\n"
                        + "formula expression is " + tableDataName
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(errMsg, e);
            }
        }
        ret[0] = tableDataName;
        return ret;
    }
    
    public void releaseAll() {
        Iterator<String> iter = dataModels.keySet().iterator();
        while (iter.hasNext()) {
        	String tableDataName = (String) iter.next();
        	DataModel dm=dataModels.get(tableDataName);
        	// A failure releasing one model is logged and the loop moves on, so the remaining
        	// models are still released.
        	if(dm!=null){
        		try {
					dm.release();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(),e);
				}
        	}
        }
        dataModels.clear();
        SynchronizedLiveDataModelUtils.put(null);
    }
    
    public DataModel createDBDataModel(DBTableData dbTableData, String sql) {
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(dbTableData, sql);
    }

    public Calculator getCurrentCalculator() {
        return null;
    }
    /**
     * 得到时间戳
     * @param exeType 执行类型
     * @return 时间戳
     */
    public long getTimestamp(Actor exeType) {
        // The current wall-clock time serves as the cost that the traverser stores for this node
        // and later passes back to getReport2.
        return System.currentTimeMillis();
    }
    /**
     * 取得运行区域
     * @param exeType 执行类型
     * @param flag 时间戳
     * @return 运行区域
     */
    public ResultBlock getBlock(Actor exeType,long flag){
        return null;
    }
    
    /**
     * 取得结果
     * @param exeType 执行类型
     * @param flag 时间戳
     * @return 结果报表
     */
    protected  ResultECReport getReport2(Actor exeType,long flag) {
        // Returns null here; WorkBookTraverser calls it with the stored timestamp and records
        // whatever comes back as the slot's result.
        return null;
    }
}
