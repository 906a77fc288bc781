/*
 * Supplies wheel items for a list of cast rules, formatting each as "<longTime>
 * <unit>--<price><currency>". The unit comes from timeType (1–4), and the currency from
 * currencyType (0–4) as noted in the code. A code outside these ranges simply adds nothing. Any
 * exception while formatting is logged and the partly built text is returned.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice.adapter;

import android.content.Context;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceCastRule;
import com.zenmeno.share.maintenance.widget.wheel.WheelAdapter;

import java.math.BigDecimal;
import java.util.List;

public class CastRuleWheelAdapter implements WheelAdapter{

    private Context context;
    private List<ShareDeviceCastRule> castRuleList;

    public CastRuleWheelAdapter(Context context, List<ShareDeviceCastRule> list) {
        this.context = context;
        this.castRuleList = list;
    }


    @Override
    public int getItemsCount() {
        // A null list reports zero items.
        return castRuleList == null ? 0 : castRuleList.size();
    }

    @Override
    public String getItem(int position) {
        // Built outside the try, so text appended before a failure is still returned.
        StringBuilder item = new StringBuilder("");
        try {
            ShareDeviceCastRule castRule = castRuleList.get(position);
            // longTime is a BigDecimal appended in its string form; for example, 2 with timeType 2
            // gives "2 " followed by the day string.
            item.append(castRule.getLongTime()).append(" ");
            switch (castRule.getTimeType()) {
                case 1:
                    if (castRule.getLongTime().compareTo(new BigDecimal(1)) <= 0) {
                        item.append(context.getString(R.string.hour));
                    } else {
                        item.append(context.getString(R.string.hour));
                    }
                    break;

                case 2:
                    if (castRule.getLongTime().compareTo(new BigDecimal(1)) <= 0) {
                        item.append(context.getString(R.string.day));
                    } else {
                        item.append(context.getString(R.string.day));
                    }
                    break;
                case 3:
                    if (castRule.getLongTime().compareTo(new BigDecimal(1)) <= 0) {
                        item.append(context.getString(R.string.month));
                    } else {
                        item.append(context.getString(R.string.month));
                    }
                    break;
                case 4:
                    if (castRule.getLongTime().compareTo(new BigDecimal(1)) <= 0) {
                        item.append(context.getString(R.string.year));
                    } else {
                        item.append(context.getString(R.string.year));
                    }
                    break;
            }
            // Separates the duration from the price, e.g. "2 <day>--10".
            item.append("--").append(castRule.getPrice());
            //货币类型：0：人民币；1：欧元；2：美元；3：卢布；4：日元
            switch (castRule.getCurrencyType()) {
                case 0:
                    item.append(context.getString(R.string.ren_min_bi));
                    break;

                case 1:
                    item.append(" ").append(context.getString(R.string.eur));
                    break;
                case 2:
                    item.append(" ").append(context.getString(R.string.dollar));
                    break;
                case 3:
                    item.append(" ").append(context.getString(R.string.ruble));
                    break;
                case 4:
                    item.append(context.getString(R.string.ri_yuan));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item.toString();
    }

    @Override
    public int getMaximumLength() {
        // Finds the longest formatted item, keeping the first on ties, and returns its length.
        int maxIndex = 0;
        for(int i = 1; i < getItemsCount(); i++){
            if(getItem(i).length() > getItem(maxIndex).length()){
                maxIndex = i;
            }
        }
        return getItem(maxIndex).length();
    }
}
