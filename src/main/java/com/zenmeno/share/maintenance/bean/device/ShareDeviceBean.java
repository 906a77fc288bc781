/*
 * Share-device response built on BaseBean, with private fields and accessors; data holds the
 * ShareDeviceInfo payload.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.BaseBean;

/**
 * 分享设备信息实体。
 */

public class ShareDeviceBean extends BaseBean {

    private String currTime;
    private ShareDeviceInfo data;

    /**
     * Both overrides read and store the busi_msg field inherited from BaseBean directly.
     */
    @Override
    public String getBusi_msg() {
        return busi_msg;
    }

    @Override
    public void setBusi_msg(String busi_msg) {
        this.busi_msg = busi_msg;
    }

    public String getCurrTime() {
        return currTime;
    }

    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }

    public ShareDeviceInfo getData() {
        return data;
    }

    public void setData(ShareDeviceInfo data) {
        this.data = data;
    }
}
