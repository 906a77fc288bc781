/*
 * Builds a dialog from the two-button layout whose button clicks go to the listeners set by setOk
 * and setCancel. The listeners are read at click time, so they can be set or changed after show().
 * Without a listener a button just closes the dialog; with one, closing is the listener's job.
 */
package com.zenmeno.share.maintenance.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;

/**
 * Confirm dialog with a title, a message, a cancel and a submit button. The boolean says whether
 * back and outside touches may close it.
 */
public class MyDialog {

    /**
     * Used only to check isFinishing before showing.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private TextView mTitleTv;
    private TextView mMessageTv;
    private TextView mCancelTv;
    private TextView mSubmitTv;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    public MyDialog(Activity activity, boolean cancelable) {
        mActivity = activity;
        mDialog = new Dialog(activity, R.style.view_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_two_button_dialog, null);
        mTitleTv = (TextView) view.findViewById(R.id.view_dialog_title);
        mMessageTv = (TextView) view.findViewById(R.id.view_dialog_message);
        mCancelTv = (TextView) view.findViewById(R.id.view_dialog_negative);
        mSubmitTv = (TextView) view.findViewById(R.id.view_dialog_positive);
        mDialog.setContentView(view);
        mDialog.setCancelable(cancelable);
        // The same flag governs both the back key and a touch outside the dialog.
        mDialog.setCanceledOnTouchOutside(cancelable);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the default close, so it must call dismiss() itself for the
                // dialog to go away.
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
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

    public void setMessageContentSize(int sp) {
        // TextView.setTextSize(float) takes scaled pixels, so the value is read as sp.
        mMessageTv.setTextSize(sp);
    }

    public void setSubmitButton(int resId) {
        mSubmitTv.setText(resId);
    }

    public void setSubmitButton(String text) {
        mSubmitTv.setText(text);
    }

    public void setCancelButton(int resId) {
        mCancelTv.setText(resId);
    }

    public void setCancelButton(String text) {
        mCancelTv.setText(text);
    }

    public void setOk(View.OnClickListener listener) {
        mOkListener = listener;
    }

    public void setCancel(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }

    public void show() {
        // Skipped on a finishing activity and while already shown, so repeated calls open the
        // dialog only once.
        if (!mActivity.isFinishing() && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // A call while the dialog is closed does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
