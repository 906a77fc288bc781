/*
 * Supplies absolute server roots on top of the inherited path catalogue;
 * HttpRequest.getAbsoluteUrl joins MAINU_TEST with a relative path.
 */
package com.zenmeno.share.maintenance.http;

/**
 * 网络请求接口 类
 */
public class HttpConstant extends BaseHttpConstant {
    public final static String USER_ROOT = "https://inner.vendor.example/?";
    public final static String USER_ROOT_FILE = "https://file.vendor.example/?";
    public final static String USER_ROOT_TOKEN = "https://base.vendor.example/?";
    public final static String TECHNICIAN_CERTIFICATION = "http://system.vendor.example/system?";
    public final static String LOGIN_WEIXIN = "http://api.vendor.example/?";
    public final static String SYSTEM_CERTIFICATION = "http://system.vendor.example/system?";
    /**
     * CLIENT_H5 and MAINU_TEST read the system property "maintenance.server" when the class
     * initialises, using the default when it is unset, so unlike the other fields they are not
     * compile-time constants.
     */
    public final static String CLIENT_H5 = System.getProperty("maintenance.server", "https://repair-api.vendor.example/");
    public final static String MAINU_TEST = System.getProperty("maintenance.server", "https://repair-api.vendor.example/");

}
