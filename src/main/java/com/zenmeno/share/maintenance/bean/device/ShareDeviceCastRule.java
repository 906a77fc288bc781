package com.zenmeno.share.maintenance.bean.device;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One price rule of a shared tool: price per longTime units of timeType (1 hour, 2 day, 3 month,
 * 4 year).
 */
public class ShareDeviceCastRule implements Serializable {
    private int id;
    private int timeType;
    private BigDecimal longTime;
    private BigDecimal price;
    private int currencyType;

    public int getId() {
        return id;
    }

    public int getTimeType() {
        return timeType;
    }

    public BigDecimal getLongTime() {
        return longTime;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getCurrencyType() {
        return currencyType;
    }
}
