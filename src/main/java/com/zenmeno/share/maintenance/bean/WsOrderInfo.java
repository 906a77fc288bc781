/*
 * Holds one work position appointment order: its place, date and time range, fee and deposit, use
 * state, ids, coordinates, invoice fields and remaining time. Every field is private and read or
 * written only through its getter and setter, which pass values through unchanged. The class
 * implements Serializable so it can be serialized whole.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;

public class WsOrderInfo implements Serializable {
    private String wsName;
    private String address;
    private String date;                //预约日期
    private String beginTime;           //预约开始时间
    private String endTime;             //预约结束时间
    private double feeVal;              //使用费用
    private String deposit;             //押金
    /**
     * wsInUse is an int that defaults to 0 when never set. That equals the value its comment gives
     * for not finished, so an unset order reads as still running.
     */
    private int wsInUse;                //0表示未结束，1表示已结束
    /**
     * wsAppointId is a string here but an int in WsOrderBean, so copying between the two needs a
     * conversion.
     */
    private String wsAppointId;         //预约号
    private String appointDateTime;     //预约时间
    /**
     * wsLongitude and wsLatitude are doubles and both read 0.0 when unset.
     */
    private double wsLongitude;         //工位经纬度
    private double wsLatitude;
    private String wsId;                //站点id
    /**
     * orderId is an int and reads 0 until setOrderId is called.
     */
    private int orderId;                //支付完返回的订单id
    private String invoice_state;       //1可以申请开票
    private String orderSn;             //订单号，开票用
    private String wsType;              //工位类型，开票用
    private double totalFee;            //订单总额
    private String workTypeName;        //工位名称，开票用
    /**
     * wsSverplusTime is a string and is not parsed here. Its getter and setter keep the field name
     * as it stands.
     */
    private String wsSverplusTime;      //剩余时间


    /**
     * Each getter returns the stored value directly, so a returned string is the same object the
     * setter received.
     */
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

    public String getWsAppointId() {
        return wsAppointId;
    }

    public void setWsAppointId(String wsAppointId) {
        this.wsAppointId = wsAppointId;
    }

    public String getAppointDateTime() {
        return appointDateTime;
    }

    public void setAppointDateTime(String appointDateTime) {
        this.appointDateTime = appointDateTime;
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

    /**
     * The getter and setter names keep the field's underscore, as getInvoice_state and
     * setInvoice_state.
     */
    public String getInvoice_state() {
        return invoice_state;
    }

    public void setInvoice_state(String invoice_state) {
        this.invoice_state = invoice_state;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getWsType() {
        return wsType;
    }

    public void setWsType(String wsType) {
        this.wsType = wsType;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getWsSverplusTime() {
        return wsSverplusTime;
    }

    public void setWsSverplusTime(String wsSverplusTime) {
        this.wsSverplusTime = wsSverplusTime;
    }
}
