/*
 * Builds a dialog that spans the screen width, wraps its content's height, sits at the bottom of
 * the screen and uses the bottom animation style. Builder gathers the context, the cancel flag and
 * the content view, and build() creates the dialog with the common_dialog theme. build() then
 * attaches the view, applies the cancel flag and rewrites the window attributes. The context
 * handed to Builder must be an Activity, because build() casts it to read the display height.
 */
package com.zenmeno.share.maintenance.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenmeno.share.maintenance.R;

public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        super(context);
    }

    public BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Fields keep their defaults until a setter runs: canCancel is false and contentView is null,
     * so a dialog built without setCanCancel can't be dismissed by back or outside touch.
     */
    public static class Builder {
        private Context mContext;
        private boolean canCancel;
        private View contentView;

        public Builder(Context context) {
            mContext = context;
        }


        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setCanCancel(boolean isCancel) {
            canCancel = isCancel;
            return this;
        }

        /**
         * 生成BottomDialog
         *
         * @return BottomDialog
         */
        public BottomDialog build() {
            BottomDialog dialog = new BottomDialog(mContext, R.style.common_dialog);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // One flag drives both outside-touch dismissal and back-key cancellation, so they
            // can't be set apart through this builder.
            dialog.setCanceledOnTouchOutside(canCancel);
            dialog.setCancelable(canCancel);
            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            // getAttributes returns the window's own attribute object, so the edits below change
            // the window's params directly.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.windowAnimations = R.style.dialog_bottom_anim_style; // 添加动画
            lp.x = 0; // 新位置X坐标
            // The cast throws ClassCastException for a non-Activity context; y is the display
            // height in pixels, for example 1920 on a 1080x1920 screen.
            lp.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            // Reports the edited attributes to the dialog so the window picks up the new position,
            // size and animation.
            dialog.onWindowAttributesChanged(lp);
            return dialog;
        }
    }


}
