/*
 * Contract for a module's per-user pop-up reminders. Implementations append reminders to a
 * JSONArray the caller supplies, and mark or delete them one at a time by type and id, or all at
 * once by user.
 */
package com.fr.base.fservice;

import com.fr.json.JSONArray;

/**
 * 平台的浮窗提醒: 各模块按用户检索、标记和删除自己的提醒
 */
public interface ToastChecker {

    /**
     * 负责的提醒类型
     */
    String[] getTypes();

    /**
     * 尚未提醒过的内容加入ja
     */
    void getFreshResult(JSONArray ja, long userId);

    /**
     * 全部提醒内容加入ja
     */
    void getToastedResult(JSONArray ja, long userId);

    void deleteToast(String type, long id);

    void makeToasted(String type, long id);

    /**
     * 是否需要为该用户检索
     */
    boolean needCheck(long userId);

    void makeAllToasted(long userId);

    void deleteAll(long userId);
}
