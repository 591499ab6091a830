/*
 * Holds the follow-up actions for result files. Today that is only the optional email
 * notification, so the list holds zero or one entry.
 */
package com.fr.schedule.output;

/**
 * 结果文件生成后要做的事: 现有的只有发邮件
 */
public class FileActionList {

    private EmailNotification emailNotification;

    public FileActionList(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    /**
     * 0 when no notification is set, otherwise 1.
     */
    public int size() {
        return emailNotification == null ? 0 : 1;
    }

    /**
     * 不发邮件时为null
     */
    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    /**
     * Passing null removes the email action, and size drops to 0.
     */
    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }
}
