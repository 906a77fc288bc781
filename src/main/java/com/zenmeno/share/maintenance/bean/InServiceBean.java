/*
 * Reply describing a running workshop appointment: a code and messages plus one data object. That
 * object covers the workshop and its location, the time span, the vehicle plate, the tools in use,
 * the total fee, and the fee items behind that total. Every field has only a getter.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.List;

/**
 * Answer of appoint_feeItem_list: the running workshop appointment and its fee items.
 */
public class InServiceBean {
    private int code;
    private String msg;
    private String busi_msg;
    /**
     * Null unless the reply sets it, so check it before reading any appointment field.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBusi_msg() {
        return busi_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String wsId;
        private String wsKey;
        private String wsName;
        private String wsImgUrl;
        private String workTypeName;
        private String address;
        /**
         * If the reply omits wsLatitude or wsLongitude, it keeps Java's default of 0.0, which is a
         * real point on the map.
         */
        private double wsLatitude;
        private double wsLongitude;
        /**
         * date, beginTime, endTime and duration stay as the server's strings, and nothing here
         * parses them.
         */
        private String date;
        private String beginTime;
        private String endTime;
        private String duration;
        private String plate_no;
        /**
         * The count arrives as a String, so it must be parsed before any arithmetic.
         */
        private String toolInUseNum;
        /**
         * Fees are doubles, so sums can carry binary rounding, e.g. 0.1 + 0.2 gives
         * 0.30000000000000004. Format the value to two decimals before showing it.
         */
        private double totalFee;
        /** 1 = trade promotion. */
        private int feeType;
        /**
         * One entry per charge of the appointment; null when the reply has none.
         */
        private List<FeeItemListBean> feeItemList;

        public String getWsId() {
            return wsId;
        }

        public String getWsKey() {
            return wsKey;
        }

        public String getWsName() {
            return wsName;
        }

        public String getWsImgUrl() {
            return wsImgUrl;
        }

        public String getWorkTypeName() {
            return workTypeName;
        }

        public String getAddress() {
            return address;
        }

        public double getWsLatitude() {
            return wsLatitude;
        }

        public double getWsLongitude() {
            return wsLongitude;
        }

        public String getDate() {
            return date;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDuration() {
            return duration;
        }

        public String getPlate_no() {
            return plate_no;
        }

        public String getToolInUseNum() {
            return toolInUseNum;
        }

        public double getTotalFee() {
            return totalFee;
        }

        public int getFeeType() {
            return feeType;
        }

        public List<FeeItemListBean> getFeeItemList() {
            return feeItemList;
        }

        /**
         * One charge of the appointment: an image, a name, when it was paid, its duration and its
         * fee.
         */
        public static class FeeItemListBean {
            private String imgUrl;
            private String itemName;
            private String payTime;
            /**
             * This is the charge's own duration, separate from the appointment's duration above.
             */
            private String duration;
            private double fee;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getItemName() {
                return itemName;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getDuration() {
                return duration;
            }

            public double getFee() {
                return fee;
            }
        }
    }
}
