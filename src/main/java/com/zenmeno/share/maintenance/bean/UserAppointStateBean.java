/*
 * Holds the state of a user's appointment. It combines a response envelope (code, message, uuid,
 * business code and business message) with an Appoint holding the appointment id, an in-use flag,
 * a deposit and a fee. Fields are private and reached only through their getters and setters, and
 * both classes implement Serializable so the whole object can be serialized.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;

public class UserAppointStateBean implements Serializable{
    private int code;
    private String msg;
    private String uuid;
    /**
     * busi_code is an int here, while StationSignBean keeps it as a string.
     */
    private int busi_code;
    private String busi_msg;
    private Appoint data;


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

    public Appoint getData() {
        return data;
    }

    public void setData(Appoint data) {
        this.data = data;
    }

    /**
     * Appoint must stay Serializable. The outer object's data field is serialized with it, and a
     * non-serializable value there would make writing fail with NotSerializableException.
     */
    public static class Appoint implements Serializable{
        private String wsAppointId;
        private int wsInUse;
        private String deposit;
        private double feeVal;

        public String getWsAppointId() {
            return wsAppointId;
        }

        public void setWsAppointId(String wsAppointId) {
            this.wsAppointId = wsAppointId;
        }

        public int getWsInUse() {
            return wsInUse;
        }

        public void setWsInUse(int wsInUse) {
            this.wsInUse = wsInUse;
        }

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

        public double getFeeVal() {
            return feeVal;
        }

        public void setFeeVal(double feeVal) {
            this.feeVal = feeVal;
        }
    }
}
