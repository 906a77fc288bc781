/*
 * Holds four request values: grade is an int, the rest are Strings.
 */
package com.zenmeno.share.maintenance.bean;

public class ParameterBean {
    public String mechanicCode;
    public int grade;
    public String productId;
    public String workId;
}
