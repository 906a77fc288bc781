/*
 * Response envelope with code, message, uuid, business code and business message, plus a list of
 * WsInfo work positions.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;
import java.util.List;

public class WsInfoBean implements Serializable {
    public int code;
    public String msg;
    public String uuid;
    public int busi_code;
    public String busi_msg;
    public List<WsInfo> data;
}
