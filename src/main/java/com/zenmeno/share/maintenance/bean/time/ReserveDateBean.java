/*
 * Data holder for one reservable date: the date text, a state of 1 when it can be picked and 0
 * when it cannot, and the time slots offered on that day.
 */
package com.zenmeno.share.maintenance.bean.time;

import java.util.List;

public class ReserveDateBean {
   private String date;
   private int dateState;//1:可以选,0不可选
   private List<ReserveTimeBean> times;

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

    public List<ReserveTimeBean> getTimes() {
        return times;
    }

    public void setTimes(List<ReserveTimeBean> times) {
        this.times = times;
    }
}
