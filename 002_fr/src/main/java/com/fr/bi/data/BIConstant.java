/*
 * Holds the BI module's shared constants, grouped into nested classes that act as namespaces for
 * type codes, status bytes, cluster action codes, chart and filter kinds, cube file names, and
 * memory and paging limits. Loading the class reads the JVM's data-model property and processor
 * count, derives a thread pool size, and logs a warning when the model reads "32". A few nested
 * classes also hold logic. These are a pair of null-tolerant comparators, a chart-type mapping, a
 * builder for chart click scripts, and three factories. Each factory turns a filter JSON object
 * into a number, date or string filter value by its integer "type" and then lets that value parse
 * the rest.
 */
package com.fr.bi.data;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.bi.report.data.filter.value.date.DateFilterValue;
import com.fr.bi.report.data.filter.value.date.DateInRangeFilterValue;
import com.fr.bi.report.data.filter.value.date.DateNotInRangeFilterValue;
import com.fr.bi.report.data.filter.value.date.DateNotNullFilterValue;
import com.fr.bi.report.data.filter.value.date.DateNullFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberBottomNFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberInRangeFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberLargeThanOREqualsAvgFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberNotInRangeFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberNotNullFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberNullFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberSmallThanAvgFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberTopNFilterValue;
import com.fr.bi.report.data.filter.value.string.StringEndWithFilterValue;
import com.fr.bi.report.data.filter.value.string.StringFilterValue;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.filter.value.string.StringLikeFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNotINFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNotLikeFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNotNullFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNullFilterValue;
import com.fr.bi.report.data.filter.value.string.StringStartWithFilterValue;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public final class BIConstant {
	//判断当前Jdk是否位32位
	public final static String JDK_TYPE = System.getProperty("sun.arch.data.model");
	/**
	 * Must stay below JDK_TYPE. Static initializers run top to bottom, and reading a later field
	 * by its simple name here would not compile.
	 */
	public final static boolean isx86_32JDK = ComparatorUtils.equals(JDK_TYPE, "32");
	public static int AVAILABLEPROCESSORS = Runtime.getRuntime().availableProcessors();
	/**
	 * Computed once at class load from the value AVAILABLEPROCESSORS has then, so 4 processors
	 * give 8. Neither field is final, and assigning AVAILABLEPROCESSORS later does not recompute
	 * this size. The max with 1 keeps the size at 2 or more.
	 */
	public static int THREADPOOLSIZE = Math.max(1, AVAILABLEPROCESSORS) * 2;

	public static final String CONN_STRING = "__##__";

	static {
		// Runs once, when the class is first initialized, after the fields above are set, so the
		// flag and processor count are ready here. The warning goes to both the FR logger and
		// standard output; the processor count is printed on every load.
		if (isx86_32JDK) {
			String surgest = "警告：当前系统为32位JDK, 请选择64位JDK运行, 以便提供最好性能体验";
			FRContext.getLogger().info(surgest);
			System.out.println(surgest);
		}

		System.out.println("可用CPU数量为:" + AVAILABLEPROCESSORS);
	}

	public final static class COMPARATOR {
		public final static class STRING {
			/**
			 * Raw comparators are assigned to String-typed fields, which compiles with an
			 * unchecked warning. The String versions are the same instances and keep the same null
			 * ordering.
			 */
			public static final Comparator<String> ASC_STRING_CC = COMPARABLE.ASC;
			public static final Comparator<String> DESC_STRING_CC = COMPARABLE.DESC;
		}

		public final static class COMPARABLE {
			/**
			 * Shared stateless instances; both implement Serializable, so a serializable sorted
			 * collection holding one can still be serialized.
			 */
			public static final Comparator ASC = new AscComparator();
			public static final Comparator DESC = new DescComparator();

			// 降序，null排在最后
			private static class DescComparator implements Comparator<Comparable>, Serializable {
				@Override
				public int compare(Comparable o1, Comparable o2) {
					// Two nulls compare equal. A lone null sorts after any value: null vs "a"
					// gives 1, and "a" vs null gives -1. Otherwise the arguments are swapped into
					// o2.compareTo(o1) to reverse natural order, so "b" comes before "a".
					if (o1 == null && o2 == null) {
						return 0;
					}
					return o1 == null && o2 != null ? 1
							: o1 != null && o2 == null ? -1 : o2.compareTo(o1);
				}
			}

			// 升序，null排在最前
			private static class AscComparator implements Comparator<Comparable>, Serializable {
				@Override
				public int compare(Comparable o1, Comparable o2) {
					// Mirror of the descending rule: a lone null sorts first (null vs "a" gives
					// -1), and two non-null values use o1.compareTo(o2). Values must be mutually
					// comparable, or compareTo may throw ClassCastException.
					if (o1 == null && o2 == null) {
						return 0;
					}
					return o1 == null && o2 != null ? -1
							: o1 != null && o2 == null ? 1 : o1.compareTo(o2);
				}
			}
		}
	}

	public static final class CLUSTER {
		public static final int SOCKETPORT = 11203;
		public static final class TRANS {
			public static final String NULLOBJECT = "object_null";
		}
		public static final class STATUS {
			/**
			 * Node status codes run 0 to 6 with no repeats.
			 */
			public static final byte OFFLINE = 0;
			public static final byte ONLINE = 1;					
			public static final byte STOP = 2;					
			public static final byte GENERATINGTABLE = 3;	
			public static final byte GENERATIONRELATION = 4; 		
			public static final byte RENAMEFILE = 5; 
			public static final byte READY = 6;

		}
		public final static class ACTIONLIST {
			/**
			 * Action codes run from 0 to 37 with no gaps or repeats, 38 codes in all. A signed
			 * byte tops out at 127, so any new code must stay at or below that.
			 */
			public static final byte BICLUSTERGETCONNECTIONACTION = 0;
			public static final byte BICLUSTERGETFORMULARELATIONACTION = 1;
			public static final byte BICLUSTERGETGROUPRELATIONACTION = 2;
			public static final byte BICLUSTERGETIMPORTCONNNECTION = 3;
			public static final byte BICLUSTERGETISCONTAINSTABLEACTION = 4;
			public static final byte BICLUSTERGETISFOREIGNKEYFROMMASTERACTION = 5;
			public static final byte BICLUSTERGETISPRIMAYKEYFROMMASTERACTION = 6;
			public static final byte BICLUSTERGETTABLEDATAACTION = 7;
			public static final byte BICLUSTERGETTABLESLAVEACTION = 8;
			public static final byte BICLUSTERGETUNIONRELATIONACTION = 9;
			public static final byte BICLUSTERRECEIVESLAVEMSGACTION = 10;
			public static final byte BICLUSTERREGISTTABLEACTION = 11;
			public static final byte BICLUSTERSETSLAVESTATUSACTION = 12;
			public static final byte BICHANGESLAVESTATUSACTION = 13;
			public static final byte BICLUSTERDELETESLAVETEMPFOLDERACTION = 14;
			public static final byte BICLUSTERRELEASEALLINDEXACTION = 15;
			public static final byte BICLUSTERTESTSLAVEACTION = 16;
			public static final byte BICREATEGROUPEDMAPACTION = 17;
			public static final byte BIGETGROUPCOUNTFROMSLAVEACTION = 18;
			public static final byte BIGETINDICESFROMSLAVEACTION = 19;
			public static final byte BIGETROWSCOUNTFROMSLAVEACTION = 20;
			public static final byte BIGETROWSFROMSLAVEACTION = 21;
			public static final byte BIGETTABLEVERSIONFROMSLAVEACTION = 22;
			public static final byte BIGETVALUEFROMSLAVEACTION = 23;
			public static final byte BILOADGROUPFROMSALVEACTION = 24;
			public static final byte BILOADGROUPGVIFROMSALVEACTION = 25;
			public static final byte BILOADGROUPKEYFROMSALVEACTION = 26;
			public static final byte BILOADGROUPSIZEFROMSALVEACTION = 27;
			public static final byte BISLAVEGENERATEBASICLINKACTION = 28;
			public static final byte BISLAVEGENERATEBASICTABLEACTION = 29;
			public static final byte BISLAVEGENERATEINUSELINKACTION = 30;
			public static final byte BISLAVEGETTABLEDATACOLUMNSDURINGGCACTION = 31;
			public static final byte BISLAVEGETTABLEDATAHASNOINDEXDURINGGCACTION = 32;
			public static final byte BISLAVEGETTABLEGENERATEDACTION = 33;
			public static final byte BISLAVERENAMETOCURRENTDIRECTACTION = 34;
			public static final byte BIGETFILEFROMSLAVEACTION = 35;
			public static final byte BIGETNUMBERNULLINDEXACTION = 36;
			public static final byte BIGETFORMULAFILTERINDEXACTION = 37;
		}
	}

	public final static class STATUS {
		/**
		 * Load states run 0 to 3 with no repeats.
		 */
		public static final byte UNLOAD = 0;
		public static final byte LOADING = 1;
		public static final byte LOADED = 2;
		public static final byte UPDATING = 3;

	}

	/**
	 * 内存策略设置
	 *
	 */
	public static class MEMORY {
		/**
		 * Both operands are cast to double before dividing; int division would make 10 / 15 equal
		 * 0. The result is about 0.667.
		 */
		public static final double RELEASE_PERCENT_LINE = (double) 10 / (double) 15;
		public static final int RELEASE_LEFT_VALUE_LINE = 128;
		public static final int RELEASE_SCHEDULE = 3600000;

		public static final int NONE_USE_LINE = 3;
		public static final int RELEASE_TO_DISK_LINE = 3;
		public static final int RELEASE_TO_DISK_TIMECHECK = 3600000;
	}

	public static class UPDATE {
		/**
		 * Days 1 to 7 use java.util.Calendar's day-of-week numbers, Sunday first, and 0 stands for
		 * every day.
		 */
		public static final int EVER_DAY = 0;
		public static final int EVER_SUNDAY = 1;
		public static final int EVER_MONDAY = 2;
		public static final int EVER_TUESDAY = 3;
		public static final int EVER_WEDNESDAY = 4;
		public static final int EVER_THURSDAY = 5;
		public static final int EVER_FRIDAY = 6;
		public static final int EVER_SATURDAY =7;
	}

	public static class DATEEDITOR {
		/**
		 * BEFORE/START and AFTER/END share the values 0 and 1, so the value alone does not show
		 * which pair it belongs to.
		 */
		public final static int BEFORE = 0;
		public final static int AFTER = 1;
		public final static int START = 0;
		public final static int END = 1;		
	}

	public final static class CLASS {
		/**
		 * Type codes run 0 to 9 with no repeats.
		 */
		public static final int INTEGER = 0;
		public static final int LONG = 1;
		public static final int DOUBLE = 2;
		public static final int FLOAT = 3;
		public static final int DATE = 4;
		public static final int STRING = 5;
		public static final int BOOLEAN = 6;
		public static final int TIMESTAMP = 7;
		public static final int DECIMAL = 8;
		public static final int TIME = 9;
	}



	public final static class TARGET {
		/**
		 * 3 is not assigned here; COUNTER jumps to 4.
		 */
		public final static int NUMBER = 0;
		public final static int TIMEDELTRA = 1;
		public final static int CALCULATOR = 2;
		public final static int COUNTER = 4;

		public final static class CAL {
			public final static int FORMULA = 0;
			public final static int CONFIGURATION = 1;
		}

		public final static class CALVALUE {

			public final static int SUMOFALL = 0;
			public final static int PERIOD = 1;
			public final static int SUMOFABOVE = 2;
			public final static int RANK = 3;

			public final static class RANKTPYE {
				public final static int ASC = 0;
				public final static int DESC = 1;
			}
		}

		public final static class CALPOSITION {
			public final static int ALL = 0;
			public final static int INGROUP = 1;
		}
	}

	public final static class WIDGET {
		/**
		 * Table codes 0 and 8 share one number space with CHART's 2 to 7, so every widget kind has
		 * a distinct code and 1 is unused.
		 */
		public final static int TABLE_SUMARY = 0;
		public final static int TABLE_DETAIL = 8;

		public final static class CHART {
			public final static int AXES = 6;
			public final static int TIAO = 2;
			public final static int ACCUMULATED_TIAO = 3;
			public final static int PIE = 4;
			public final static int DASHBOARD = 5;
			public final static int MAP=7;
		}
	}

	public final static class COLUMN {
		/**
		 * TIMEDELTRA and CALCULATOR both equal 2. A comparison against either matches both, and a
		 * switch cannot list both as cases. FIELDNOTUSE is -1, outside the 0 to 4 range of the
		 * others.
		 */
		public final static int NUMBER = 0;
		public final static int STRING = 1;
		public final static int DATE = 3;
		public final static int TIMEDELTRA = 2;
		public final static int CALCULATOR = 2;
		public final static int FIELDSCALCULATOR = 4;
		public final static int FIELDNOTUSE = -1;

	}

	public final static class CHART {

		/**
		 * Codes run 0 to 8 and differ from WIDGET.CHART's. PIE is 4 in both, but TIAO is 5 here
		 * and 2 there, so the two sets must not be mixed.
		 */
		public final static int BAR = 0;
		public final static int ACCUMULATED_BAR = 1;
		public final static int LINE = 2;
		public final static int SQUARE = 3;
		public final static int PIE = 4;
		public final static int TIAO = 5;
		public final static int ACCUMULATED_TIAO = 6;
		public final static int DASHBOARD = 7;
		public final static int MAP =8;

		/**
		 * Ignores type and returns a new NoneFunction on each call.
		 */
		public static DataFunction getChartDataFunction(String type) {
			return new NoneFunction();
		}

		public static int getCombChartType(int charttype) {
			// Maps 0 to 1, 1 to 3, 2 to 2, 3 to 6 and 6 to 3. 4, 5, 7 and any other value, such as
			// MAP's 8 or a negative number, give 1. The result is always 1, 2, 3 or 6; for
			// example, 3 gives 6.
			switch (charttype) {
				case 0:
					return 1;
				case 1:
					return 3;
				case 2:
					return 2;
				case 3:
					return 6;
				case 4:
					return 1;
				case 5:
					return 1;
				case 6:
					return 3;
				case 7:
					return 1;
				default:
					return 1;
			}
		}

		/**
		 * Builds one JavaScript action whose parameters cate, series and value are bound to the
		 * formulas Category, Series and Value. If FR.BIDezi exists, the script passes those three
		 * values, the chart key and a JSON object of the given names to __setChartKey. Otherwise
		 * it packs six values into an array and calls window.android.setChartKey. Without that
		 * object it navigates to an ios:setChartKey: URL, where the array is joined with commas.
		 */
		public static NameJavaScriptGroup createChartHyperLink(String cateName,String seriesName, String chartKey) {
			JavaScriptImpl js = new JavaScriptImpl();
			js.setParameters(new Parameter[]{new Parameter("cate", new Formula("Category")),new Parameter("series", new Formula("Series")), new Parameter("value", new Formula("Value"))});
			StringBuffer js_content = new StringBuffer();
			js_content.append("if(FR.BIDezi){FR.BIDezi.__setChartKey(cate, series, value, '");
			js_content.append(escapeJs(chartKey) + "'");
			// If JSONObject.put throws, the exception is dropped and the JSON argument is never
			// appended, so __setChartKey then gets four arguments instead of five.
			try {
				JSONObject jo = new JSONObject();
				// Null names are left out of the object rather than stored, so it holds zero, one
				// or both keys; only seriesName "S" gives {"seriesName":"S"}.
				if (cateName != null) {
					jo.put("cateName", cateName);
				}
				if (seriesName != null) {
					jo.put("seriesName", seriesName);
				}
				js_content.append("," + jo.toString());
			} catch (JSONException ej) {
			}
			// In this branch cateName and seriesName are pasted in quoted, so a null name becomes
			// the text 'null'. chartKey sits inside single quotes in both branches, and these
			// values are escaped before they go into script source.
			js_content.append(");}else{var paraArray = [cate, series, value, '" + escapeJs(chartKey) + "', '" + escapeJs(cateName) + "', '" + escapeJs(seriesName)
							+ "']; if(window.android) {window.android.setChartKey(paraArray[0], paraArray[1], paraArray[2], paraArray[3], paraArray[4], paraArray[5]);} else {var url ='ios:setChartKey:' + paraArray; document.location = url;}}");
			// The finished source becomes the content of the single script wrapped in the returned
			// NameJavaScriptGroup.
			js.setContent(js_content.toString());
			NameJavaScriptGroup njsg = new NameJavaScriptGroup(js);
			return njsg;
		}

		private static String escapeJs(String s) {
			String str = String.valueOf(s);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
			return sb.toString();
		}
	}

	public final static class CHARTSTYLE {
		/**
		 * Each group of codes starts again at 0, so values from different groups overlap and must
		 * be read in their own group.
		 */
		public static final int SERICEPOSITION_DOWN = 0;
		public static final int SERICEPOSITION_RIGHT = 1;

		public static final int CLASSIFYDIRECTION_HORIZONTAL = 0;
		public static final int CLASSIFYDIRECTION_VERTICAL = 1;

		public static final int VALUE_UNIT_NONE = 0;
		public static final int VALUE_UNIT_TEN_THOUSAND = 1;
		public static final int VALUE_UNIT_MILLION = 2;
		public static final int VALUE_UNIT_HUNDRED_MILLION = 3;
	}

	public final static class CHARTTYPE {
		public final static int SINGLE_TARGET = 1;
		public final static int MUTILE_TARGET = 0;//不要改0
	}

	public final static class CHARTDEFINE {
		/**
		 * Each define pairs two ints, and all pairs are distinct. The second int is 1 only for the
		 * two accumulated kinds.
		 */
		public static final BIChartDefine BAR = new BIChartDefine(0, 0);
		public static final BIChartDefine ACCUMULATED_BAR = new BIChartDefine(0, 1);
		public static final BIChartDefine LINE = new BIChartDefine(1, 0);
		public static final BIChartDefine SQUARE = new BIChartDefine(4, 0);
		public static final BIChartDefine PIE = new BIChartDefine(3, 0);
		public static final BIChartDefine TIAO = new BIChartDefine(2, 0);
		public static final BIChartDefine ACCUMULATED_TIAO = new BIChartDefine(2, 1);
		public static final BIChartDefine DASHBOARD = new BIChartDefine(9, 0);
		public static final BIChartDefine MAP = new BIChartDefine(12, 0);
	}

	public final static class DATA {
		/**
		 * ABC is -1, below the 0 to 3 range of the other codes.
		 */
		public final static int ABC = -1;
		public final static int SORT = 0;
		public final static int GROUP = 1;
		public final static int CALCULATOR = 2;
		public final static int OCUPIED = 3;
	}

	public final static class DATE {
		public final static String FIELDNAME = "__current_time_is_now__";
		/**
		 * Granularities run 0 for YEAR to 4 for DAY.
		 */
		public final static int YEAR = 0;
		public final static int SEASON = 1;
		public final static int MONTH = 2;
		public final static int WEEK = 3;
		public final static int DAY = 4;

	}

	public final static class TARGETFILTERTYPE {
		public final static int CONTAINS = 0;// 在范围内
		public final static int NOTCONTAINS = 1;// 不在范围内
		public final static int LARGETHANOREQUALS = 2;// 大于或等于平均值
		public final static int SMALLTHAN = 3;// 小于平均值
		public final static int ISNULL = 4;// 为空
		public final static int NOTNULL = 5;// 不为空
		public final static int TOPN = 6;
		public final static int BOTTOMN = 7;

		/**
		 * Returns null when jo has no "type" key or its type is not 0 to 7. Otherwise it creates
		 * the matching filter value and lets it parse jo along with createDate. For example,
		 * {"type":6,...} yields a NumberTopNFilterValue after parseJSON, while {"type":9} yields
		 * null without parsing. Exceptions from getInt or parseJSON propagate to the caller.
		 */
		public static NumberFilterValue createNumberFilterValue(JSONObject jo, long createDate) throws Exception {

			NumberFilterValue fValue = null;
			if (jo.has("type")) {
				switch (jo.getInt("type")) {
					// 在范围内
					case TARGETFILTERTYPE.CONTAINS:
						fValue = new NumberInRangeFilterValue();
						break;
					// 不在范围内
					case TARGETFILTERTYPE.NOTCONTAINS:
						fValue = new NumberNotInRangeFilterValue();
						break;
					// 大于或等于平均值
					case TARGETFILTERTYPE.LARGETHANOREQUALS:
						fValue = new NumberLargeThanOREqualsAvgFilterValue();
						break;
					// 小于平均值
					case TARGETFILTERTYPE.SMALLTHAN:
						fValue = new NumberSmallThanAvgFilterValue();
						break;
					// 为空
					case TARGETFILTERTYPE.ISNULL:
						fValue = new NumberNullFilterValue();
						break;
					// 不为空
					case TARGETFILTERTYPE.NOTNULL:
						fValue = new NumberNotNullFilterValue();
						break;
					case TARGETFILTERTYPE.TOPN:
						fValue = new NumberTopNFilterValue();
						break;
					case TARGETFILTERTYPE.BOTTOMN:
						fValue = new NumberBottomNFilterValue();
						break;
					default:
						break;
				}
				// parseJSON runs only on a created value, so an unknown type never reaches it and
				// the method returns null.
				if (fValue != null) {
					fValue.parseJSON(jo, createDate);
				}
			}
			return fValue;

		}
	}

	public final static class DATEFILTERTYPE {
		public final static int CONTAINS = 0;// 在范围内
		public final static int NOTCONTAINS = 1;// 不在范围内
		public final static int ISNULL = 2;// 为空
		public final static int NOTNULL = 3;// 不为空
		public final static int DATEGROUPCONTAINS = 4;// 季节、年份、月--在范围内

		/**
		 * Same flow as the number factory, but only types 0 to 3 create a value. Any other type,
		 * or a missing "type" key, returns null with no parsing.
		 */
		public static DateFilterValue createDateFilterValue(JSONObject jo, long createDate) throws Exception {

			DateFilterValue fValue = null;
			if (jo.has("type")) {
				switch (jo.getInt("type")) {
					// 在范围内
					case DATEFILTERTYPE.CONTAINS:
						fValue = new DateInRangeFilterValue();
						break;
					// 不在范围内
					case DATEFILTERTYPE.NOTCONTAINS:
						fValue = new DateNotInRangeFilterValue();
						break;
					// 为空
					case DATEFILTERTYPE.ISNULL:
						fValue = new DateNullFilterValue();
						break;
					// 不为空
					case DATEFILTERTYPE.NOTNULL:
						fValue = new DateNotNullFilterValue();
						break;
					default:
						break;
				}
				if (fValue != null) {
					fValue.parseJSON(jo, createDate);
				}

			}
			return fValue;

		}
	}

	public final static class STRINGFILTERTYPE {
		public final static int CONTAINS = 0;// 在范围内
		public final static int NOTCONTAINS = 1;// 不在范围内
		public final static int LIKE = 2;// 包含
		public final static int NOTLIKE = 3;// 不包含
		public final static int ISNULL = 4;// 为空
		public final static int NOTNULL = 5;// 不为空
		public final static int STARTWITH = 6;// 开始于
		public final static int ENDWITH = 7;// 结束于

		/**
		 * Same flow, covering types 0 to 7: 2 gives a StringLikeFilterValue and 6 a
		 * StringStartWithFilterValue. A missing or other type gives null.
		 */
		public static StringFilterValue createStringFilterValue(JSONObject jo, long createDate) throws Exception {

			StringFilterValue fValue = null;
			if (jo.has("type")) {
				switch (jo.getInt("type")) {
					// 在范围内
					case STRINGFILTERTYPE.CONTAINS:
						fValue = new StringINFilterValue();

						break;
					// 不在范围内
					case STRINGFILTERTYPE.NOTCONTAINS:
						fValue = new StringNotINFilterValue();

						break;
					// 包含
					case STRINGFILTERTYPE.LIKE:

						fValue = new StringLikeFilterValue();
						break;
					// 不包含
					case STRINGFILTERTYPE.NOTLIKE:

						fValue = new StringNotLikeFilterValue();
						break;
					// 为空
					case STRINGFILTERTYPE.ISNULL:

						fValue = new StringNullFilterValue();
						break;
					// 不为空
					case STRINGFILTERTYPE.NOTNULL:

						fValue = new StringNotNullFilterValue();
						break;
					// 开始于
					case STRINGFILTERTYPE.STARTWITH:

						fValue = new StringStartWithFilterValue();
						break;
					// 结束于
					case STRINGFILTERTYPE.ENDWITH:

						fValue = new StringEndWithFilterValue();
						break;
					default:
						break;
				}
				if (fValue != null) {
					fValue.parseJSON(jo, createDate);
				}

			}
			return fValue;

		}
	}

	public final static class FILTER {
		/**
		 * The two strings name the joiners; the int kind codes run 0 to 6 with no repeats.
		 */
		public final static String AND = "and";
		public final static String OR = "or";
		public final static int STRING = 0;
		public final static int DATE_YEAR = 1;
		public final static int DATE_SEASON = 2;
		public final static int DATE_MONTH = 3;
		public final static int DATE_DELTRA = 4;
		public final static int NUMBER_FIELD = 5;
		public final static int STRING_CHECKBOX = 6;

	}

	public final static class SORT {
		/**
		 * Sort codes 0 to 2; CUSTOM follows the two fixed directions.
		 */
		public final static int ASC = 0;
		public final static int DESC = 1;
		public final static int CUSTOM = 2;
	}

	public final static class DATEGROUP {

	}

	public final static class DATEGROUP2 {
		/**
		 * DEFAULTGROUP aliases M, so it equals 3 and follows M if M changes.
		 */
		public final static int YMD = 0;
		public final static int Y = 1;
		public final static int S = 2;
		public final static int M = 3;
		public final static int W = 4;
		public final static int YMDHMS = 5;
		public final static int DEFAULTGROUP = M;
	}

	public final static class DATEDELTRA {
		/**
		 * Plain int arithmetic: 24*60*60*1000 = 86,400,000 and WEEK = 604,800,000, both below
		 * int's maximum of 2,147,483,647. A span of 25 days or more would overflow int, so longer
		 * spans need long.
		 */
		public final static int DAY = 24 * 60 * 60 * 1000;
		public final static int WEEK = 7 * DAY;
	}

	public final static class DATEMAP {

		public final static int monthIndex = 0;
		public final static int weekIndex = 1;
		public final static String TAG_DATE = "_date";

		public static final String dateFormatString = "yyyy/MM/dd";
		public static final DateFormat DATEFORMAT = new SimpleDateFormat(dateFormatString);
		/**
		 * Long.MIN_VALUE is below every other long, so a numeric comparison puts this value before
		 * any other.
		 */
		public static final long NULLDATE = Long.MIN_VALUE;
		/**
		 * Length of the pattern text, 10, which equals the length of any output of this pattern
		 * with a four-digit year.
		 */
		public final static int STRINGLENGTH = dateFormatString.length();

	}

	public final static class DATAFIELD {
		public final static int ROW = 0;
		public final static int COLUMN = 1;
		public final static int SUMARY = 2;
	}

	public final static class CALENDAR {

		public final static class MONTH {
			/**
			 * Zero-based like java.util.Calendar's month fields, so JANUARY is 0 and DECEMBER is
			 * 11.
			 */
			public final static int JANUARY = 0;
			public final static int FEBRUARY = 1;
			public final static int MARCH = 2;
			public final static int APRIL = 3;
			public final static int MAY = 4;
			public final static int JUNE = 5;
			public final static int JULY = 6;
			public final static int AUGUST = 7;
			public final static int SEPTEMBER = 8;
			public final static int OCTOBER = 9;
			public final static int NOVEMBER = 10;
			public final static int DECEMBER = 11;
		}

		public static class WEEK {

			/**
			 * One-based with Sunday first, the same numbers as java.util.Calendar's day-of-week
			 * fields.
			 */
			public final static int SUNDAY = 1;
			public final static int MONDAY = 2;
			public final static int TUESDAY = 3;
			public final static int WEDNESDAY = 4;
			public final static int THURSDAY = 5;
			public final static int FRIDAY = 6;
			public final static int SATURDAY = 7;
		}

		public final static class SEASON {
			/**
			 * Quarters are one-based, unlike MONTH above.
			 */
			public final static int Q1 = 1;
			public final static int Q2 = 2;
			public final static int Q3 = 3;
			public final static int Q4 = 4;
		}

	}

	public final static class SUMARY {
		/**
		 * Codes 0 to 4 come in the same order as the five names in SUMARYSTRING below.
		 */
		public final static int SUM = 0;
		public final static int MAX = 1;
		public final static int MIN = 2;
		public final static int AVG = 3;
		public final static int COUNT = 4;
	}

	public final static class SUMARYSTRING {
		public static final String SUM = "sum";
		public static final String MAX = "max";
		public static final String MIN = "min";
		public static final String AVG = "avg";
		public static final String COUNT = "count";

	}

	public final static class CBCELL {
		/**
		 * Cell codes run 0 to 6 with no repeats.
		 */
		public final static int NORMAL = 0;
		public final static int SUMARYNAME = 1;
		public final static int ROWFIELD = 2;
		public final static int SUMARYFIELD = 3;
		public final static int INCREASEFIELD = 4;
		public final static int DECREASESORTFIELD = 5;

		public final static int UNSORTFIELD = 6;
	}

	public final static class CUBEINDEX {
		/**
		 * CODE is the GBK charset name. NULLSTRING is a one-byte array holding NULLVALUE (-1), and
		 * ENDBYTE is 0.
		 */
		public static final String CODE = "GBK";
		public final static byte NULLVALUE = -1;
		public final static byte[] NULLSTRING = {NULLVALUE};
		public final static byte ENDBYTE = 0;
		public final static int NULLINDEX = -1;
		public final static String PART = ".part";
		public final static int rows = 7;

		public final static int indexLength = 64;
		/**
		 * Starts with the platform separator, giving /resources/cubes on Unix-like systems and
		 * \resources\cubes on Windows.
		 */
		public final static String BASEPATH = File.separator + "resources" + File.separator + "cubes";
		public final static String TEMPPATH = "_temp";

		public final static String groupPath = "group_";
		public final static String valuePath = "number_";
		public final static String indexPath = "index_";
		public final static String primaryPath = "primary_";
		public final static String MAINPATH = "main";
		public final static String OTHER = "other";

		public final static String SUFFIX = ".fcube";
		/**
		 * Same text as PART above.
		 */
		public final static String indexPart = ".part";
		public final static String VERSION_CUBE = "version_cube";
		public final static String VERSION_TABLE = "version_table";

		public final static String VERSION_INDEX = "version_index";
		public final static String VERSION_RELATION = "version_relation";
		public final static String link_index = "linkedindex";
		public final static String FILEPARTSLENGTH = "file_parts";

		public final static String GROUPLENGTH = "group_length";
		public final static String INDEX = "_index";

		public final static String SIZE = "_size";

	}

	public final static class GROUP {
		public final static String SEPARATOR = ",";
		public final static String NUMBERSEPA = "--";
	}

	// 表示没有权限
	public final static String NO_PRIVILEGE_NAME = "no_privilege";
	public final static String TOO_MANY_SUMARYS = "too_many_sumarys";

	public static final int x32_total_pageSplitRowStep = 24;
	/**
	 * Math.pow returns a double that is cast to long, which is exact for powers of two this small.
	 * Here 2^24 = 16,777,216, and below 2^20 = 1,048,576, so the x32 count is 16 times the x64
	 * one. Changing a step changes its count.
	 */
	public static final long x32_total_pageSplitRowCount = (long) Math.pow(2, x32_total_pageSplitRowStep);
	public static final int x64_pageSplitRowStep = 20;
	public static final long x64_pageSplitRowCount = (long) Math.pow(2, x64_pageSplitRowStep);

	public static final int RAREFACTIONGROUPLINE = 10;
	public static final int IDGROUPLINE = 3;

	public static final int tempRows = 8;
	public static final int LARGE_GROUP_LINE = 20000;
	public static final int MUTITHREADLESUMARYLINE = 20000000;

	public final static class STRINGGROUP {
		public static final int SAME_VALUE = 0;
		public static final int CUSTOMER = 1;


	}

}
