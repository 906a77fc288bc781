/*
 * Holds one rule entry with two int ids, a date, begin and end times, a fee, a time state and
 * whether ordering is allowed, each behind a getter and setter. It is Serializable, and every
 * field is a primitive or a String.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;

public class RuleBean implements Serializable {
    private int ruleId;
    private int ruleIndex;

    /**
     * date, beginTime and endTime are unchecked strings; nothing enforces their format or that the
     * begin time precedes the end time.
     */
    private String date;
    /**
     * timeState is a plain int whose range is not limited here.
     */
    private int timeState;
    private String beginTime;
    private String endTime;
    private double feeVal;
    /**
     * Defaults to false, so a rule whose setAllowOrder(true) was never called reads as not
     * allowing orders.
     */
    private boolean allowOrder;


    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getRuleIndex() {
        return ruleIndex;
    }

    public void setRuleIndex(int ruleIndex) {
        this.ruleIndex = ruleIndex;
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

    public boolean isAllowOrder() {
        return allowOrder;
    }

    public void setAllowOrder(boolean allowOrder) {
        this.allowOrder = allowOrder;
    }

    public int getTimeState() {
        return timeState;
    }

    public void setTimeState(int timeState) {
        this.timeState = timeState;
    }
}
