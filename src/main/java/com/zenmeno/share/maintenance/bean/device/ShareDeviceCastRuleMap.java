/*
 * Holds two lists of ShareDeviceCastRule, named listCi and listShi. Their getters and setters
 * store and return the list references exactly as given.
 */
package com.zenmeno.share.maintenance.bean.device;

import java.io.Serializable;
import java.util.List;

public class ShareDeviceCastRuleMap implements Serializable {

    private List<ShareDeviceCastRule> listCi;
    private List<ShareDeviceCastRule> listShi;

    public List<ShareDeviceCastRule> getListCi() {
        return listCi;
    }

    public void setListCi(List<ShareDeviceCastRule> listCi) {
        this.listCi = listCi;
    }

    public List<ShareDeviceCastRule> getListShi() {
        return listShi;
    }

    public void setListShi(List<ShareDeviceCastRule> listShi) {
        this.listShi = listShi;
    }
}
