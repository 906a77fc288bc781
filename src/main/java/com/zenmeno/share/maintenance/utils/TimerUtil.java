/*
 * Counts down on a TextView. Each tick disables the view and shows tipText with the remaining
 * whole seconds. On finish the view is re-enabled and shows finishText. Callers begin the
 * countdown with start(). The EditText is enabled on every tick and at the finish.
 */
package com.zenmeno.share.maintenance.utils;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

public class TimerUtil extends CountDownTimer {

	private TextView tvCodeView;
	private EditText tvTelView;
	private String finishText;
	private String tipText;

	public TimerUtil(long millisInFuture, long countDownInterval,
			EditText telEd,
			TextView tvCodeView,
			String tipText,
			String finishText) {
		super(millisInFuture, countDownInterval);
		this.tvTelView = telEd;
		this.tvCodeView = tvCodeView;
		this.finishText = finishText;
		this.tipText = tipText;
	}

	@Override
	public void onFinish() {
		tvTelView.setEnabled(true);
		tvCodeView.setEnabled(true);
		tvCodeView.setText(finishText);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		tvTelView.setEnabled(true);
		tvCodeView.setEnabled(false);
		// The seconds are truncated, not rounded. Example: tipText "Resend" with 59500 ms left
		// shows "Resend (59)".
		tvCodeView.setText(tipText + " (" + millisUntilFinished / 1000 + ")");
	}

}
