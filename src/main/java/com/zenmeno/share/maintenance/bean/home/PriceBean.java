/*
 * Shared pricing fields inherited by several device beans. Price and longTime are strings, while
 * exceedMinutePrice is a double.
 */
package com.zenmeno.share.maintenance.bean.home;

import java.io.Serializable;

public class PriceBean implements Serializable {
    public String price;
    public int timeType;
    public String longTime;
    public int exceedMinute;
    public double exceedMinutePrice;
    public int chooseType;
    public int payOrder;
    public int currencyType;
}
