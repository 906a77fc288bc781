/*
 * Response built on BaseBean that carries a currTime string and a ShareDeviceUseData payload with
 * the in-use and history lists.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.BaseBean;

public class ShareDeviceUseBean extends BaseBean {

    private String currTime;
    private ShareDeviceUseData data;

    public String getCurrTime() {
        return currTime;
    }

    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }

    public ShareDeviceUseData getData() {
        return data;
    }

    public void setData(ShareDeviceUseData data) {
        this.data = data;
    }
}
