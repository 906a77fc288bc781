/*
 * Holds a parsed server reply: a status code, a business message, and a list of tool types, each
 * with an id, a name and a video upload state.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.List;

/**
 * Answer of uploadDeviceVideo/getToolTypeList: the tool types and whether a video was uploaded.
 */
public class DeviceCertificationBean {
    private int code;
    private String busi_msg;
    /**
     * Null unless the reply sets it, so check it before iterating.
     */
    private List<DeviceCertificationInfo> data;

    public int getCode() {
        return code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public List<DeviceCertificationInfo> getData() {
        return data;
    }

    public static class DeviceCertificationInfo {
        /**
         * tt_id and tt_name are the tool type's id and name as the server gives them.
         */
        private int tt_id;
        private String tt_name;
        /** 1 uploaded, 0 not. */
        private int videoState;

        public int getTt_id() {
            return tt_id;
        }

        public String getTt_name() {
            return tt_name;
        }

        public int getVideoState() {
            return videoState;
        }
    }
}
