/*
 * Produces view (cpr) output for a scheduled reportlet. Task parameters are evaluated into
 * parameter maps in record_list plus array parameters. The template is executed once per map, and
 * the files are exported into a directory for this task and fire time, with their names recorded
 * in info.xml. Depending on the scheduled output, the runs go once per email recipient's username,
 * mailing each user their own files, and once per configured username into per-user subdirectories
 * listed in usercpr.xml. A further run without a user carries out the file actions.
 * currentUserName is shared state that each caller sets before executeReportByUsername, which uses
 * it for the subdirectory, the fr_username parameter and the log text.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View Reportlet
 */
public class ViewReportletJob extends ReportletJob {
	private static final int SHOWTYPE = 1;
	/**
	 * Built fresh in each executeReport and rewritten to info.xml after every
	 * executeReportByUsername pass, so the file holds the entries collected so far.
	 */
	private ViewScheduleSavedInfo viewScheduleSavedInfo;
	/**
	 * Root output directory for this fire time; per-user runs write into subdirectories of it
	 * named by username.
	 */
	private File saveDirectory;
	//按用户名 执行 调度报表时  base的当前用户名
	private String currentUserName;
	
    /**
	 * Execute view
	 *
	 */
	protected void executeReport() {
		this.record_list = new ArrayList();
		this.arrayParaList = new ArrayList();
		
		//生成.cpr文件或cpr.zip文件时  并且记录用户
		saveDirectory = ScheduleUtils.getTaskTimeDirFile(scheduleTask.getScheduledOutput().getFileRepository(), scheduleTask.getName(), scheduledFireTime);
		// The directory is created before the reportlet is checked, so it exists even when the run
		// stops early.
		if (!saveDirectory.exists()) {
			StableUtils.mkdirs(saveDirectory);
		}
		
		try {
			reportlet = EngineModuleFactory.generateReportlet(reportPath);
			File reportletFile = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath}));
			if(!reportletFile.exists()){
				log.error("[Schedule] Not found reportlet: " + reportPath);				
				return ;
			}
			// Fills record_list with the parameter maps (one report run each below) and
			// arrayParaList with the Parameter objects whose names feed the output file names.
			ScheduleUtils.calculatorParameters(this.getExecuteParameter(), this.initCalculator(), this.record_list, this.arrayParaList);
			
			if(!checkExecuteFormula(this.record_list)){
				return;
			} 
			
			viewScheduleSavedInfo = new ViewScheduleSavedInfo();
			viewScheduleSavedInfo.setShowType(SHOWTYPE);
			if(!this.arrayParaList.isEmpty()){
				viewScheduleSavedInfo.setFArrayParameters((Parameter[])this.arrayParaList.toArray(new Parameter[this.arrayParaList.size()]));
			}
			String[] arrayParaNames = new String[arrayParaList.size()];
			for(int i=0, len=arrayParaNames.length; i<len; i++){
				arrayParaNames[i] = ((Parameter)arrayParaList.get(i)).getName();
			}
			//以用户名作为base重新执行任务
			ScheduledOutput so = scheduleTask.getScheduledOutput();
			ScheduleUserAndCPRFile suf = new ScheduleUserAndCPRFile();
			//邮箱对用户名的处理,即由目标用户名发送给目标用户名的邮箱
			if (so.isSendEmailByUsername()) {
				sendEmailByUserName(record_list, arrayParaNames);
			}
			//对于文件保存均按用户名来区分
			if (so.isCreateCPRByUsername()) {
				//按用户名保存
				String usernames = so.getUsernames();
				String[] username_array = new String[0];
				if (StringUtils.isNotBlank(usernames)) {
					username_array = usernames.split(",");
				}
				// Names are split on commas without trimming, and hasUser skips repeats, so "a,a"
				// runs once for "a".
				for (int i = 0, length = username_array.length; i < length; i++) {
				    if(!suf.hasUser(username_array[i])) {
				       this.currentUserName = username_array[i];
				       String finalCPRPath = executeReportByUsername(record_list, arrayParaNames, false, false);
				       suf.addPath(currentUserName, finalCPRPath);
				    }
				}
				// Per-user runs skip the file actions; one extra run without a user performs them
				// if any are configured.
				if(so.getOutputFileActionList().size()>0) {
					this.currentUserName = null;
					executeReportByUsername(record_list, arrayParaNames, false, true);
				}
			} else {
				//不按用户名保存
				this.currentUserName = null;
			    // A single run into the root directory that also performs the file actions.
			    executeReportByUsername(record_list, arrayParaNames, false, true);
			}
			// suf only gets entries in the per-user branch, so usercpr.xml is written only there.
			if (!suf.isEmpty()) {
				writeUserCprXML(suf);
			}
			log.info("[Schedule] The Task '" + this.scheduleTask.getName() + "' of " + this.reportPath + " has finished!");
		} catch (Exception ex) {
	    	dealWithException(ex);
		}
	}

	
	private void sendEmailByUserName(List record_list, String[] arrayParaNames)
			throws Exception {
		ScheduledOutput so = scheduleTask.getScheduledOutput();
		FileActionList fileActionList = so.getOutputFileActionList();
		String[] usernames = getUserNameFromAddress(fileActionList
				.getEmailNotification().getToAddress());
		for (int i = 0, usernames_length = usernames.length; i < usernames_length; i++) {
			this.currentUserName = usernames[i];
			executeReportByUsername(record_list, arrayParaNames, true, false);
		}
		fileActionList.setEmailNotification(null);// 邮件已按用户发送，置空以免在DoFileActionJob中再次发送
	}

	/**
	 * Maps each comma-separated address to the first username whose configured email equals it
	 * exactly. The user map is fetched again for every address. An address that matches no user
	 * leaves a null entry, which becomes that run's currentUserName.
	 */
	private String[] getUserNameFromAddress(String addresses) {
		if(StringUtils.isBlank(addresses)) {
			return new String[0];
		}
		String[] addressArray = addresses.split(",");
		String[] usernames = new String[addressArray.length];
		for (int i = 0, addressArray_length = addressArray.length; i < addressArray_length; i++) {
			String address = addressArray[i];
			Map userMap = ConfigManager.getInstance().getEmailManager()
					.getAllUsersMap();
			Set set = userMap.keySet();
			for (Iterator it = set.iterator(); it.hasNext();) {
				String username = (String) it.next();
				if (ComparatorUtils.equals(address, userMap.get(username))) {
					usernames[i] = username;
					break;
				}
			}
		}
		return usernames;
	}

	private String executeReportByUsername(List record_list,
			String[] arrayParaNames, boolean isSendEmail, final boolean doFileAction)
			throws Exception {
		String rpPath = scheduleTask.getReportletPath();
		// The report name is the text between the last "/" and the last ".", e.g.
		// "sales/month.cpt" gives "month".
		String reportName = rpPath.substring(rpPath.lastIndexOf("/") + 1, rpPath.lastIndexOf("."));
		File files[] = new File[0];
		
		final ScheduledOutput so = scheduleTask.getScheduledOutput();
		List fileList = new ArrayList();
		// The user subdirectory is built first and replaced by the root when the name is blank, so
		// no run writes into a folder named after a blank or null user.
		File directoryFile = new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName);
		if (StringUtils.isBlank(currentUserName)) {
			directoryFile = saveDirectory;
		}
		if (!directoryFile.exists()) {
			StableUtils.mkdirs(directoryFile);
		}
		for (int i = 0, record_list_size = record_list.size(); i < record_list_size; i++) {
			Map ps = (Map) record_list.get(i);
			if(StringUtils.isNotEmpty(currentUserName)) {
			   // The shared parameter map is changed in place, and each run overwrites fr_username
			   // so the template sees the current user.
			   ps.put("fr_username",currentUserName);
			} else {
				ps.put("fr_username","");
			}
			TemplateWorkBook wb = null;
			try{
			    wb = reportlet.createReport(new ScheduleReportletRequestImpl(ps));
			} catch(WebletException e){
				log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", rpPath));
			}
			
			// A workbook that could not be created ends this run with null; in per-user mode that
			// null is stored as the user's path.
			if (wb == null) {
				log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", rpPath));
				return null;
			}
			PageWorkBook pwb = (PageWorkBook) wb.execute(ps, ActorFactory.getActor("page"));
			
			String tname = ScheduleUtils.createOutputReportName(reportName, i, arrayParaNames);
			// files is replaced on each record, so the returned path is the first file exported
			// for the last record.
			files = so.exportReportFiles(pwb, tname, directoryFile);
			this.dealWithInfo(this.scheduleTask, files, ps, fileList, currentUserName);
		}
		this.exportViewScheduleSavedInfo(viewScheduleSavedInfo);
		// The recipient is looked up from the current user; with no address nothing is mailed, and
		// the method returns before any file action.
		if(isSendEmail){
			EmailNotification en = so.getOutputFileActionList().getEmailNotification();
			String address = ConfigManager.getInstance().getEmailManager().getAddress(currentUserName);
			if (StringUtils.isNotBlank(address)) {
				try{
					File[] dealWith = en.getFilesToDealWith((File[])fileList.toArray(new File[fileList.size()]));
					en.doFileAction(dealWith, address);
					//调度成功写到任务日志当中去
					DoFileActionJob.recordSuccess(scheduleTask, currentUserName);
				} catch(EmailException e) {
					log.error(e.getMessage());
					DoFileActionJob.recordError(scheduleTask, e,fileList,currentUserName);
				}
			}
			return files[0].getAbsolutePath();
		}
		if(doFileAction) {
			DoFileActionJob.doFileAction(scheduleTask, fileList);
		}
		
		// With an empty record_list, files is still the empty array here and files[0] throws
		// ArrayIndexOutOfBoundsException.
		return files[0].getAbsolutePath();
	}

	/**
	 * Logs success per exported record, resets the restart count, registers every file name in the
	 * saved info under its parameter map, and collects the non-.cpr files for the mail and file
	 * actions.
	 */
	private void dealWithInfo(ScheduleTask scheduleTask, File[] files, Map ps, List fileList, String currentUserName) {
		String text = Inter.getLocText("CPR_SUCESS");
		if (scheduleTask.getCounts() > 0) {
			text += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
		}
		if(StringUtils.isNotBlank(currentUserName)) {
			text+= ScheduleLogUtils.combineByBrackets("User", currentUserName);
		}
		log.scheduleInfo(scheduleTask.getName(), text);
		scheduleTask.setCounts(0);
		
		for(int i=0, len=files.length; i<len; i++){
			viewScheduleSavedInfo.addMapTemplateFileName(ps, files[i].getName());
			if(!files[i].getName().endsWith(".cpr")){
				fileList.add(files[i]);
			}
		}
	}
	
	protected void dealWithException(Exception e) {
		// Logs the failure with the restart count and the current user, if any, then calls
		// restartTask.
		String text = Inter.getLocText("CPR_FAILED");
		if (scheduleTask.getCounts() > 0) {
			text+= ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
		} 
		if(StringUtils.isNotBlank(currentUserName)) {
			text+= ScheduleLogUtils.combineByBrackets("User", currentUserName);
		}
		log.scheduleError(scheduleTask.getName(), text, e);
		restartTask();
		ScheduleLogUtils.error(e);
	}
	
    /**
     * Always writes to the root directory, whichever user the run was for.
     */
    private void exportViewScheduleSavedInfo(ViewScheduleSavedInfo viewScheduleSavedInfo2) throws FileNotFoundException {
    	BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "info.xml")), viewScheduleSavedInfo2);
	}
    
    private void writeUserCprXML(ScheduleUserAndCPRFile suf) throws FileNotFoundException {
    	BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "usercpr.xml")), suf);
    }
    
    
    /**
     * Exposes a parameter map as a ReportletRequest for createReport; it keeps the map itself, so
     * the fr_username put just before is visible.
     */
    private class ScheduleReportletRequestImpl implements ReportletRequest{
   	 	private Map map = null;
   	 	
   	 	public ScheduleReportletRequestImpl(Map map){
   	 		this.map = map;
   	 	}

   	 	public Object getParameter(String parName) {
   	 		return map.get(parName);
   	 	}

    }
}
