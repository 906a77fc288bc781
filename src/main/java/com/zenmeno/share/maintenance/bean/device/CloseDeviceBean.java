/*
 * Wraps a close result in the BaseData envelope: an order number, a use time string and a double
 * price.
 */
package com.zenmeno.share.maintenance.bean.device;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class CloseDeviceBean extends BaseData implements Serializable {

    public closeBean data;

    public class closeBean implements Serializable{
        public String orderNo  ;
        public String useTime ;
        public double price ;
    }
}
