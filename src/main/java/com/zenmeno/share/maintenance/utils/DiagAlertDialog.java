/*
 * Wraps a dialog built from the two-button layout and made non-cancelable, so only its buttons
 * close it. Callers set texts and listeners, pick a show mode, then call show(). Each button
 * handler closes the dialog first and then calls the caller's listener, which may be null.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;

/**
 * Alert with a title and a message. Show mode 1 (the default) has only the positive button, mode 2
 * adds the negative one. A button click closes the dialog, then runs its listener.
 */
public class DiagAlertDialog {

    /**
     * Used only to check isFinishing before showing.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private TextView mTitleTv;
    private TextView mMessageTv;
    private TextView mNegativeTv;
    private TextView mPositiveTv;
    private View mButtonDivider;

    public DiagAlertDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity, R.style.view_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_two_button_dialog, null);
        mTitleTv = (TextView) view.findViewById(R.id.view_dialog_title);
        mMessageTv = (TextView) view.findViewById(R.id.view_dialog_message);
        mNegativeTv = (TextView) view.findViewById(R.id.view_dialog_negative);
        mPositiveTv = (TextView) view.findViewById(R.id.view_dialog_positive);
        mButtonDivider = view.findViewById(R.id.view_dialog_button_divider);
        mDialog.setContentView(view);
        // Back presses do nothing until setCancelable(true) is called.
        mDialog.setCancelable(false);
        // Both buttons close the dialog even if no listener is ever set.
        setButton(mNegativeTv, null);
        setButton(mPositiveTv, null);
        SetShowMode(1);
    }

    public void setTitle(int resId) {
        mTitleTv.setText(resId);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setMessage(int resId) {
        mMessageTv.setText(resId);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        mPositiveTv.setText(resId);
        // Replaces the previous handler; a null listener leaves a button that only closes the
        // dialog.
        setButton(mPositiveTv, listener);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        mNegativeTv.setText(resId);
        setButton(mNegativeTv, listener);
    }

    public void SetShowMode(int mode) {
        // Any mode but 2, such as 0 or 3, hides the negative button and its divider together.
        int visibility = mode == 2 ? View.VISIBLE : View.GONE;
        mNegativeTv.setVisibility(visibility);
        mButtonDivider.setVisibility(visibility);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void show() {
        // Skipped on a finishing activity and while the dialog is already shown.
        if (!mActivity.isFinishing() && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setButton(TextView button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means a listener that calls show() reopens this dialog, because
                // show() then sees it closed.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
