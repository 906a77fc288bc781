/*
 * Holds the in-use and history lists of ShareDeviceUseInfo for one response.
 */
package com.zenmeno.share.maintenance.bean.device;

import java.util.Collections;
import java.util.List;

public class ShareDeviceUseData {

    private List<ShareDeviceUseInfo> usingList;
    private List<ShareDeviceUseInfo> historyList;

    public List<ShareDeviceUseInfo> getUsingList() {
        return usingList;
    }

    public void setUsingList(List<ShareDeviceUseInfo> usingList) {
        this.usingList = usingList;
    }

    public List<ShareDeviceUseInfo> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<ShareDeviceUseInfo> historyList) {
        this.historyList = historyList;

        // Collections.sort reorders the caller's own list in place by ShareDeviceUseInfo's natural
        // order, so the caller sees the new order too. A null list is stored as is, and usingList
        // is never sorted.
        if (this.historyList != null) {
            Collections.sort(historyList);
        }
    }
}
