/*
 * Exposes a parameter map to formula evaluation as a namespace, resolving variable names against a
 * CalculatorMap built by the static create methods.
 */
package com.fr.report.core.formula;

import com.fr.base.Parameter;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 参数命名空间
 *
 */
public class ParameterNameSpace extends AbstractNameSpace {
	/**
	 * 创建命名空间
	 * @param pas 参数数组
	 * @return 命名空间
	 */
	public static ParameterNameSpace create(Parameter[] pas) {
		return new ParameterNameSpace(CalculatorMap.create(pas));
	}
	
	/**
	 * 创建命名空间
	 * @param parameters 参数映射表
	 * @return 命名空间
	 */
	public static ParameterNameSpace create(Map parameters) {
		return new ParameterNameSpace(CalculatorMap.create(parameters));
	}
	
	private CalculatorMap calculatorMap;
	
	private ParameterNameSpace(CalculatorMap calculatorMap) {
		super();
		this.calculatorMap = calculatorMap;
	}
	
	/**
	 * 获取变量值
	 * @param varName 变量名
	 */
	public Object getVariable(Object varName, CalculatorProvider calculator) {
		if(varName == null) {
			return null;
		}
		String realVarName = varName.toString();
		// A leading "$" is dropped, so "$year" and "year" look up the same entry.
		if(realVarName.startsWith("$")) {
			realVarName = realVarName.substring(1);
		}
		Object value = calculatorMap.get(realVarName);
		// When nothing or an empty string is found, the UTF-8 URL-encoded name is tried. For
		// example, "my year" is retried as "my+year". If encoding fails, the first result is kept.
		if(value == null || StringUtils.isEmpty(value.toString())) {
			try {
				value = calculatorMap.get(URLEncoder.encode(realVarName.toString(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return value;
	}
}
