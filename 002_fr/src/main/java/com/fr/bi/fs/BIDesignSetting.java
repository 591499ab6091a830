/*
 * Keeps a design config only after it parses as a JSON object, storing the reserialized form; a
 * non-JSON string makes the constructor throw.
 */
package com.fr.bi.fs;

import com.fr.json.JSONObject;

/**
 * 分析报表的设计: 设计界面给的JSON(组件, 控件, 布局)
 */
public class BIDesignSetting {

    private String config;

    public BIDesignSetting(String config) throws Exception {
        // 先解析一遍, 不是JSON时不保存
        this.config = new JSONObject(config).toString();
    }

    public String getConfig() {
        return config;
    }
}
