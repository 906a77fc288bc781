/*
 * Response with code fields and a nested data record whose isHasShop is a Boolean, so it stays
 * null rather than false when unset.
 */
package com.zenmeno.share.maintenance.bean;

public class RetailersBean {

    public String code;
    public String busi_code;
    public String msg;
    public String debug_msg;
    public String trace;
    public DataBean data;

    public class DataBean {

        public Boolean isHasShop;
        public String shopUrl;

    }
}
