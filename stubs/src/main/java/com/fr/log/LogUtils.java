// Stand-in for the host's access log: executes a workbook and logs who ran which template with what parameters.
package com.fr.log;

import com.fr.general.FRLogger;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.stable.Actor;

import java.util.Map;

public class LogUtils {

    private LogUtils() {
    }

    public static PageWorkBook executeAndLogRecord(TemplateWorkBook book, String path, Object parameters, Actor actor) {
        FRLogger.getLogger().info("[Access] " + path + " " + parameters);
        return book.execute((Map) parameters, actor);
    }
}
