/*
 * Supplies wheel items for a list of duration type codes, turning each code into a localized unit
 * label: 1 hour, 2 day, 3 month, 4 year. Any other code gives an empty string.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice.adapter;

import android.content.Context;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.widget.wheel.WheelAdapter;

import java.util.List;

public class CastDurationWheelAdapter implements WheelAdapter {

    private List<Integer> mList;
    private Context context;

    public CastDurationWheelAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.mList = list;
    }


    @Override
    public int getItemsCount() {
        // A null list reports zero items.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        String item = "";
        // Switching on the Integer unboxes it; a code outside 1–4 leaves the empty label.
        switch (mList.get(position)){
            case 1:
                item = context.getString(R.string.device_cast_hour);
                break;

            case 2:
                item = context.getString(R.string.device_cast_day);
                break;
            case 3:
                item = context.getString(R.string.device_cast_month);
                break;
            case 4:
                item = context.getString(R.string.device_cast_year);
                break;
        }
        return item;
    }

    @Override
    public int getMaximumLength() {
        // Finds the longest label, keeping the first index on ties, and returns its length. Each
        // comparison re-formats both labels through getItem.
        int maxIndex = 0;
        for(int i = 1; i < getItemsCount(); i++){
            if(getItem(i).length() > getItem(maxIndex).length()){
                maxIndex = i;
            }
        }
        return getItem(maxIndex).length();

    }
}
