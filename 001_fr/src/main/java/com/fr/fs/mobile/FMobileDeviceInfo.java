/*
 * Holds one bound mobile device: MAC address, device name and an approval flag. Only the approval
 * flag can change after construction, and toJSONString writes the three values under the lowercase
 * keys macaddress, devname and ispassed.
 */
package com.fr.fs.mobile;

import com.fr.json.JSONObject;
import com.fr.json.JSONString;

/**
 * 用户绑定的一台手机或平板: mac地址, 设备名, 是否通过审核.
 * 存在FSConfig的设备列表中, 输出为{macaddress, devname, ispassed}
 */
public class FMobileDeviceInfo implements JSONString {

    private String macAddress;
    private String devName;
    private boolean passed;

    public FMobileDeviceInfo(String macAddress, String devName, boolean passed) {
        this.macAddress = macAddress;
        this.devName = devName;
        this.passed = passed;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDevName() {
        return devName;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    /**
     * A new JSON object is built on every call, so the output always reflects the current passed
     * flag.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        jo.put("macaddress", macAddress);
        jo.put("devname", devName);
        jo.put("ispassed", passed);
        return jo.toString();
    }
}
