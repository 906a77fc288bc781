/*
 * Models a response holding a total, a status code and message, an identifier, a second business
 * code and message, and a list of order detail records. Every field is private with a plain getter
 * and setter, and none checks or converts its value, so total is not tied to the list's size and
 * the two code pairs are never compared. The record class is static, so records can be built and
 * kept without a response object.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.List;

public class OrderDetailBean {

    /**
     * total and code are ints that read 0 when never set, the same as a real 0.
     */
    private int total;
    private int code;
    private String msg;
    private String uuid;
    /**
     * busi_code and busi_msg sit beside code and msg as an independent pair; nothing here decides
     * which one applies when they disagree.
     */
    private int busi_code;
    private String busi_msg;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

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

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * response; it is null until setData is called.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list by reference, so the caller's later changes to it are visible here
     * too.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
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

    /**
     * Static nested class, so a record needs no enclosing OrderDetailBean and can outlive or move
     * between responses.
     */
    public static class DataBean {

        /**
         * orderId and wsAppointId are ints in this record, while AppointInfoBean holds the
         * appointment id as a String, so moving a value between them needs Integer.parseInt or
         * String.valueOf.
         */
        private int orderId;
        private String orderSn;
        private String wsType;
        private String wsImgUrl;
        private String workTypeName;
        private String wsName;
        private String wsId;
        private int wsAppointId;
        private String address;
        private double wsLongitude;
        private double wsLatitude;
        /**
         * feeVal and totalFee are doubles while deposit is a String, and nothing here computes
         * totalFee from the others, so it holds only what was set.
         */
        private double feeVal;
        private String deposit;
        private int wsInUse;
        /**
         * appointDateTime is kept beside the separate date, beginTime and endTime strings; setting
         * one never updates the others, so they can disagree.
         */
        private String appointDateTime;
        private String date;
        private String beginTime;
        private String endTime;
        /**
         * invoice_state is a free String; no set of allowed values is enforced here.
         */
        private String invoice_state;
        private double totalFee;

        public String getWsImgUrl() {
            return wsImgUrl;
        }

        public void setWsImgUrl(String wsImgUrl) {
            this.wsImgUrl = wsImgUrl;
        }

        public double getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(double totalFee) {
            this.totalFee = totalFee;
        }

        public String getWsType() {
            return wsType;
        }

        public void setWsType(String wsType) {
            this.wsType = wsType;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public void setOrderSn(String orderSn) {
            this.orderSn = orderSn;
        }

        public int getWsAppointId() {
            return wsAppointId;
        }

        public void setWsAppointId(int wsAppointId) {
            this.wsAppointId = wsAppointId;
        }

        public String getWsName() {
            return wsName;
        }

        public void setWsName(String wsName) {
            this.wsName = wsName;
        }

        public String getAppointDateTime() {
            return appointDateTime;
        }

        public void setAppointDateTime(String appointDateTime) {
            this.appointDateTime = appointDateTime;
        }


        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }


        public double getFeeVal() {
            return feeVal;
        }

        public void setFeeVal(double feeVal) {
            this.feeVal = feeVal;
        }

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

        public int getWsInUse() {
            return wsInUse;
        }

        public void setWsInUse(int wsInUse) {
            this.wsInUse = wsInUse;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getWsLongitude() {
            return wsLongitude;
        }

        public void setWsLongitude(double wsLongitude) {
            this.wsLongitude = wsLongitude;
        }

        public double getWsLatitude() {
            return wsLatitude;
        }

        public void setWsLatitude(double wsLatitude) {
            this.wsLatitude = wsLatitude;
        }

        public String getWsId() {
            return wsId;
        }

        public void setWsId(String wsId) {
            this.wsId = wsId;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public String getInvoice_state() {
            return invoice_state;
        }

        public void setInvoice_state(String invoice_state) {
            this.invoice_state = invoice_state;
        }

        public String getWorkTypeName() {
            return workTypeName;
        }

        public void setWorkTypeName(String workTypeName) {
            this.workTypeName = workTypeName;
        }
    }
}
