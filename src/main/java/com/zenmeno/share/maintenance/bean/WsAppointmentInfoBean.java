/*
 * Holds one date of appointment info: the date string, an int state for that date, and its list of
 * RuleBean entries, all reached through getters and setters.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;
import java.util.List;

public class WsAppointmentInfoBean implements Serializable {
    private String date;
    private int dateState;
    /**
     * rules stays null until setRules is called.
     */
    private List<RuleBean> rules;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDateState() {
        return dateState;
    }

    public void setDateState(int dateState) {
        this.dateState = dateState;
    }

    public List<RuleBean> getRules() {
        return rules;
    }

    public void setRules(List<RuleBean> rules) {
        this.rules = rules;
    }
}
