/*
 * Holds the recipients, subject and body for mailing a task's result files. It also filters which
 * files go out as attachments.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.schedule.util.ScheduleConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 把结果文件作为附件发邮件
 */
public class EmailNotification {

    private String toAddress;
    private String subject;
    private String content;

    /**
     * toAddress is only kept for getToAddress. doFileAction sends to the address passed to it.
     */
    public EmailNotification(String toAddress, String subject, String content) {
        this.toAddress = toAddress;
        this.subject = subject;
        this.content = content;
    }

    /**
     * 逗号分隔的地址
     */
    public String getToAddress() {
        return toAddress;
    }

    /**
     * .cpr只在服务器上看, 不作附件
     */
    public File[] getFilesToDealWith(File[] files) {
        // Keeps the input order and drops each file whose name ends with the CPR suffix. An empty
        // array gives an empty array.
        List<File> list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].getName().endsWith(ScheduleConstants.Suffix.CPR)) {
                list.add(files[i]);
            }
        }
        return list.toArray(new File[list.size()]);
    }

    /**
     * Sends one mail, with subject, content and files, through the configured email manager to
     * address.
     */
    public void doFileAction(File[] files, String address) throws EmailException {
        try {
            ConfigManager.getInstance().getEmailManager().send(address, null, null, subject, content, files);
        } catch (Exception e) {
            // Any failure from the mail manager is wrapped, with the target address in the
            // message.
            throw new EmailException("cannot send mail to " + address + ": " + e.getMessage(), e);
        }
    }
}
