/*
 * Shows a message with a left and a right button, both wired to the dialog itself in onCreate.
 * Setters change the message, button texts and button visibility. A tap reports false for the left
 * button and true for the right one to OnClickBottomListener, then cancels the dialog. The views
 * exist only after onCreate, so setters must follow show().
 */
package com.zenmeno.share.maintenance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;

public class BaseDialog extends Dialog implements View.OnClickListener {
    private TextView mMsgDialogTv;
    private TextView mTxtLeftTv;
    private TextView mTxtRightTv;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_layout);
        mMsgDialogTv = (TextView) findViewById(R.id.msg_dialog_tv);
        mTxtLeftTv = (TextView) findViewById(R.id.txt_left_tv);
        mTxtLeftTv.setOnClickListener(this);
        mTxtRightTv = (TextView) findViewById(R.id.txt_right_tv);
        mTxtRightTv.setOnClickListener(this);
    }

    /**
     * mMsgDialogTv is found in onCreate; calling any setter before the dialog is created throws
     * NullPointerException.
     */
    public void setMsg(int msgRes) {
        mMsgDialogTv.setText(msgRes);
    }
    public void setMsg(String msg) {
        mMsgDialogTv.setText(msg);
    }

    public void setTxtLeft(int msgRes) {
        mTxtLeftTv.setText(msgRes);
    }

    public void setTxtRight(int msgRes) {
        mTxtRightTv.setText(msgRes);
    }

    public void setLeftVisibility(int visibility){
        mTxtLeftTv.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility){
        mTxtRightTv.setVisibility(visibility);
    }


    public void setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * onClick calls this without a null check, so it must be set before a button can be tapped.
     */
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onClick(boolean isTrue);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_left_tv) {
            onClickBottomListener.onClick(false);
        } else if (v.getId() == R.id.txt_right_tv) {
            onClickBottomListener.onClick(true);
        }
        // Cancelling follows the listener call for either button, so every button tap closes the
        // dialog and also fires any cancel listener.
        cancel();
    }
}
