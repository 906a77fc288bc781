/*
 * Reply of the avatar upload: a status code, the messages, and a nested data object whose url is
 * the new avatar's address.
 */
package com.zenmeno.share.maintenance.bean;

/**
 * Answer of the avatar upload (setface): data.url is the new avatar.
 */
public class HeadPortrait {
    private int code;
    private String msg;
    /**
     * Held here as a String, while BaseBean reads busi_code as an int.
     */
    private String busi_code;
    private String busi_msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBusi_code() {
        return busi_code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
