/*
 * Describes one task's result output as a FR_SCHEDULE_OUTPUT row, and writes the result workbook
 * to files. exportReportFiles always writes the CPR file first. It then writes one extra file for
 * each recognised format in outputFileFormat, and returns them all in that order.
 * getOutputFileActionList builds the email action once from the stored email columns and caches
 * it. getFileRepository roots result folders in the current Env directory.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.FRLogger;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务结果的输出: 存成哪些文件(总有.cpr, 另加outputFileFormat中逗号分隔的html, csv, txt),
 * 是否按用户各存一份, 发给谁
 */
public class ScheduledOutput {

    /**
     * Maps the fields to FR_SCHEDULE_OUTPUT columns. outputFileActionList has no column, so it is
     * rebuilt after each load.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ScheduledOutput.class,
            new Table("FR_SCHEDULE_OUTPUT"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(ScheduleConstants.ID, Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(ScheduleConstants.BASE_FILE_NAME, Types.VARCHAR, new ColumnSize(100), true),
                    new CommonFieldColumnMapper(ScheduleConstants.OUTPUT_FILE_FORMAT, Types.VARCHAR, new ColumnSize(100), true),
                    new CommonFieldColumnMapper(ScheduleConstants.IS_CREATE_CPR_BY_USERNAME, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(ScheduleConstants.IS_SEND_EMAIL_BY_USERNAME, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(ScheduleConstants.USERNAMES, Types.VARCHAR, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper("emailTo", Types.VARCHAR, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper("emailSubject", Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("emailContent", Types.VARCHAR, new ColumnSize(4000), true)
            },
            null,
            null);

    private long id = -1;
    private String baseFileName;
    private String outputFileFormat;
    private boolean isCreateCPRByUsername;
    private boolean isSendEmailByUsername;
    private String usernames;
    private String emailTo;
    private String emailSubject;
    private String emailContent;
    /**
     * Built lazily from emailTo, emailSubject and emailContent on first use.
     */
    private FileActionList outputFileActionList;

    /**
     * Built anew on each call from the current Env path, so it follows an Env change.
     */
    public FileRepository getFileRepository() {
        return new FileRepository(new File(FRContext.getCurrentEnv().getPath(), "schedule"));
    }

    public boolean isSendEmailByUsername() {
        return isSendEmailByUsername;
    }

    public boolean isCreateCPRByUsername() {
        return isCreateCPRByUsername;
    }

    /**
     * 逗号分隔的用户名
     */
    public String getUsernames() {
        return usernames;
    }

    public synchronized FileActionList getOutputFileActionList() {
        // A blank emailTo gives an action list of size 0. The list is cached, so it is built only
        // once per object.
        if (outputFileActionList == null) {
            outputFileActionList = new FileActionList(StringUtils.isBlank(emailTo) ? null
                    : new EmailNotification(emailTo, emailSubject, emailContent));
        }
        return outputFileActionList;
    }

    /**
     * 结果存成name加各后缀的文件, .cpr在前; name为空时用baseFileName, 也为空时用"result"
     */
    public File[] exportReportFiles(PageWorkBook book, String name, File dir) throws Exception {
        // Example: a blank name with baseFileName "sales" gives "sales". If both are blank, the
        // name is "result".
        if (StringUtils.isBlank(name)) {
            name = StringUtils.isBlank(baseFileName) ? "result" : baseFileName;
        }
        List<File> files = new ArrayList<File>();
        File cpr = new File(dir, name + ScheduleConstants.Suffix.CPR);
        // The CPR export needs book to be a PageRWorkBook. The stream is closed even when the
        // export throws.
        OutputStream out = new FileOutputStream(cpr);
        try {
            ((PageRWorkBook) book).export(out);
        } finally {
            out.close();
        }
        files.add(cpr);
        // Whitespace around each comma is dropped. Example: "html, csv" gives html and csv. A
        // blank value adds no extra files.
        String[] formats = StringUtils.isBlank(outputFileFormat) ? new String[0] : outputFileFormat.split("\\s*,\\s*");
        for (int i = 0; i < formats.length; i++) {
            // Only the exact lowercase names html, csv and txt pick an exporter.
            AbstractAppExporter exporter = "html".equals(formats[i]) ? new HTMLExporter() : "csv".equals(formats[i]) ? new CSVExporter()
                    : "txt".equals(formats[i]) ? new TextExporter() : null;
            // An unknown format is logged and skipped, and the remaining formats are still
            // written.
            if (exporter == null) {
                FRLogger.getLogger().error("[Schedule] no exporter for " + formats[i]);
            } else {
                files.add(export(exporter, (ResultWorkBook) book, new File(dir, name + "." + formats[i])));
            }
        }
        // If an exporter throws, the exception propagates, and files already written stay on disk.
        return files.toArray(new File[files.size()]);
    }

    /**
     * Writes book to file with exporter, closes the stream even on failure, and returns the same
     * file.
     */
    private static File export(AbstractAppExporter exporter, ResultWorkBook book, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            exporter.export(out, book);
        } finally {
            out.close();
        }
        return file;
    }
}
