/*
 * Holds the constants shared by the scheduling code: one shared Random, string keys for task
 * settings and parameters, small int codes in nested holder classes, and the separators and file
 * suffixes used to build names. None of these values has behaviour of its own. Code that writes
 * task data and code that reads it must use the same key strings, so changing a value breaks
 * matching with anything already keyed by the old string.
 */
package com.fr.schedule.util;

import java.util.Random;

public class ScheduleConstants {

    /**
     * One Random instance that every caller of this class shares, instead of each caller making
     * its own.
     */
    public final static Random RANDOM = new Random();

    /**
     * These keys are wrapped in double underscores, so they differ in form from the camel-case
     * setting keys below and never equal any of them.
     */
    public final static String __TASK__ = "__task__";
    public final static String __REPORTLET__ = "__reportlet__";
    public final static String __REPORTLETPATH__ = "__reportletpath__";
    public final static String __RESTARTTASK__ = "__restarttask__";
    public final static String __ATTACHLIST__ = "__attachlist__";

    /**
     * Several of these keys spell the same words as TaskConfig's fields, for example repeatTime,
     * showType, executeFormula and executeClass.
     */
    public final static String TASK_PARAMETERS = "taskParameters";
    public final static String NAME = "name";
    public final static String REPEAT_TIME = "repeatTime";// 重复次数
    public final static String REPEAT_TIMES = "repeatTimes";// 重复间隔
    public final static String EXECUTE_FORMULA = "executeFormula";
    public final static String EXECUTE_CLASS = "executeClass";
    public final static String EXECUTE_TYPE = "executeType";
    public final static String ITRIGGER = "iTrigger";
    public final static String ITRIGGER_ID = "itriggerId";
    public final static String REPORTLET_PATH = "reportletPath";
    public final static String SHOW_TYPE = "showType";
    public final static String TRANSMIT_PARAMETERS = "transmitParameters";
    public final static String SCHEDULED_OUTPUT = "scheduledOutput";
    public final static String RECURRENCE_TYPE = "recurrenceType"; // 重复周期

    public final static String ID = "id";
    public final static String DESCRIPTION = "description";

    public final static String BASE_FILE_NAME = "baseFileName";
    public final static String FOLDER_ENTRY_ID = "folderEntryId";
    public final static String IS_CREATE_CPR_BY_USERNAME = "isCreateCPRByUsername";
    public final static String IS_SEND_EMAIL_BY_USERNAME = "isSendEmailByUsername";
    public final static String USERNAMES = "usernames";
    public final static String COUNTS = "counts";
    public final static String OUTPUT_FILE_FORMAT = "outputFileFormat";
    public final static String SCHEDULED_OUTPUT_ID = "scheduledOupputId";
    public final static String CUSTOM_CLASS_NAME = "customClassName";
    public final static String OUTPUT_FILE_ACTION_LIST = "outputFileActionList";
    public final static String FR_USERNAME = "fr_username"; // 用户名参数

    /**
     * These are int codes, not an enum, so a plain int field such as TaskConfig's executeType
     * accepts any number, and readers must compare it against these three values. Note that an
     * unset int field is 0, which equals NOLIMIT.
     */
    public static class ExecuteType{
    	public final static int NOLIMIT = 0;
    	public final static int FORMULA = 1;
    	public final static int EXECUTECLASS = 2;
    }
    /**
     * An unset int showType in TaskConfig is 0, which equals WRITE.
     */
    public static class ShowType{
    	public final static int WRITE = 0;
    	public final static int VIEW = 1;
    	public final static int ANALYSIS = 2;
    }
    
    /**
     * STATE_NONE is -1, outside the 0 to 2 range of the other three codes. The codes are not in
     * declaration order: COMPLETED is 2 and PAUSED is 1.
     */
    public static class State{
    	public final static int STATE_NORMAL = 0;
    	public final static int STATE_PAUSED = 1;
    	public final static int STATE_NONE = -1;
    	public final static int STATE_COMPLETED = 2;
    }
    
    /**
     * These are the pieces that ScheduleUtils.createOutputReportName joins. The two PARENTHESIS
     * values hold square brackets, so base "r" with params {"a","b"} and 3 gives r_[a_3,b_3].
     */
    public static class Spacer{
        public final static String COMMA = ",";
        public final static String UNDERLINE = "_";
        public final static String LEFT_PARENTHESIS = "[";
        public final static String RIGHT_PARENTHESIS = "]";
     }

    /**
     * Each suffix includes its leading dot, so it can be appended directly to a base file name.
     */
    public static class Suffix {
         public final static String XLS = ".xls";
         public final static String XLSX = ".xlsx";
         public final static String PDF = ".pdf";
         public final static String DOC = ".doc";
         public final static String DOCX = ".docx";
         public final static String CPR = ".cpr";
         public final static String PNG = ".png";
    }

    public static class OutputJsonType{
        public final static String EMAIL_NOTIFICATION = "emailNotification";
        public final static String FTP_TRANSMISSION = "ftpTransmission";
        public final static String PRINT_RWORKBOOK_ACTION = "printRWorkbookAction";
        public final static String CLASS_OUTPUT_FILE_ACTION = "classOutputFileAction";
    }
    
    /**
     * All five list separators below are the same comma. Keeping them separate lets one kind of
     * list change its separator alone. A name or address that itself contains a comma would be
     * split apart when such a list is parsed.
     */
    public final static String USERNAME_SPACER = ",";

    // sendmail userAddresses spacer
    public final static String ADDRESS_SPACER = ",";

    public final static String ID_SPACER = ",";

    public final static String OUTPUT_REPORT_NAME_SPACER = ",";

    public final static String TASK_NAME_SPACER = ",";
}
