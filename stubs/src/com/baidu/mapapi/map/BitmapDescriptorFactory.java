// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: icons from a drawable resource or rendered from a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Null when the resource is no bitmap, as in the SDK. */
    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap b = BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resourceId);
        return b == null ? null : new BitmapDescriptor(b);
    }

    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return new BitmapDescriptor(b);
    }
}
