// Stand-in for the host's logger, handing on to java.util.logging.
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();

    private Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }

    /**
     * 定时任务的日志
     */
    public void scheduleInfo(String taskName, String message) {
        logger.log(Level.INFO, "[Schedule] " + taskName + ": " + message);
    }

    public void scheduleError(String taskName, String message, Throwable e) {
        logger.log(Level.SEVERE, "[Schedule] " + taskName + ": " + message, e);
    }

    /**
     * SAP同步任务的日志
     */
    public void sapSynInfo(String taskName, String message) {
        logger.log(Level.INFO, "[SAP] " + taskName + ": " + message);
    }

    public void sapSynError(String taskName, String message, Throwable e) {
        logger.log(Level.SEVERE, "[SAP] " + taskName + ": " + message, e);
    }
}
