/*
 * Runs a template sheet's verification formulas against the computed sheet and appends each
 * failure as a JSON entry to the caller's array. verifyReport builds a calculator with two name
 * spaces, the session's execution parameters and a cell lookup into the computed grid, and then
 * evaluates each verifier. verifyAllReports repeats this for every report in the workbook and
 * appends everything to the same array.
 */
package com.fr.web.core.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 填报校验: 模板sheet上的每条校验公式在算好的sheet上算(A1等为算好的格子, 其余名字为会话的参数),
 * 结果为false或算不出时加一条{fr_verifyinfo:{success:false, info:信息}}
 */
public class WriteVerifyHelper {

	private WriteVerifyHelper() {
	}

	public static void verifyReport(HttpServletRequest req, boolean isSubmit, ReportSessionIDInfor si, int reportIndex, JSONArray out) throws Exception {
		TemplateReport tpl = si.getWorkBookDefine().getTemplateReport(reportIndex);
		Object result = si.getReport2Show(reportIndex);
		// Only a worksheet template whose computed result is an element case is checked; anything
		// else adds nothing.
		if (!(tpl instanceof WorkSheet) || !(result instanceof ElementCase)) {
			return;
		}
		final ElementCase grid = (ElementCase) result;
		Calculator calculator = Calculator.createCalculator();
		calculator.pushNameSpace(ParameterMapNameSpace.create(si.getParameterMap4Execute()));
		// Names that are cell references such as A1 resolve to the cell element at that column and
		// row; any other name gives null from this name space.
		calculator.pushNameSpace(new AbstractNameSpace() {
			public Object getVariable(Object var, CalculatorProvider c) {
				return var instanceof ColumnRow ? grid.getCellElement(((ColumnRow) var).column, ((ColumnRow) var).row) : null;
			}
		});
		List<String[]> verifiers = ((WorkSheet) tpl).getVerifiers();
		for (int i = 0; i < verifiers.size(); i++) {
			// Each verifier is a pair: index 0 is the formula and index 1 is the message shown on
			// failure.
			String info = verifiers.get(i)[1];
			boolean success;
			try {
				// Only an explicit Boolean.FALSE counts as failure; null, numbers and any other
				// value pass.
				success = !Boolean.FALSE.equals(calculator.evalValue(verifiers.get(i)[0]));
			} catch (UtilEvalError e) {
				success = false;
				// The evaluation error text is appended in brackets, so the entry shows both the
				// rule's message and why it could not be evaluated.
				info = info + " (" + e.getMessage() + ")";
			}
			if (!success) {
				JSONObject jo = new JSONObject();
				jo.put("success", false);
				jo.put("info", info);
				JSONObject value = new JSONObject();
				value.put("fr_verifyinfo", jo);
				out.put(value);
			}
		}
	}

	public static void verifyAllReports(HttpServletRequest req, boolean isSubmit, ReportSessionIDInfor si, JSONArray out) throws Exception {
		// Reports are checked in index order, so failures appear in the array grouped by report.
		for (int i = 0; i < si.getWorkBookDefine().getReportCount(); i++) {
			verifyReport(req, isSubmit, si, i, out);
		}
	}
}
