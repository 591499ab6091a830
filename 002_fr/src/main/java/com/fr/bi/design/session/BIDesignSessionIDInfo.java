/*
 * Keeps the state of one user's analysis session: the parsed report and its widgets, an on-demand
 * result workbook for display, per-widget paging flags, control filter values, drill bindings and
 * the user's permission filters. The constructor loads the packages the user may use and their
 * permission filters before anything else. createFilterGvi combines every control filter except
 * the requesting widget's with AND, then ANDs in the permission index from
 * createUserRightFilterColumnKey, which is cached per table until parseUserRightMap reloads the
 * rules. parseJSON replaces the report and drops the display workbook, and getWorkBook2Show
 * rebuilds an empty one on next access.
 */
package com.fr.bi.design.session;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.cell.BICellWriter;
import com.fr.bi.report.data.target.filter.GeneralFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.bi.report.widget.BIWidget;
import com.fr.data.TableDataSource;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.LogDuaration;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.BIWorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 前端的用户session，用于在分析页面处理行为
 */
public class BIDesignSessionIDInfo extends SessionIDInfor implements
		ReportSession, LogDuaration {
	
	private static final long serialVersionUID = 2123121513421L;
	// 内容提供者
	private Actor policy = ActorFactory.getActor("bi");
	// 要展示的结果表
	private ResultWorkBook book2Show;
	//当前的Providor
	private BIWeblet let;
	
	//注册的报表
	private BIReport report = new BIReport();

	/**
	 * Drill filters bound by name; every access also locks on the map itself.
	 */
	private Map<String, FilterDimensionForDrill> bindSettingMap = new Hashtable<String, FilterDimensionForDrill>();

	/**
	 * User whose rights apply; it is compared with the super manager ID to bypass the permission
	 * checks.
	 */
	private long userId;
	
	//当前登录用户权限
	private Map<String, List<TargetFilter>> currentUserRightFilterMap = new HashMap<String, List<TargetFilter>>();
	//权限GVI 清空时由JSON的加载引发
	transient private Map<BITableKey, GroupValueIndex> userRightCKIndexMap = new ConcurrentHashMap<BITableKey, GroupValueIndex>();
	/**
	 * Packages the user may analyse, loaded once in the constructor.
	 */
	private Set<String> allAvailablePacks = new HashSet<String>();

    /**
     * Whether each widget, by name, has another page; unknown widgets read as false.
     */
    private Map<String, Boolean> hasNextPageMap = new ConcurrentHashMap<String, Boolean>();

	public void setWidgetHasNextPage(String widgetName, boolean nextPage) {
		hasNextPageMap.put(widgetName, nextPage);
	}

	/**
	 * Moves the flag to the new name; nothing happens when the old name has no flag.
	 */
	public synchronized void renameWidget(String oldName, String newName) {
		Boolean a = hasNextPageMap.get(oldName);
		if (a != null) {
			hasNextPageMap.remove(oldName);
			hasNextPageMap.put(newName, a);
		}
	}

	public boolean hasNextPage(String widgetName) {
		Boolean a = hasNextPageMap.get(widgetName);
		return a == null ? false : a;
	}

    /**
     * Filters set by each control, keyed by control name; createFilterGvi reads all of them.
     */
    private Map<String, List<TargetFilter>> filterMap = new ConcurrentHashMap<String, List<TargetFilter>>();

    public void setControlValue(String name, List<TargetFilter> filter) {
        filterMap.put(name, filter);
    }

    /**
     * Moves a control's filters to the new name, replacing any already held there; unknown names
     * are ignored.
     */
    public void renameControl(String oldName, String newName) {
        List<TargetFilter> a = filterMap.get(oldName);
        if(a != null) {
            filterMap.remove(oldName);
            filterMap.put(newName, a);
        }
    }

    public void removeControl(String controlName) {
        filterMap.remove(controlName);
    }

	public void clearControlValue() {
		filterMap.clear();
	}

    /**
     * Example: control A has two filters and control B has one; called with sourceWidget A, this
     * yields B's filter ANDed with the user's permission index. A's own filters are skipped, so a
     * control does not filter itself. With no control filters, the permission index alone is
     * returned.
     */
    public GroupValueIndex createFilterGvi(ColumnKey[] dimensions, BITableKey key, String sourceWidget) {
		// The key is replaced by its createKey form before use, so the control filters and the
		// permission cache both see that form.
		key = key.createKey();
		GroupValueIndex a = null;
		for (Map.Entry<String, List<TargetFilter>> stringListEntry : filterMap.entrySet()) {
			if(ComparatorUtils.equals(sourceWidget, stringListEntry.getKey())) {
				continue;
			}
			for (TargetFilter targetFilter : stringListEntry.getValue()) {
				GroupValueIndex b = targetFilter.createFilterIndex(dimensions, key);
				a  = a == null ? b : a.AND(b);
			}
		}
		//user Right
		GroupValueIndex userRight =  createUserRightFilterColumnKey(dimensions, key);
		return a == null ? userRight : a.AND(userRight);
	}

	/**
	 * The overloads pass null for the dimensions, the source widget or both.
	 */
	public GroupValueIndex createFilterGvi(BITableKey key) {
		return createFilterGvi(key, null);
	}

	public GroupValueIndex createFilterGvi(ColumnKey[] dimensions, BITableKey key) {
		return createFilterGvi(dimensions, key, null);
	}

	public GroupValueIndex createFilterGvi(BITableKey key, String widgetName) {
		return createFilterGvi(null, key, widgetName);
	}

	/**
	 * packageName是否可分析看权限
	 */
	public boolean isPackAvailableForDesign(String packName){
		// The super manager may analyse every package; other users only those loaded in the
		// constructor.
		if(userId == UserControl.getInstance().getSuperManagerID()){
			return true;
	    }
		return allAvailablePacks.contains(packName);
	}
	
	 /**
     * 根据当前的表和维度生成相关权限索引
     *
     */
    public GroupValueIndex createUserRightFilterColumnKey (ColumnKey[] dimension, BITableKey tableKey) {
    	// The super manager sees every row: a fresh all-true index sized to the table's row count,
    	// which is not cached.
    	if(userId == UserControl.getInstance().getSuperManagerID()){
            //creat一个全是true索引
    		long rowCount = CubeIndexLoader.getInstance().getTableIndex(tableKey).getRowCount();
    		return LargeGroupValueIndex.createAllShowIndex(rowCount);
        }
    	// The cache is keyed by table alone; the dimensions take part only when the index is first
    	// built.
    	GroupValueIndex index = userRightCKIndexMap.get(tableKey);
	    if(index == null){
	    	long rowCount = CubeIndexLoader.getInstance().getTableIndex(tableKey).getRowCount();
	    	// Filters from every package containing the table are ORed, so a row is visible if any
	    	// rule allows it. Example: package P1 allows rows 1 and 2 and P2 allows row 3, so rows
	    	// 1, 2 and 3 are shown.
	    	Iterator itor = CubeManager.getCubeManager().getPackageNameIterator(tableKey);
	    	//权限Filter按开放范围
	    	GroupValueIndex gvi = null;
		    while(itor.hasNext()){
		    	String packName = (String) itor.next();
		    	List<TargetFilter> filterList = currentUserRightFilterMap.get(packName);
		    	if(filterList == null)continue;
		    	for(TargetFilter filter : filterList){
		    		if(filter == null){
		                continue;
		            }
		    		GroupValueIndex newGvi = filter.createFilterIndex(dimension, tableKey);
		    		if(gvi == null){
		    			gvi = newGvi;
		    		}else{
		    			gvi = gvi.OR(newGvi);
		    		}
		    	}
		    }
		    // When none of the table's packages has rules, the whole table is visible.
		    if(gvi == null){
		    	gvi = LargeGroupValueIndex.createAllShowIndex(rowCount);
		    }
	    	userRightCKIndexMap.put(tableKey, gvi);
	    	index = gvi;
	    }
	    return index;
    }
	 
	//读取userId对应的所有权限控制
	public void parseUserRightMap(Iterator<Map.Entry<String, List<JSONObject>>> itor) throws Exception {
		// Rebuilds the rules from scratch. Each package gets a list even if none of its filters
		// parse, and such an empty list adds nothing in createUserRightFilterColumnKey.
		currentUserRightFilterMap.clear();
		 while(itor.hasNext()){
		    	Map.Entry<String, List<JSONObject>> entity = itor.next();
		    	String packName = entity.getKey();
		    	List<JSONObject> list =  entity.getValue();
		    	List<TargetFilter> filterList = new ArrayList<TargetFilter>();
		    	currentUserRightFilterMap.put(packName, filterList);
		    	int size = list.size();
		    	for(int i = 0; i < size; i++){
		    		// Filters are parsed with this session's userId, so userId must be set before
		    		// this runs.
		    		TargetFilter filter = GeneralFilter.parseFilter(list.get(i), userId);
		    		if(filter != null){
		    			filterList.add(filter);
		    		}
		    	}
		    }
		 // Cached permission indexes were built from the old rules, so they are dropped and the
		 // next request rebuilds them.
		 userRightCKIndexMap.clear();
	}

	/**
	 * 
	 * @param remoteAddress
	 *            访问者的地址
	 */
	public BIDesignSessionIDInfo(String remoteAddress,BIWeblet let, long userId) {
		super();

		this.remoteAddress = remoteAddress;
		this.parameterMap4Execute = CalculatorMap.createEmptyMap();
        this.let = let;
        // userId is assigned before rights are loaded because the package and filter loading below
        // uses it.
        this.userId = userId;
        // A failure here is printed and rethrown, so no session is created without its right filters.
        try {
			allAvailablePacks = BIBusiPackManager.getInstance().loadAllAvailablePackages(userId);
			parseUserRightMap(BIBusiPackManager.getInstance().getUserFilterValuesIterator(userId, allAvailablePacks));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}//查询当前用户权限并保存以供后面过滤
        this.updateTime();

	}

	public BIWeblet getBIWeblet(){
		return let;
	}

	@Override
	public String getWebTitle() {
        return "FBI-NEW";
	}

	@Override
	public void release() {
		// Clears the thread's saved calculator name space before dropping the display workbook.
		Calculator.putThreadSavedNameSpace(null);
	    this.releaseShowBook();//清空附带的反应当前页面数据的workbook
	}

	@Override
	public TableDataSource getTableDataSource() {
		return null;
	}


	@Override
	public TemplateWorkBook getWorkBookDefine() {
		return null;
	}

	/**
	 * Resolves only cell-range names, against the first element case of report 0 of the display
	 * workbook; any other name, or a report with no element case, gives null.
	 */
	protected Object resolveVariable(Object name, CalculatorProvider provider){
	    if(name instanceof ColumnRowRange){
	        Iterator it = this.getWorkBook2Show().getResultReport(0).iteratorOfElementCase();
	        if(it.hasNext()){
	            ElementCase ec =  (ElementCase)it.next();
	            return SimpleColumnRowNameSpace.resolveColumnRowRange(
	                    (ColumnRowRange)name, ec);
	        }
	    }
	    return null;
	}

	public void setBindWidgeValue(String bindName, FilterDimensionForDrill value){
		synchronized (bindSettingMap) {
			this.bindSettingMap.put(bindName, value);
		}
	}

	public FilterDimensionForDrill getBindWidgetValue(String bindName){
		FilterDimensionForDrill dimension = null;
		synchronized (bindSettingMap) {
			dimension = bindSettingMap.get(bindName);
		}
		return dimension;
	}

	public  void removeBindWidgetValue(String bindName){
		synchronized (bindSettingMap) {
			this.bindSettingMap.remove(bindName);
		}
	}
	
	
	/**
	 * Creates an empty analysis workbook with one sheet named bi, using the session's parameter
	 * map, but only when none exists.
	 */
	private synchronized void initBook2Show() {
		if (book2Show == null) {
			//包装一个空的workbook
			book2Show = new AnalyRWorkBook(getParameterMap4Execute());

			((AnalyRWorkBook)book2Show).addReport("bi", new AnalyPolySheet());
		}
	}
	
	
	/**
	 * 从request里获取参数后解析本session对应的workbook，获取其书写的sheet所拥有的block的tag数组
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            服务器响应
	 * @throws Exception
	 */
	public void writeSheetContent(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
			// The reportIndex request parameter must be an integer; a missing or non-numeric value
			// makes Integer.parseInt throw before anything is written.
			int reportIndexID = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
			ReportRepositoryDeal repository = new ReportRepositoryDeal(request, this, 96); 
			Tag div = new Tag("div");
			div.cls("sheet-container");
			
			int size = report.getWidgetsCount();
			
			// Renders one block per widget, in the report's widget order, with each workbook built
			// for this session.
			for(int i = 0; i < size; i++){
				div.sub(createTagByWorkBook(report.getWidgetName(i), report.createWorkBook(i, sessionID), repository, reportIndexID));
			}
			
			// The writer is closed after the single write, so nothing more can be sent on this
			// response.
			PrintWriter writerr = WebUtils.createPrintWriter(response);
			writerr.write(div.toString());
			writerr.flush();
			writerr.close();
	}
	
	
	public Tag createTagByWorkBook(String name, TemplateWorkBook book, Repository repository, int index){
		// Requires a BIWorkBook whose execution yields a BIAnalyResultWorkBook; the block at
		// position 0 of the report at index is the one rendered.
		ResultWorkBook workbook = ((BIWorkBook)book).execute4BI(getParameterMap4Execute());
		BICellWriter writter = new BICellWriter(repository, index, ReportUtils.getReportSettings(workbook.getReport(0)));
		AnalyPolyBlock block = (AnalyPolyBlock) ((BIAnalyResultWorkBook)workbook).getBIAnalyReport(index).getBlock(0);
		return block.getTag(HTMLWriter.getInstance(), writter, index, repository);
	}

	/**
	 * Rebuilds the display workbook when it is missing or holds no reports.
	 */
	public synchronized ResultWorkBook getWorkBook2Show() {
		if (book2Show == null || book2Show.getReportCount() == 0) {
			initBook2Show();
		}
		return book2Show;
	}
	
	public FineBook getContextBook() {
		return getWorkBook2Show();
	}
	@Override
	public String getCssLinks(Map request) {

		return null;
	}

	@Override
	public String getJsLinks(Map request) {
			
		return null;
	}

	@Override
	public Actor getActor() {
		return this.policy;
	}
	
	@Override
	public ResultReport getReport2Show(int index){
		return getWorkBook2Show().getResultReport(index);
	}

	public int getReportCount() {
		return getContextBook().getReportCount();
	}

	public String getReportName(int index) {
		return getContextBook().getReportName(index);
	}
	
	/**
	 * Replacing the report invalidates the display workbook, which is rebuilt empty on the next
	 * getWorkBook2Show call.
	 */
	public void parseJSON(JSONObject jo) throws Exception{
		report.parseJSON(jo, userId);
		
		book2Show = null;
	}
	
	public BIReport getBIReport(){
		return this.report;
	}
	
	/**
	 * Clears the display workbook's table data and removes its reports before dropping it.
	 */
	public void releaseShowBook(){
		if(book2Show != null){
			this.book2Show.clearAllTableData();
			int size = book2Show.getReportCount();
			for(int i = 0 ; i < size; i++){
				book2Show.removeReport(i);
			}
			book2Show = null;
		}
	}
	
	
	public void clearAllBooks(){
		
	}
	
	public void removeBookByName(String widgetName){
		
	}
	
	/**
	 * Returns null for an unknown widget; otherwise the page value set below stays on the widget
	 * after this call.
	 */
	public ResultWorkBook getExportBookByName(String widgetName){
		BIWidget widget = report.getWidgetByName(widgetName);
		if(widget != null){
			//获取导出的workbook设置，默认是全页
			widget.setPage(-1);
			return (ResultWorkBook)((BIWorkBook)widget.createWorkBook(this.sessionID)).execute4BI(this.getParameterMap4Execute());
		}
		return null;
	}
	
	

	@Override
	public String getDuarationPrefix() {
		
		return getWebTitle();
	}

	public Map duarationParameters() {
		return super.duarationParameters();
	}

	@Override
	public File exportTemplateAsImage(HttpServletRequest req) {
		return null;
	}

}
