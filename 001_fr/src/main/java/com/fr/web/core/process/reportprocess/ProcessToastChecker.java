/*
 * Serves the process toasts of one user to the platform, reading two stores, remind toasts and
 * alert toasts, each through its own DAO. The type strings come from prototype RemindToast and
 * AlertToast objects. Read operations put both stores' records into a caller-supplied JSON array,
 * and update operations choose a store by type or clear both. DAO errors are logged or ignored and
 * never thrown to the caller.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.fservice.ToastChecker;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessToastDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.platform.SystemToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 流程的提醒显示
 */
public class ProcessToastChecker implements ToastChecker {
    /**
     * Ordered as the remind type first and the alert type second, as built in the constructor.
     */
    private String[] types;
    /**
     * Instances used only to read their type strings.
     */
    private RemindToast rt = new RemindToast();
    private AlertToast at = new AlertToast();

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way in.
     */
    private static ProcessToastChecker SC = new ProcessToastChecker();

    public static ProcessToastChecker getInstance() {
        return SC;
    }

    private ProcessToastChecker() {
        types = new String[]{rt.getType(), at.getType()};
    }

    public String[] getTypes() {
        return types;
    }

    /**
     * 获取尚未提醒过的内容
     */
    public void getFreshResult(JSONArray ja, long userId) {
        addResult(ja, userId, true);
    }

    /**
     * 获取全部提醒内容
     */
    public void getToastedResult(JSONArray ja, long userId) {
        addResult(ja, userId, false);
    }

    /**
     * 检索内容
     *
     * @param ja 结果数组
     * @param userId 用户ID
     * @param isFresh 是否只检索未提醒过的
     */
    private void addResult(JSONArray ja, long userId, boolean isFresh) {
        // The filter always contains userId; toasted=false is added only for fresh results, so
        // toasted results include records that were already shown.
        Map conditionMap = new HashMap();
        conditionMap.put("userId", userId);
        if (isFresh) {
            conditionMap.put("toasted", false);
        }
        try {
            // The alert list is extended in place with the remind results, so alert toasts come
            // first in the array; a failure in either query adds nothing at all.
            List result = AlertToastDAO.getInstance().listByFieldValues(conditionMap);
            result.addAll(RemindToastDAO.getInstance().listByFieldValues(conditionMap));

            SystemToast toast;
            for (Iterator itr = result.iterator(); itr.hasNext(); ) {
                toast = (SystemToast) itr.next();
                ja.put(toast.createJSONObject());
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on check");
        }
    }

    /**
     * 删除Toast
     *
     * @param type 提醒类型
     * @param id 提醒ID
     */
    public void deleteToast(String type, long id) {
        deleteOrMake(type, id, true);
    }

    /**
     * 设置Toast已经被提醒过
     *
     * @param type 提醒类型
     * @param id 提醒ID
     */
    public void makeToasted(String type, long id) {
        deleteOrMake(type, id, false);
    }

    private void deleteOrMake(String type, long id, boolean isDelete) {
        try {
            ProcessToastDAO dao;
            // Any type that does not equal the remind type, null included, is routed to the alert
            // store.
            if (ComparatorUtils.equals(type, rt.getType())) {
                dao = RemindToastDAO.getInstance();
            } else {
                dao = AlertToastDAO.getInstance();
            }

            if (isDelete) {
                dao.deleteByID(id);
            } else {
                dao.updateToasted(id);
            }

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    public boolean needCheck(long userId) {
        return ProcessUtils.P().hasProcessTask(userId);
    }

    /**
     * Handles the remind store and then the alert store; each has its own try, so a failure in one
     * does not stop the other.
     */
    public void makeAllToasted(long userId) {
        makeAllToasted(true, userId);
        makeAllToasted(false, userId);
    }

    private void makeAllToasted(boolean remind, long userId) {
        ProcessToastDAO dao = null;
        if (remind) {
            dao = RemindToastDAO.getInstance();
        } else {
            dao = AlertToastDAO.getInstance();
        }
        try {
            // Every toast of the user is updated one record at a time, whatever its current
            // toasted state; the first exception silently skips the rest of that store.
            List<SystemToast> result = dao.listByFieldValue("userId", userId);
            for (int i = 0; i < result.size(); i++) {
                dao.updateToasted(result.get(i).getId());
            }
        } catch (Exception e) {

        }
    }

    public void deleteAll(long userId) {
        deleteAll(true, userId);
        deleteAll(false, userId);
    }

    private void deleteAll(boolean R, long userId) {
        ProcessToastDAO dao = null;
        if (R) {
            dao = RemindToastDAO.getInstance();
        } else {
            dao = AlertToastDAO.getInstance();
        }
        try {
            // Deletes record by record; an exception silently stops deletion for the rest of this
            // store.
            List<SystemToast> result = dao.listByFieldValue("userId", userId);
            for (int i = 0; i < result.size(); i++) {
                dao.deleteByID(result.get(i).getId());
            }
        } catch (Exception e) {

        }
    }
}
