package com.zenmeno.share.maintenance.widget.wheel;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /**
     * Length of the longest item text.
     */
    int getMaximumLength();
}
