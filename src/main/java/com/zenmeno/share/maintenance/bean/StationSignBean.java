/*
 * Holds a response with a status code, message, uuid, business code and business message, plus a
 * data part carrying one appointment id. Getters and setters cover every top-level field except
 * data, which is reached only through its public field.
 */
package com.zenmeno.share.maintenance.bean;

public class StationSignBean {
    public int code;
    public String msg;
    public String uuid;
    public DataBean data;
    public String busi_code;
    public String busi_msg;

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

    public String getBusi_code() {
        return busi_code;
    }

    public void setBusi_code(String busi_code) {
        this.busi_code = busi_code;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public void setBusi_msg(String busi_msg) {
        this.busi_msg = busi_msg;
    }

    @Override
    public String toString() {
        // data is concatenated through DataBean.toString, and unset fields print as the text null,
        // so this does not throw on missing values.
        return "StationSignBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", uuid='" + uuid + '\'' +
                ", data=" + data +
                ", busi_code='" + busi_code + '\'' +
                ", busi_msg='" + busi_msg + '\'' +
                '}';
    }

    /**
     * A static nested class, so it can be built without a StationSignBean.
     */
    public static class DataBean {
        public String wsAppointId;

        @Override
        public String toString() {
            return "DataBean{" +
                    "wsAppointId='" + wsAppointId + '\'' +
                    '}';
        }
    }
}
