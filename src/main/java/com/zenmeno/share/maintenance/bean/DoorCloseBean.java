/*
 * Holds a response with a status code, message, identifier, time and a nested data record, and
 * renders all of them as one string for logs.
 */
package com.zenmeno.share.maintenance.bean;

public class DoorCloseBean {

    public int code;
    public String msg;
    public String uuid;
    public String currTime;
    public DataBean data;

    @Override
    public String toString() {
        // Concatenation calls DataBean.toString for data, or writes null when data is null, so the
        // nested fields appear inline.
        return "DoorCloseBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", uuid='" + uuid + '\'' +
                ", currTime='" + currTime + '\'' +
                ", data=" + data +
                '}';
    }

    public class DataBean {

        /**
         * Primitive fields, so an unassigned record reads false, 0 and 0 rather than null.
         */
        public boolean isOvertime;
        public long overtime;
        public int wsAppointId;

        @Override
        public String toString() {
            return "DataBean{" +
                    "isOvertime=" + isOvertime +
                    ", overtime=" + overtime +
                    ", wsAppointId=" + wsAppointId +
                    '}';
        }
    }
}
