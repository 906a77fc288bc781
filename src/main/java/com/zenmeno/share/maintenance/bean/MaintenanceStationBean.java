/*
 * Describes one station with name, key, region, address, fee, deposit, coordinates and a list of
 * appointment info records, each behind a plain getter and setter with no checks. It is
 * Serializable, so Java serialization writes an instance together with the list it refers to.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;
import java.util.List;

public class MaintenanceStationBean implements Serializable{

    /**
     * Latitude and longitude are primitive doubles that read 0.0 when never set, the same as a
     * real position at 0,0.
     */
    private double wsLatitude;
    private String wsName;
    private String wsKey;
    private String ruleGroupId;
    /**
     * unitFee and deposit are Strings, so they must be parsed before any fee arithmetic.
     */
    private String unitFee;
    private String wsId;
    private String regionName;
    private String deposit;
    private String address;
    private String regionId;
    private double wsLongitude;
    /**
     * When the bean is serialized, the list and each WsAppointmentInfoBean in it are written too,
     * so the list class and every element must be serializable at run time, or writing fails with
     * NotSerializableException.
     */
    private List<WsAppointmentInfoBean> wsAppointmentInfos;

    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public String getRuleGroupId() {
        return ruleGroupId;
    }

    public void setRuleGroupId(String ruleGroupId) {
        this.ruleGroupId = ruleGroupId;
    }

    public String getWsKey() {
        return wsKey;
    }

    public void setWsKey(String wsKey) {
        this.wsKey = wsKey;
    }

    public String getWsName() {
        return wsName;
    }

    public void setWsName(String wsName) {
        this.wsName = wsName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUnitFee() {
        return unitFee;
    }

    public void setUnitFee(String unitFee) {
        this.unitFee = unitFee;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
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

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this bean; it is null until the setter is called.
     */
    public List<WsAppointmentInfoBean> getWsAppointmentInfos() {
        return wsAppointmentInfos;
    }

    /**
     * Keeps the caller's list by reference, so the caller's later changes to it show up here.
     */
    public void setWsAppointmentInfos(List<WsAppointmentInfoBean> wsAppointmentInfos) {
        this.wsAppointmentInfos = wsAppointmentInfos;
    }
}
