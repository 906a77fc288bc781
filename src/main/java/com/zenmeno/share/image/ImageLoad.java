/*
 * Static helpers that hand an image url to Universal Image Loader; each public method delegates to
 * display, which builds the options and starts an asynchronous load into the view.
 */
package com.zenmeno.share.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads an image url into a view, showing the placeholder while loading, for an empty url and on
 * failure. The three entry points load the same way.
 */
public class ImageLoad {

    public static void imageDefaultLoad(String url, ImageView imageView, int placeholderRes) {
        display(url, imageView, placeholderRes);
    }

    public static void imageDefaultLoad1(String url, ImageView imageView, int placeholderRes) {
        display(url, imageView, placeholderRes);
    }

    public static void imageDefaultLoad2(String url, ImageView imageView, int placeholderRes) {
        display(url, imageView, placeholderRes);
    }

    private static void display(String url, ImageView imageView, int placeholderRes) {
        // Options are rebuilt per call so each view gets its own placeholder; results are kept in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader loader = ImageLoader.getInstance();
        // Initialises the shared loader on first use with the application context, so the
        // configuration holds no Activity; when MyApplication has already done it this is skipped.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView, options);
    }
}
