/*
 * Reply holding a code, two messages and the list of tools still out, each with a name and an
 * image URL. Both levels are Serializable, so the whole bean can go into a Bundle or Intent.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of rfid/offlineByWsId: the tools of the workshop not yet given back.
 */
public class DeviceReturnStateBean implements Serializable {
    private int code;
    private String msg;
    private String busi_msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Also Serializable, because the outer bean's list carries these items when it is serialized.
     */
    public static class DataBean implements Serializable {
        private String tool_name;
        private String img_url;

        public String getTool_name() {
            return tool_name;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
