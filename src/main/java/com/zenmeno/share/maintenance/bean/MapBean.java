package com.zenmeno.share.maintenance.bean;

/**
 * Holds only an address string, null until set.
 */
public class MapBean {
    public String address;
}
