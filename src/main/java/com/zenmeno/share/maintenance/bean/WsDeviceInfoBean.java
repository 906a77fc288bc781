/*
 * Holds a response envelope whose data is a list of devices. Each device has its tool id, name and
 * remark, state, fee and fee rule description, begin and used time, media URLs and an IoT serial.
 * All fields are private behind getters and setters. Both the outer class and DeviceBean implement
 * Serializable, so the device elements do not block serializing the outer object.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;
import java.util.List;

public class WsDeviceInfoBean implements Serializable {
    private int code;
    private String msg;
    private String uuid;
    private int busi_code;
    private String busi_msg;
    /**
     * data is declared as List, so whether the whole object can be serialized also depends on the
     * List implementation assigned to it.
     */
    private List<DeviceBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBusi_code() {
        return busi_code;
    }

    public void setBusi_code(int busi_code) {
        this.busi_code = busi_code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public void setBusi_msg(String busi_msg) {
        this.busi_msg = busi_msg;
    }

    public List<DeviceBean> getData() {
        return data;
    }

    public void setData(List<DeviceBean> data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be built and passed around without an outer
     * WsDeviceInfoBean.
     */
    public static class DeviceBean implements Serializable {
        /**
         * custFee is a double, and state and toolId are ints that read 0 when never set. beginTime
         * and usedTime are kept as strings and are not parsed here.
         */
        private double custFee;
        private String beginTime;
        private String usedTime;
        private int state;
        private String feeRuleDesc;
        private int toolId;
        private String toolName;
        private String toolRemark;
        private String deviceUrl;
        private String videoUrl;
        private String iotSn;

        /**
         * Getters and setters store and return values unchanged, with no validation or conversion,
         * so a null string set here comes back as null.
         */
        public String getToolName() {
            return toolName;
        }

        public void setToolName(String toolName) {
            this.toolName = toolName;
        }

        public String getIotSn() {
            return iotSn;
        }

        public void setIotSn(String iotSn) {
            this.iotSn = iotSn;
        }

        public int getToolId() {
            return toolId;
        }

        public void setToolId(int toolId) {
            this.toolId = toolId;
        }

        public String getToolRemark() {
            return toolRemark;
        }

        public void setToolRemark(String toolRemark) {
            this.toolRemark = toolRemark;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public double getCustFee() {
            return custFee;
        }

        public void setCustFee(double custFee) {
            this.custFee = custFee;
        }

        public String getUsedTime() {
            return usedTime;
        }

        public void setUsedTime(String usedTime) {
            this.usedTime = usedTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getFeeRuleDesc() {
            return feeRuleDesc;
        }

        public void setFeeRuleDesc(String feeRuleDesc) {
            this.feeRuleDesc = feeRuleDesc;
        }

        public String getDeviceUrl() {
            return deviceUrl;
        }

        public void setDeviceUrl(String deviceUrl) {
            this.deviceUrl = deviceUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
