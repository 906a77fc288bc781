/*
 * Holds one work position order in public fields: its appointment, times, fees, deposit, location,
 * invoice state and order number. toString lists every field except itemType.
 */
package com.zenmeno.share.maintenance.bean;

public class WsOrderBean {
    /**
     * wsAppointId and orderId are ints here, while WsOrderInfo keeps wsAppointId as a string.
     */
    public int wsAppointId;
    public String wsName;
    public String wsId;//站点id
    public int orderId;
    public String appointDateTime;
    public String date;
    public String beginTime;
    public String endTime;
    /**
     * feeVal and totalFee are doubles while deposit is a string, so adding them together needs
     * deposit parsed first.
     */
    public double feeVal;
    public String deposit;
    public int wsInUse;
    public String address;
    public double wsLongitude;
    public double wsLatitude;
    public String invoice_state;
    public String orderSn;
    public String wsType;
    public double totalFee;
    public String workTypeName;
    public String wsImgUrl;


    /**
     * Defaults to 0 when nothing sets it.
     */
    public int itemType;


    @Override
    public String toString() {
        return "WsOrderBean{" +
                "wsAppointId=" + wsAppointId +
                ", wsName='" + wsName + '\'' +
                ", wsId='" + wsId + '\'' +
                ", orderId=" + orderId +
                ", appointDateTime='" + appointDateTime + '\'' +
                ", date='" + date + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", feeVal=" + feeVal +
                ", deposit='" + deposit + '\'' +
                ", wsInUse=" + wsInUse +
                ", address='" + address + '\'' +
                ", wsLongitude=" + wsLongitude +
                ", wsLatitude=" + wsLatitude +
                ", invoice_state='" + invoice_state + '\'' +
                ", orderSn='" + orderSn + '\'' +
                ", wsType='" + wsType + '\'' +
                ", totalFee=" + totalFee +
                ", workTypeName='" + workTypeName + '\'' +
                ", wsImgUrl='" + wsImgUrl + '\'' +
                '}';
    }
}
