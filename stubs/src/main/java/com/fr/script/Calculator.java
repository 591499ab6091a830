// Stand-in for the host's formula calculator: parses formulas and evaluates them against its name spaces.
package com.fr.script;

import com.fr.base.ParameterMapNameSpace;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Calculator implements CalculatorProvider {

    private static final ThreadLocal<Map> THREAD_VARIABLES = new ThreadLocal<Map>();

    private Map attributes = new HashMap();
    private Map<String, Object> variables = new HashMap<String, Object>();
    private List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private ColumnRow currentColumnRow;

    /**
     * 新的计算器; 当前线程登记了变量(如会话里的fr_username, fr_authority)时, 它们是最底层的名字空间
     */
    public static Calculator createCalculator() {
        Calculator calculator = new Calculator();
        Map threadVariables = THREAD_VARIABLES.get();
        if (threadVariables != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(threadVariables));
        }
        return calculator;
    }

    /**
     * 登记当前线程(一次请求)的变量, null清掉
     */
    public static void setThreadVariables(Map variables) {
        if (variables == null) {
            THREAD_VARIABLES.remove();
        } else {
            THREAD_VARIABLES.set(variables);
        }
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    /**
     * 给名字一个值, 它比所有名字空间都先查
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaces.add(nameSpace);
    }

    public void removeNameSpace(NameSpace nameSpace) {
        nameSpaces.remove(nameSpace);
    }

    public void setCurrentColumnRow(ColumnRow columnRow) {
        this.currentColumnRow = columnRow;
    }

    /**
     * 解析公式, 开头的"="可有可无
     */
    public Atom parse(String formula) throws ANTLRException {
        return new FormulaParser(formula).parse();
    }

    public Object eval(Atom atom) throws UtilEvalError {
        return atom.eval(this);
    }

    public Object evalValue(String formula) throws UtilEvalError {
        try {
            return eval(parse(formula));
        } catch (ANTLRException e) {
            throw new UtilEvalError(e.getMessage(), e);
        }
    }

    /**
     * 先查set的名字, 再从最后压入的名字空间往前查; 单元格换成它们的值, 只有一个时不用数组
     */
    public Object resolveVariable(Object var) throws UtilEvalError {
        if (var instanceof String && variables.containsKey(var)) {
            return variables.get(var);
        }
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getVariable(var, this);
            if (value != null) {
                return toValue(value);
            }
        }
        return null;
    }

    private static Object toValue(Object value) {
        if (value instanceof CellElement) {
            return toValue(((CellElement) value).getValue());
        }
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (array.length == 1 && array[0] instanceof CellElement) {
                return toValue(array[0]);
            }
            Object[] values = new Object[array.length];
            for (int i = 0; i < array.length; i++) {
                values[i] = toValue(array[i]);
            }
            return values;
        }
        return value == Primitive.NULL ? null : value;
    }

    public Object evalValue(com.fr.base.Formula formula) throws UtilEvalError {
        return evalValue(formula.getContent());
    }

    /**
     * 去掉set的名字
     */
    public void remove(String name) {
        variables.remove(name);
    }

    /**
     * 算公式文本, 同evalValue
     */
    public Object eval(String formula) throws UtilEvalError {
        return evalValue(formula);
    }

    /**
     * 参数表当作名字空间
     */
    public void pushNameSpace(Map parameters) {
        pushNameSpace(com.fr.base.ParameterMapNameSpace.create(parameters));
    }

    private static ThreadLocal<NameSpace> threadSavedNameSpace = new ThreadLocal<NameSpace>();

    /**
     * 当前线程留着的名字空间, null时清掉
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            threadSavedNameSpace.remove();
        } else {
            threadSavedNameSpace.set(nameSpace);
        }
    }
}
