/*
 * The checked exception thrown when sending a result mail fails. It keeps the original exception
 * as its cause.
 */
package com.fr.schedule.output;

/**
 * 邮件发不出去
 */
public class EmailException extends Exception {

    public EmailException(String message, Throwable cause) {
        super(message, cause);
    }
}
