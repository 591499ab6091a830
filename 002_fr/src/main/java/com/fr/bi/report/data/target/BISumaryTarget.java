/*
 * Base for summary targets parsed from a widget's JSON: parseTarget picks the concrete class from
 * the type field, records the widget name and lets the instance parse itself, which adds the
 * summary type and an optional TargetStyle on top of the base parsing. targetMap is filled later
 * through setTargetMap, and createSumaryKey is left to each subclass.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * 汇总指标:名字,汇总方式(sum,max,min,count,avg),样式
 */
public abstract class BISumaryTarget extends BITargetAndDimension implements BIStyleTarget {

    private String sumary_type;
    private String widgetName;
    private TargetStyle style;
    /**
     * Null until setTargetMap is called.
     */
    protected Map<String, TargetGettingKey> targetMap;

    /**
     * type: 0 字段指标, 2 计算指标, 4 记录数; 其他为null
     */
    public static BISumaryTarget parseTarget(JSONObject jo, String widgetName, long userId) throws Exception {
        BISumaryTarget target = null;
        // A missing type counts as a number target; any type other than the three cases returns
        // null instead of throwing.
        int type = jo.has("type") ? jo.getInt("type") : BIConstant.TARGET.NUMBER;
        switch (type) {
            case BIConstant.TARGET.NUMBER:
                target = new BINumberTarget();
                break;
            case BIConstant.TARGET.CALCULATOR:
                target = new BIFormulaCalculateTarget();
                break;
            case BIConstant.TARGET.COUNTER:
                target = new BICounterTarget();
                break;
            default:
                return null;
        }
        // The widget name is set before parseJSON so it is already in place while the target
        // parses.
        target.widgetName = widgetName;
        target.parseJSON(jo, userId);
        return target;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // Summary type and style keep their previous values when their keys are absent, so a
        // target parsed without style has a null style.
        if (jo.has("sumary")) {
            sumary_type = jo.getString("sumary");
        }
        if (jo.has("style")) {
            style = new TargetStyle();
            style.parseJSON(jo.getJSONObject("style"));
        }
    }

    public String getSuamryType() {
        return sumary_type;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public TargetStyle getStyle() {
        return style;
    }

    public void setTargetMap(Map<String, TargetGettingKey> targetMap) {
        this.targetMap = targetMap;
    }

    public abstract BITargetKey createSumaryKey();

    /**
     * 指标到各维度用到的关联
     */
    public void calculateUsedRelations(Set<ColumnFieldKey> columnFieldKeys, Set<BITableRelation.BITableField> fields, BIDimension[] dimensions) {
    }
}
