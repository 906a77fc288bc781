package com.zenmeno.share.maintenance.utils;

/**
 * Map coordinate helpers; the Baidu to Gaode conversion bdToGd comes from Tools.
 */
public class MapUtils extends Tools {
}
