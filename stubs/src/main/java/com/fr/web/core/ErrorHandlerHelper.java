// Stand-in for the host's error pages: logs the message and answers it as an error (404: what was asked for is not there).
package com.fr.web.core;

import com.fr.base.FRContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorHandlerHelper {

    private static final ErrorHandler HANDLER = new ErrorHandler();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return HANDLER;
    }

    public static class ErrorHandler {

        public void error(HttpServletRequest req, HttpServletResponse res, String message) throws IOException {
            FRContext.getLogger().error(message);
            res.sendError(HttpServletResponse.SC_NOT_FOUND, message);
        }
    }
}
