// Stand-in for the host's visit state: the reports now visited (report, IP, user, start), as table data.
package com.fr.web.platform.cpt.server;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.MemoryDataModel;
import com.fr.script.Calculator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerVisitStateTableData implements TableData {

    private static final Map<String, Object[]> VISITS = new LinkedHashMap<String, Object[]>();

    /**
     * 记下一次访问, 同一会话再访问同一报表时只留最早的一次
     */
    public static void visit(String sessionID, String report, String ip, String username) {
        synchronized (VISITS) {
            String key = sessionID + "\n" + report;
            if (!VISITS.containsKey(key)) {
                VISITS.put(key, new Object[]{report, ip, username, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
            }
        }
    }

    public DataModel createDataModel(Calculator calculator) {
        MemoryDataModel model = new MemoryDataModel(new String[]{"report", "IP", "username", "start"});
        synchronized (VISITS) {
            for (Object[] row : VISITS.values()) {
                model.addRow(row.clone());
            }
        }
        return model;
    }
}
