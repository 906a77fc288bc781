/*
 * Builds a Dialog from values gathered by its Builder: build() hands the builder to the private
 * constructor, which sets content, theme, outside-touch cancelling and, when given, the window
 * size. Builder setters can be called in any order and each returns the builder for chaining.
 */
package com.zenmeno.share.maintenance.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog around a ready-made content view, built with Builder: theme, content, size and whether
 * an outside touch closes it.
 */
public class CommonDialog extends Dialog {

    private CommonDialog(Builder builder) {
        // A style of 0 makes Dialog fall back to the context's default dialog theme.
        super(builder.context, builder.style);
        setContentView(builder.view);
        setCanceledOnTouchOutside(builder.cancelTouchOut);
        Window window = getWindow();
        // A width or height of 0, whether never set or read as 0 from the resource, keeps the
        // theme's own size for that side.
        if (window != null && (builder.width != 0 || builder.height != 0)) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (builder.width != 0) {
                params.width = builder.width;
            }
            if (builder.height != 0) {
                params.height = builder.height;
            }
            window.setAttributes(params);
        }
    }

    public static class Builder {

        private final Context context;
        private View view;
        private int style;
        private int width;
        private int height;
        private boolean cancelTouchOut;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cancelTouchOut(boolean cancelTouchOut) {
            this.cancelTouchOut = cancelTouchOut;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder heightDimenRes(int dimenRes) {
            // getDimensionPixelOffset truncates to whole pixels, so 10.5 px becomes 10.
            this.height = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder widthDimenRes(int dimenRes) {
            this.width = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public CommonDialog build() {
            return new CommonDialog(this);
        }
    }
}
