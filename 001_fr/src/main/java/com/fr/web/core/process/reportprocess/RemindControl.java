/*
 * Wraps the reminder JSON of a task: the recipient getters return the arrays re-serialized as JSON
 * text, and the text getters fall back to an empty string when a key is missing.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 任务的催办要求, 下达时发出: 邮件发给email_to(操作人如"2_1"所对应的用户, 或邮箱地址),
 * 浮窗发给toast_to(用户id). 如{"email_to":["2_1","a@b.c"],"email_title":"..","email_context":"..","toast_to":[3],"toast_context":".."}
 */
public class RemindControl {
    private JSONObject jo;

    public RemindControl(String json) throws JSONException {
        jo = new JSONObject(json);
    }

    /**
     * Only the presence of the key counts; its value is not checked.
     */
    public boolean isUseEmail() {
        return jo.has("email_to");
    }

    public boolean isUseToast() {
        return jo.has("toast_to");
    }

    /**
     * 收件人的JSON数组
     */
    public String getEmail_to() {
        return jo.optJSONArray("email_to").toString();
    }

    public String getEmail_title() {
        return jo.optString("email_title", "");
    }

    public String getEmail_context() {
        return jo.optString("email_context", "");
    }

    /**
     * 用户id的JSON数组
     */
    public String getToast_to() {
        return jo.optJSONArray("toast_to").toString();
    }

    public String getToast_context() {
        return jo.optString("toast_context", "");
    }
}
