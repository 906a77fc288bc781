/*
 * Payload reached through ShareDeviceBean.getData(). It holds scalar tool and device fields plus a
 * nested ShareDeviceCastRuleMap, all private, with plain accessors that store and return values
 * without checks.
 */
package com.zenmeno.share.maintenance.bean.device;

import java.io.Serializable;

public class ShareDeviceInfo implements Serializable {

    private int toolId;
    private String toolName;
    private String toolRemark;
    private String iotSn;
    private String deviceUrl;
    /**
     * Stays null until setCrMap is called, so check it before reading its lists.
     */
    private ShareDeviceCastRuleMap crMap;
    /**
     * Stored as an int, and its setter does no range check.
     */
    private int isValid;
    /**
     * Kept as a String; nothing here parses or checks its format.
     */
    private String endTime;

    public int getToolId() {
        return toolId;
    }

    public void setToolId(int toolId) {
        this.toolId = toolId;
    }

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getToolRemark() {
        return toolRemark;
    }

    public void setToolRemark(String toolRemark) {
        this.toolRemark = toolRemark;
    }

    public String getIotSn() {
        return iotSn;
    }

    public void setIotSn(String iotSn) {
        this.iotSn = iotSn;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public ShareDeviceCastRuleMap getCrMap() {
        return crMap;
    }

    public void setCrMap(ShareDeviceCastRuleMap crMap) {
        this.crMap = crMap;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
