/*
 * Holds one appointment's details in private fields, each with a plain getter and setter. No
 * method checks, converts or links values, so a getter returns exactly what its setter last
 * received. Nothing is final and only the default constructor exists, so an instance is filled one
 * field at a time and can be changed at any point.
 */
package com.zenmeno.share.maintenance.bean;

public class AppointInfoBean {
    private String wsAppointId;
    private String wsName;
    private String address;
    /**
     * Longitude and latitude are primitive doubles, so a bean whose setters were never called
     * reports 0.0 for both rather than null, and a reader cannot tell a missing position from one
     * at 0,0.
     */
    private double wsLongitude;
    private double wsLatitude;
    /**
     * Date, begin time and end time are free strings; nothing here checks their format or that the
     * begin time comes before the end time.
     */
    private String date;
    private String beginTime;
    private String endTime;
    private String plateNumber;
    /**
     * The fee is a double while the deposit is a String, so any sum of the two needs the deposit
     * parsed first.
     */
    private double feeVal;
    private String deposit;
    private String wsType;
    private String workTypeName;
    private String wsImgUrl;

    public String getWsAppointId() {
        return wsAppointId;
    }

    public void setWsAppointId(String wsAppointId) {
        this.wsAppointId = wsAppointId;
    }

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

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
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

    public String getWsType() {
        return wsType;
    }

    public void setWsType(String wsType) {
        this.wsType = wsType;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getWsImgUrl() {
        return wsImgUrl;
    }

    public void setWsImgUrl(String wsImgUrl) {
        this.wsImgUrl = wsImgUrl;
    }
}
