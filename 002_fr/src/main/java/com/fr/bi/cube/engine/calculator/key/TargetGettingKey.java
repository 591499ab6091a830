/*
 * Map key that pairs a target key with a target name, so the same summary of one column stays
 * separate under different target names; equality and hash cover both fields and accept null in
 * either.
 */
package com.fr.bi.cube.engine.calculator.key;

import java.io.Serializable;

/**
 * 结点上一个指标值的键:汇总方式加指标名,同一列的同一汇总在不同指标下分开放
 */
public class TargetGettingKey implements Serializable {

    private static final long serialVersionUID = -1690781335180446417L;
    private BITargetKey targetKey;
    private String targetName;

    public TargetGettingKey(BITargetKey targetKey, String targetName) {
        this.targetKey = targetKey;
        this.targetName = targetName;
    }

    public BITargetKey getTargetKey() {
        return targetKey;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * Combines the two hashes as key*31+name, with 0 for a null part, which keeps it consistent
     * with equals.
     */
    public int hashCode() {
        return (targetKey == null ? 0 : targetKey.hashCode()) * 31 + (targetName == null ? 0 : targetName.hashCode());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TargetGettingKey)) {
            return false;
        }
        TargetGettingKey other = (TargetGettingKey) obj;
        return (targetKey == null ? other.targetKey == null : targetKey.equals(other.targetKey))
                && (targetName == null ? other.targetName == null : targetName.equals(other.targetName));
    }

    /**
     * A name of sales yields "sales:" followed by the key's own text.
     */
    public String toString() {
        return targetName + ":" + targetKey;
    }
}
