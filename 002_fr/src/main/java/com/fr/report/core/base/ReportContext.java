/*
 * Base for contexts that compute a report and supply its datasets while formulas are evaluated. A
 * dataset name starting with "=" is first evaluated as a formula by dealWithDsName, and a null
 * result yields an empty data model. __us_name2ResultSet returns a live data model cached per name
 * in liveDataModelMap, while __us_name2New_ResultSet builds a fresh model with extra parameters
 * pushed onto the calculator. releaseTableData releases and forgets every cached model. The
 * execution hooks have default bodies that return the current time or null, and subclasses can
 * override them.
 */
package com.fr.report.core.base;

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
import java.util.Set;

/**
 * 扩展场景, 解析公式表达式的时候用于获取数据集.
 */
public abstract class ReportContext implements DataModelCreator, Serializable {
    /**
     * 计算器
     */
    public Calculator calculator;

    /**
     * 参数Map
     */
    protected CalculatorMap parameterMap;
    /**
	 * 用于缓存同一张report 中每一个ds生成的DataModel
	 */
    protected Map<String, DataModel> liveDataModelMap = new HashMap<String, DataModel>();

    public ReportContext(Map<String, Object> parameterMap) {
        // The raw map is wrapped through CalculatorMap.create; the calculator field is not set
        // here and must be assigned before any dataset lookup.
        this.parameterMap = CalculatorMap.create(parameterMap);
    }

    /**
	 * 得到数据集对应的ResultSet。 如果存在则返回，不存在则创建之。
	 * 
	 * @param name
	 *            数据集的名字
	 * @return 该name对应的ResultSet
	 */ 
    protected DataModel __us_name2ResultSet(String name) {
        // Slot 0 holds the resolved name and slot 1 an already decided model, set only when a
        // formula name evaluated to null.
        Object datas[] = this.dealWithDsName( name);
        if (datas[1] != null){
            return (DataModel)datas[1];
        }
        return this.__s_name2ResultSet((String)datas[0]);
    }
    
    protected DataModel __s_name2ResultSet(String name) { 
        // The TableDataSource is read from the calculator's attributes, and the shared cache map
        // is passed so that repeated names reuse one model.
        return SynchronizedLiveDataModelUtils.getLiveDataModel(liveDataModelMap, this.calculator, 
                    (TableDataSource)this.calculator.getAttribute(TableDataSource.class), name);
    }   
    
    /**
	 * 获得新的ResultSet.
	 * @param name 名称
	 * @param newAttrMap 计算时额外压入计算器的参数
	 * @return 新的ResultSet
	 */
    protected DataModel __us_name2New_ResultSet(String name, Map newAttrMap) {
        Object datas[] = this.dealWithDsName( name);
        if (datas[1] != null){
            return (DataModel)datas[1];
        }
        String dsName = (String)datas[0];
        // The extra parameters are visible only while this model is created, then removed again so
        // later evaluations do not see them.
        ParameterMapNameSpace newNameSpace = ParameterMapNameSpace.create(newAttrMap);
        calculator.pushNameSpace(newNameSpace);

        DataModel resultSet = SynchronizedLiveDataModelUtils.getSourceTableData(
                (TableDataSource)this.calculator.getAttribute(TableDataSource.class), dsName)
		        .createDataModel(calculator);
        calculator.removeNameSpace(newNameSpace);
        return resultSet;
    }

    // 处理dsName
    protected Object[]  dealWithDsName(String name) {
        Object datas[] = new Object[2];
        String tempDsName = name;
        // For example "=expr" is evaluated without its "=" and the string form of the result
        // becomes the dataset name.
        if (tempDsName.startsWith("=")) {
            try {
                Object ds = calculator.evalValue(tempDsName.substring(1));
                // A formula that evaluates to null gives the empty data model instead of a lookup.
                if (ds == null) {
                    datas[1] = DataModel.EMPTY_DATAMODEL;
                } else {
                    tempDsName = ds.toString();
                }

            } catch (UtilEvalError ee) {
                // 解析错误时打印log
                StringBuffer errString = new StringBuffer();
                // On an evaluation error the message is logged and the name is kept unchanged, "="
                // prefix included.
                errString.append("error happens at resovle TableData");
                errString.append("\n");
                errString.append("formula expression is ");
                errString.append(tempDsName);
                errString.append("\n");
                errString.append("error message is ");
                errString.append(ee.getMessage());

                FRContext.getLogger().error(errString.toString(), ee);
            }
        }
        datas[0] = tempDsName;
        return datas;
    }

    /**
	 * 释放TableData对应的DataModel.
	 */
    public void releaseTableData() {
        String key = null;
        Set keySet = this.liveDataModelMap.keySet();
        Iterator it = keySet.iterator();
        while(it.hasNext()){
            key = (String)it.next();
            DataModel dataModel = this.liveDataModelMap.get(key);
            if(dataModel != null){
                try{
                    // A failed release is logged and the loop carries on, so every cached model
                    // still gets its release call.
                    dataModel.release();
                } catch(Exception e){
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // Cleared afterwards so the next lookup builds new models.
        liveDataModelMap.clear();
        SynchronizedLiveDataModelUtils.put(null);
    }

    /**
	 * 获得SQLResultSet.
	 *
	 * @param data 数据库数据集
     * @param sql 自定义的sql
	 * @return SQLResultSet 结果
	 */
    public DataModel createDBDataModel(DBTableData data, String sql) {
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(data, sql);
	}

    public Calculator getCurrentCalculator() {
        // The base class has no calculator to offer and returns null.
        return null;
    }

    public long execute4Expand(Actor actor) {
        // The base returns the current time in milliseconds, which the dependency scheduler stores
        // as the element's cost.
        return System.currentTimeMillis();
    }

    public ResultBlock execute4Poly(Actor actor, long costTotal) {
        return null;
    }

    protected ResultECReport execute4ECReport(Actor actor, long costTotal) {
        return null;
    }
}
