/*
 * Groups platform constants into nested holder classes: localized module titles, numeric module
 * ids with two lookup maps keyed by those ids, super-admin role identifiers, localized
 * all-department and all-post names, storage type codes and a privilege key name. Several fields
 * are computed by Inter.getLocText during class initialization rather than being literals.
 */
package com.fr.fs.web;

import com.fr.general.Inter;

import java.util.HashMap;

/**
 * 常量类
 */
public class FSConstants {

    /**
     * These fields are not final, and each is computed once by Inter.getLocText when PLATE is
     * first initialized.
     */
    public static final class PLATE {
        public static String PROCESS = Inter.getLocText("ProcessManager");
        public static String BIS = Inter.getLocText("BI_Data_Settings");
        public static String SCHEDULE = Inter.getLocText("Scheduler");
        public static String MOBILE = Inter.getLocText("Mobile_Dev_Binding");
        public static String BSDESIGNER = Inter.getLocText("BS-Design");
    }

    /**
     * Ids run from 1 to 18, with 4 and 6 unused. The maps below are keyed by these ids as Integer
     * objects through autoboxing, so a lookup must pass an Integer, not a Long or a String.
     */
    public static final class MODULEID {
        public static final int FSMANAGER = 1;
        public static final int REPORTMANAGER = 2;
        public static final int USER = 3;
        public static final int SERVERCONFIG = 5;
        public static final int BSDESIGNER = 7;
        public static final int REGISTER = 8;
        public static final int MONITOR = 9;
        public static final int VISITOR = 10;
        public static final int LOG = 11;
        public static final int SYSEXAM = 12;
        public static final int PROCESS = 13;
        public static final int TITLE = 14;
        public static final int BI = 15;
        public static final int SCHEDULE = 16;
        public static final int MOBILE = 17;
        public static final int PRIVILEGE = 18;
        /**
         * Maps every one of the 16 module ids to a text key; for example 7 maps to BS-Design, the
         * same key PLATE.BSDESIGNER is built from. The double-brace initializer creates an
         * anonymous HashMap subclass.
         */
        @SuppressWarnings("unchecked")
		public static HashMap I18NMAP = new HashMap(){
            {
                put(2, "Platform_Module_ReportManager");
                put(3, "Platform_Module_Customer");
                put(18, "PM-Privilege_Manager");
                put(16, "Scheduler");
                put(5, "platform_Module_ServerSettings");
                put(14, "FS-Look_And_Feel");
                put(8, "Platform_Module_RegisterInfo");
                put(9, "Platform_Module_Monitor");
                put(7, "BS-Design");
                put(13, "ProcessManager");
                put(17, "Mobile_Dev_Binding");
                put(15, "BI_Data_Settings");
                put(1, "Platform_Module_FSManager");
                put(10, "Platform_Module_AccessInfo");
                put(11, "Platform_Module_Log");
                put(12, "Platform_Module_SysExam");
            }
        };
        /**
         * Gives a display position to 11 of the ids, from 1 for REPORTMANAGER up to 11 for MOBILE.
         * Ids 1, 10, 11, 12 and 15 have no entry, so get returns null for them.
         */
        @SuppressWarnings("unchecked")
        public static HashMap ModuleSort = new HashMap() {
            {
                put(2, 1);
                put(3, 2);
                put(18, 3);
                put(16, 4);
                put(5, 5);
                put(14, 6);
                put(8, 7);
                put(9, 8);
                put(7, 9);
                put(13, 10);
                put(17, 11);
            }
        };
    }

    public static final class CUSTOMROLE {
        public static final String SUPER_ROLE_NAME = "SUPERROLE"; //超级管理员role名称
        public static final long SUPER_ROLE_ID = -999L;//超级管理员role的id
        public static final String COMPATIABLE_SUPER_SROLE_NAME = Inter.getLocText("Super-Admin");//超级管理员role名称
    }


    public static final class COMPANYROLE {
        /**
         * Resolved once at class initialization, like the other localized constants here.
         */
        public static final String DEPARTMENT_ALL_NAME = Inter.getLocText("Platform_Department_All");
        public static final String POST_ALL_NAME =
                Inter.getLocText("Platform_Post_All");
    }

    /* 服务器部分配置存放类型常量*/
    public static final class CONTROL {
        public static final int HSQLDAO = 0;
        public static final int TABLEDATA = 1;
    }


    public static final class P_KEYS{
        public static final String PRIVILEGE_AUTHENCATION_KEY = "fr_fs_auth_key";
    }
}
