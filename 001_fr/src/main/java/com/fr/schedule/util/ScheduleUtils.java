/*
 * Expands a task's report parameters into every value combination to run, and locates scheduled
 * results on disk. calculatorParameters walks the parameters once. Plain values and scalar formula
 * results go into every combination built so far. Formula arrays go through processFArray.
 * Table-column parameters are grouped by data set name and, after the loop, expanded row by row in
 * processTdName. Both expansions multiply the list through cartesian. The path helpers build
 * directories under the environment path plus a schedule folder, laid out as task, then date, then
 * time, and the timeInfo lookup returns null for directories that resolve outside that folder.
 */
package com.fr.schedule.util;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.TableColumn;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.util.ScheduleConstants.Spacer;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务调度公共方法
 *
 */
public class ScheduleUtils {
    private static FRLogger log = FRLogger.getLogger();

    /**
     * 计算参数，结果放入传入的集合中
     *
     * @param parameters 原始参数列表
     * @param calculator 计算引擎
     * @param result 计算后的参数组合集合
     * @param arrayParams 数组参数集合
     */
    public static void calculatorParameters(Parameter[] parameters, Calculator calculator, List<Map> result, List<Parameter> arrayParams) {
        // simpleParams starts as the only combination in allParams. After the first cartesian,
        // allParams holds new copies, so later writes to simpleParams no longer reach the
        // combinations. Example: A=1, a formula B giving an FArray [x,y], and two columns of one
        // data set with 3 rows give 1*2*3 = 6 maps.
        Map simpleParams = new ListMap();
        List allParams = new ArrayList();
        ArrayList arrayParas = new ArrayList();
        allParams.add(simpleParams);

        Map tableColumnMap = new ListMap();
        // parameters must not be null. A name that repeats overwrites the earlier value in every
        // current combination.
        for (Parameter parameter : parameters) {
            Object value = parameter.getValue();
            if (value instanceof TableColumn) {
                //过滤掉TableColumn，表字段
                processTableColumn((TableColumn) value, tableColumnMap, parameter);
            } else if (value instanceof Formula) {
                //参数类型为公式
                try{
                    Object valueResult = calculator.evalValue((Formula) value);
                    if (valueResult instanceof FArray) {
                        // The whole array goes straight into the caller's arrayParams here.
                        // Data-set columns are gathered in arrayParas and appended only at the
                        // end, so formula arrays always come first in that list.
                        allParams = processFArray(parameter, valueResult, allParams, arrayParams);
                    } else {
                        //其他类型直接计算
                        int size = allParams.size();
                        for (int i = 0; i < size; i++) {
                            ((Map) allParams.get(i)).put(parameter.getName(), valueResult);
                        }
                    }
                    simpleParams.put(parameter.getName(), valueResult);
                }catch (Exception e){
                    ScheduleLogUtils.error(e);
                }
            } else {
                //其它类型为数据时，不计算
                int size = allParams.size();
                for (int i = 0; i < size; i++) {
                    ((Map) allParams.get(i)).put(parameter.getName(), parameter.getValue());
                }
            }
        }

        // Columns from the same data set are read from the same row, not crossed with each other.
        // Two columns of a 3-row data set add a factor of 3, not 9.
        Set keySet = tableColumnMap.keySet();
        for (String tdName : (Set<String>)keySet) {
            allParams = processTdName(tdName, allParams, tableColumnMap, arrayParas);
        }
        // An empty FArray, a data set with no rows, or a failed expansion leaves allParams empty.
        // In that case result gets no combinations at all.
        result.addAll(allParams);
        arrayParams.addAll(arrayParas);
    }

    /**
    *
    * @param column tableColumn
    * @param tableColumnMap columnParams (Map(tdName,List(Parameter))):tableColumn参数map(以td为key)
    * @param parameter 参数
    */
   private static void processTableColumn(TableColumn column, Map tableColumnMap, Parameter parameter) {
       // Parameters are grouped under their data set name in the order they appear. processTdName
       // later reads each one's column index from the same TableColumn value.
       if(tableColumnMap.containsKey(column.getTableDataName())){
           ((List)tableColumnMap.get(column.getTableDataName())).add(parameter);
       }else {
           List parameters = new ArrayList();
           tableColumnMap.put(column.getTableDataName(), parameters);
           parameters.add(parameter);
       }
   }

    /**
    *
    * @param parameter 参数
    * @param valueResult fArrayResult 公式计算结果
    * @param allParams allParams:所有参数结果集合(Map)
    * @param arrayParas Parameters:数组参数集合
    * @return allParams
    */
   private static List<Map> processFArray(Parameter parameter, Object valueResult, List<Map> allParams, List<Parameter> arrayParas) {
       try {
           //存放arrayParameters
           arrayParas.add(new Parameter(parameter.getName(), valueResult));
           List fArrayList = new ArrayList();
           FArray fArray = (FArray) valueResult;
           int len = fArray.length();
           for (int i1 = 0; i1 < len; i1++) {
               Map fArrayMap = new ListMap();
               fArrayMap.put(parameter.getName(), fArray.elementAt(i1));
               fArrayList.add(fArrayMap);
           }
           return cartesian(allParams, fArrayList);
       }catch (Exception e){
           ScheduleLogUtils.error(e);
       }
       // Any failure returns an empty list, which replaces allParams and discards every
       // combination built so far.
       return new ArrayList<Map>();
   }

    /**
    * 数据集
    * @param tdName
    * @param allParams:所有参数结果集合（Map）
    * @param tableColumnMap
    * @param arrayParas 数组参数集合, 数据集的列也放进来
    * @return allParams
    */
   private static List<Map> processTdName(String tdName, List<Map> allParams, Map tableColumnMap, List<Parameter> arrayParas) {
       DataModel dataModel = null;
       try {
           TableData clonedTableData = DataCoreUtils.getClonedTableData(DatasourceManager.getInstance(), tdName);
           List columnParameters = (List) tableColumnMap.get(tdName);
           dataModel = clonedTableData.createDataModel(null);
           List tmParams = new ArrayList();
           int rowCount = dataModel.getRowCount();
           // Builds one map per data row. The map takes each column parameter's name to the cell
           // at that parameter's column index.
           for (int i = 0; i < rowCount; i++) {
               Map rowMaps = new ListMap();
               int jSize = columnParameters.size();
               for (int j = 0; j < jSize; j++) {
                   Parameter param = (Parameter) columnParameters.get(j);
                   int colIndex = ((TableColumn) param.getValue()).getColumnIndex();
                   rowMaps.put(param.getName(), dataModel.getValueAt(i, colIndex));
               }
               tmParams.add(rowMaps);
           }
           //数据集的列和数组参数一样, 一行一组
           for (int j = 0; j < columnParameters.size(); j++) {
               String name = ((Parameter) columnParameters.get(j)).getName();
               FArray values = new FArray();
               for (int i = 0; i < rowCount; i++) {
                   values.simpleAdd(((Map) tmParams.get(i)).get(name));
               }
               arrayParas.add(new Parameter(name, values));
           }
           return cartesian(allParams, tmParams);
       } catch (Exception e) {
           ScheduleLogUtils.error(e);
       } finally {
           // The data model is released whether the expansion succeeded or failed. A failure
           // during release is only logged.
           try {
               dataModel.release();
           } catch (Exception e) {
               ScheduleLogUtils.error(e);
           }
       }
       return new ArrayList<Map>();
   }

    /**
     * Each result map is a fresh copy of one map from A followed by one map from B, in A-major
     * order. The result therefore has |A|*|B| entries, and B's value wins for a key both share. If
     * either list is empty, the result is empty. The input maps are not modified.
     */
    public static List cartesian(List listA, List listB) {
        List mapList = new ArrayList();
        for (int i = 0; i < listA.size(); i++) {
            for (int j = 0; j < listB.size(); j++) {
                Map insideMap = new ListMap();
                insideMap.putAll((Map) listA.get(i));
                insideMap.putAll((Map) listB.get(j));
                mapList.add(insideMap);
            }
        }
        return mapList;
    }
    
    /**
     * 取得报表调度结果保存路径
     * 
     * @param date 时间
     * @param task 任务
     * @param report 报表
     * @return 路径
     * 
     */
    public static String getScheduleSavaPath(String date, String task, String report) {
        // Returns "" when there is no current environment. Otherwise returns
        // env/schedule/task/report with a trailing separator.
        String savaPath = "";
        if (FRContext.getCurrentEnv() != null) {
            savaPath = new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator).append("schedule")
                    .append(File.separator).append(task).append(File.separator).append(report).append(File.separator).toString();
        }
        return savaPath;
    }
    
    /**
     * 根据任务名称和输出结果名称获取保存文件的文件夹
     * @param taskName 输入的任务名称
     * @param out 输出结果的名称
     * @return 文件夹
     */
    public static File createDirectoryFromTaskNameAndActionName(String taskName,
            String out) {
        // Calls getCurrentEnv without a null check, so an environment must already be set. This
        // method only builds the File object; nothing is created on disk.
        String path = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "schedule",
                taskName, out});
        return new File(path);
    }
    
    /*
     * 展开所要创建备份的任务时间
     */
    private static List generateTriggerTimes(String task) {
        // The task folder must exist, and every entry under a date folder needs at least two
        // characters. Each entry name is split after its first two characters, so "0930" becomes
        // "<date folder> 09:30".
        List triggerTimes = new ArrayList();
        File[] times = new File(FRContext.getCurrentEnv().getPath() + File.separator + "schedule" + File.separator + task).listFiles();
        for (int i = 0, lenI = times.length; i < lenI; i++) {
            String[] history = times[i].list();
            for (int j = 0, lenJ = history.length; j < lenJ; j++) {
                triggerTimes.add(times[i].getName() + " "
                        + history[j].substring(0, 2) + ":"
                        + history[j].substring(2, history[j].length()));
            }
        }

        return triggerTimes;
    }
    
    
    /**
     * @param timeInfo 
     * @return 根据定时任务参数返回结果路径的文件
     */
    public static File getScheduleSavaPathFile(String[] timeInfo) {
        // A null or empty array gives null. A non-empty array needs at least three elements: task,
        // date and time.
        if(ArrayUtils.isEmpty(timeInfo)) {
        	return null;
        }
        String taskName = timeInfo[0];
        String date = timeInfo[1];
        String time = timeInfo[2];
        if (FRContext.getCurrentEnv() != null && StringUtils.isNotBlank(taskName)) {
        	StringBuffer dateDirBuffer = new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator).append("schedule")
        		.append(File.separator).append(taskName).append(File.separator).append(date).append(File.separator);
        	String dateDir = dateDirBuffer.toString();
            //锁定具体的结果文件夹
            if(StringUtils.isNotEmpty(time)) {
        	    // The folder's existence is not checked. It is returned only if its canonical path
        	    // lies inside the schedule folder.
        	    File resultDir = new File(dateDirBuffer.append(time).append(File.separator).toString());
        	    return isInScheduleDir(resultDir) ? resultDir : null;
            }
            //锁定到日期文件夹则只能锁定到第一个具体的结果文件夹
            else {
            	File scheduleDir = new File(dateDir);
            	if(scheduleDir.exists() && isInScheduleDir(scheduleDir)) {
            		// Returns whichever entry the file system lists first, and File.listFiles
            		// promises no order.
            		return scheduleDir.listFiles()[0];
            	}
            }
        }
        return null;
    }

    private static boolean isInScheduleDir(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links. A task name such as "../x"
            // therefore lands outside the folder and fails. Adding the separator to base means the
            // schedule folder itself fails too, and so does a sibling such as "schedule2".
            String base = new File(FRContext.getCurrentEnv().getPath() + File.separator + "schedule").getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            ScheduleLogUtils.error(e);
            return false;
        }
    }

    /**
     * @param map 定时任务参数Map（rest参数格式）
     * @return 定时执行任务的结果文件
     */
    public static File getScheduleSavaPathFile(Map map) {
        // The map needs String entries for "task" and "triggerTime"; double quotes are removed
        // from both. A time part of 09:30:15 becomes 093015 and is cut to 0930. A triggerTime with
        // no time part gets "" and so falls to the date-folder branch.
        String taskName = ((String)map.get("task")).replaceAll("\"", "");
        String[] triggerTime = ((String)map.get("triggerTime")).replaceAll("\"", "").trim().split("\\s+");
        if(triggerTime.length < 2){
            triggerTime = new String[] {triggerTime[0], ""};
        }
        triggerTime[1] = triggerTime[1].replaceAll(":", "");
        if(triggerTime[1].length() > 4) {
            triggerTime[1] = triggerTime[1].substring(0, 4);
        }
        String[] timeInfo = new String[] {taskName, triggerTime[0], triggerTime[1]};
        return getScheduleSavaPathFile(timeInfo);
    }
    
    /**
     * @param map 定时任务参数Map（rest参数格式）
     * @return 除去调度运行业务系统参数之外的报表参数Map
     */
    public static Map getParaMap(Map map) {
        // Drops the keys task, triggerTime and action, ignoring case, and copies the rest into a
        // new HashMap. The values are shared, not copied. Every key must be a String.
        Map paraMap = new HashMap();
        Set set = map.keySet();
        for(Object key :  set){
            if(((String)key).equalsIgnoreCase("task") ||((String)key).equalsIgnoreCase("triggerTime") ||((String)key).equalsIgnoreCase("action")){
                continue;
            }else{
                paraMap.put(key, map.get(key));
            }
        }
        return paraMap;
    }
    
    /**
     * 获取任务时间级别目录文件对象
     * 
     * @param repository
     *            文件仓库
     * @param taskName
     *            任务名称
     * @param time
     *            执行时间
     * @return 任务时间级别目录文件对象
     */
    public static File getTaskTimeDirFile(FileRepository repository,
            String taskName, Date time) {
        // Builds the same task/date/time layout through the repository. The final time folder is
        // only named here, not created.
        String timeStamp = DateUtils.TIMEFORMAT2.format(time);
        File dateDirFile = repository.getTaskDirFile(taskName + File.separator
                + DateUtils.DATEFORMAT2.format(time));
        return new File(dateDirFile, timeStamp);
    }
    
    private Date getTaskTimeByDir(String dir) {
        if(StringUtils.isEmpty(dir)) {
            return null;
        }
        // Splits on backslashes first and falls back to slashes when that gives fewer than three
        // pieces. The date is read from the third-from-last segment and the time from the
        // second-from-last, so the path must have one more segment after the time folder. A path
        // with fewer than three segments gives null, and so does a parse error.
        String[] dirElm = dir.split("\\\\");
        if(dirElm.length < 3) {
            dirElm = dir.split("/");
        }
        Date date = null;
        if(dirElm.length > 2) {
            try {
                date = DateUtils.DATEFORMAT2.parse(dirElm[dirElm.length - 3]);
                Date time = DateUtils.TIMEFORMAT2.parse(dirElm[dirElm.length - 2]);
                // Only the hours and minutes are copied from the parsed time. Everything else
                // keeps the value parsed from the date segment.
                date.setHours(time.getHours());
                date.setMinutes(time.getMinutes());
            } catch (ParseException e) {
                ScheduleLogUtils.error(e);
                return null;
            }
        }
        return date;
    }
    
    
    /**
     * @param baseFileName
     * @param enName
     * @param paramSet
     * @return
     */
    public static String createOutputReportName(String baseFileName, int enName, String[] paramSet) {
        // An empty paramSet gives "" rather than baseFileName. paramSet must not be null. Every
        // entry gets the same enName number appended after an underscore.
        if(paramSet.length < 1){
            return "";
        }
        StringBuilder reportName = new StringBuilder(baseFileName);
        reportName.append(Spacer.UNDERLINE);
        reportName.append(Spacer.LEFT_PARENTHESIS);
        for(int i = 0,size = paramSet.length; i < size; i ++){
            reportName.append(paramSet[i]).append(Spacer.UNDERLINE).append(enName);
            if(i < size - 1){
                reportName.append(Spacer.COMMA);
            }
        }
        reportName.append(Spacer.RIGHT_PARENTHESIS);
        return reportName.toString();
    }
    
}
