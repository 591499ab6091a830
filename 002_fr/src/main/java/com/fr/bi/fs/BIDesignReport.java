/*
 * Wraps a BIDesignSetting so the save code reads the design config from one holder.
 */
package com.fr.bi.fs;

/**
 * 要保存的分析报表
 */
public class BIDesignReport {

    private BIDesignSetting setting;

    public BIDesignReport(BIDesignSetting setting) {
        this.setting = setting;
    }

    public BIDesignSetting getSetting() {
        return setting;
    }
}
