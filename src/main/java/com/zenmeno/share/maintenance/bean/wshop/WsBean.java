/*
 * Serializable holder for a named place with an address, an image URL and a list of WsHopInfo
 * entries; each field is a plain getter and setter pair with no checks or defaults, so all fields
 * stay null until set and the list is stored as given.
 */
package com.zenmeno.share.maintenance.bean.wshop;

import java.io.Serializable;
import java.util.List;

public class WsBean implements Serializable{
    private String wsName;
    private String address;
    private String wsImgUrl;
    private List<WsHopInfo> wshopInfos;

    public String getWsName() {
        return wsName;
    }

    public void setWsName(String wsName) {
        this.wsName = wsName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWsImgUrl() {
        return wsImgUrl;
    }

    public void setWsImgUrl(String wsImgUrl) {
        this.wsImgUrl = wsImgUrl;
    }

    public List<WsHopInfo> getWshopInfos() {
        return wshopInfos;
    }

    public void setWshopInfos(List<WsHopInfo> wshopInfos) {
        this.wshopInfos = wshopInfos;
    }
}
