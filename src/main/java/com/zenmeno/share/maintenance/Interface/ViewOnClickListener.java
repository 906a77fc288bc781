/*
 * Click callback that hands over the clicked View together with a typed item.
 */
package com.zenmeno.share.maintenance.Interface;

import android.view.View;

public interface ViewOnClickListener<T> {

    void onClick(View view, T t);
}
