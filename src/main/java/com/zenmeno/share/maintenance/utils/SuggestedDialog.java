/*
 * Shows a configurable prompt with a title, text, image, optional input field, check box, FAQ
 * link, and either one or two action buttons. Views are looked up in onCreate, which runs on the
 * first show() or create(). Setters that use a view without a null check throw if called before
 * that. Every button first cancels the dialog and then reports to the DialogListener: both submit
 * buttons pass the id stored by setSubmitButton, the cancel button calls onCancel, and the close
 * icon calls onClose. onStart resizes the window to a fixed fraction of the screen width each time
 * the dialog starts.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;

public class SuggestedDialog extends Dialog {
	private TextView titleTextView, titleTextViewWrap;
	private TextView contentTextView;
	private EditText editText;
	private TextView frequentlyAskedQuestions;
	private DialogListener listener;
	private ImageView descImage;
	private Button submitBtn, cancelBtn;
	private ImageView closeBtn;
	private CheckBox checkBox;
	/**
	 * Passed to onSumit by both submit buttons. It stays 0 until setSubmitButton sets it.
	 */
	private int id;

	/**
	 * showSingleBtn makes one of these rows visible and hides the other.
	 */
	private LinearLayout single_btn_layout, muti_btn_layout;

	/**
	 * Callbacks run after cancel(), so the dialog is already closing when they fire. The listener
	 * may be null; then clicks only close the dialog.
	 */
	public interface DialogListener {
		/**
		 * 点击确认按钮之后的回调
		 */
		void onSumit(int id);

		/**
		 * 点击取消按钮之后的回调
		 */
		void onCancel();

		/**
		 * 点击关闭按钮之后的回调
		 */
		void onClose();
	}

	public SuggestedDialog(Context context, int themeResId, DialogListener _listener) {
		super(context, R.style.DialogStyle);
		listener = _listener;
		// Touches outside the window do not close the dialog.
		this.setCanceledOnTouchOutside(false);
	}

	public SuggestedDialog(Context context, DialogListener _listener) {
		this(context, 0, _listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggested_dialog_layout);
		contentTextView = (TextView) findViewById(R.id.suggested_text_content);
		titleTextView = (TextView) findViewById(R.id.suggested_dialog_title);
		submitBtn = (Button) findViewById(R.id.suggested_dialog_submit_btn);
		cancelBtn = (Button) findViewById(R.id.suggested_dialog_cancel_btn);
		titleTextViewWrap = (TextView) findViewById(R.id.suggested_dialog_title_wrap);
		frequentlyAskedQuestions = (TextView) findViewById(R.id.frequently_asked_questions);
		closeBtn = (ImageView) findViewById(R.id.suggested_dialog_img_close);
		descImage = (ImageView) findViewById(R.id.suggested_dialog_image);
		editText = (EditText) findViewById(R.id.suggested_dialog_edit);
		checkBox = (CheckBox) findViewById(R.id.suggested_dialog_checkbox);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				if (listener != null)
					listener.onClose();
			}
		});
		submitBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
				if (listener != null) {
					listener.onSumit(id);
				}
			}
		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		single_btn_layout = (LinearLayout) findViewById(R.id.single_btn_layout);
		muti_btn_layout = (LinearLayout) findViewById(R.id.muti_btn_layout);
		// The single-button row has its own submit button, wired the same way as the two-button
		// row's. This lets showSingleBtn switch rows without changing what the callback receives.
		findViewById(R.id.single_suggested_dialog_submit_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
						if (listener != null)
							listener.onSumit(id);
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The width is 90% of 90%, about 81% of the screen, and integer division truncates at each
		// step. Example: 1080 px gives 972, then 874.
		int width = dm.widthPixels * 9 / 10;
		width = width * 9 / 10;
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = width;
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The height follows the content.
		getWindow().setAttributes(param);
	}

	/**
	 * 设置确认按钮的文本和id
	 * @param resId 确认按钮的文本id
	 * @param _id 确认按钮id
	 */
	public void setSubmitButton(int resId, int _id) {
		// Needs onCreate to have run, because submitBtn is null before that. The id is kept for
		// the next submit click.
		submitBtn.setText(resId);
		id = _id;
	}

	public void setCancelButton(int resId) {
		cancelBtn.setText(resId);
	}
	public void setCancelButtonBackground(int resId){
		cancelBtn.setBackgroundResource(resId);
	}

	/**
	 * Hides the normal title and shows the wrapping title view instead. A later setTitle writes to
	 * the hidden view.
	 */
	public void setTitleWrap(String title){
		titleTextView.setVisibility(View.GONE);
		titleTextViewWrap.setVisibility(View.VISIBLE);
		titleTextViewWrap.setText(title);
	}

	/**
	 * 设置确认按钮的文本和id
	 * @param content 确认按钮的文本 ，字符串形式
	 * @param _id 确认按钮id
	 */
	public void setSubmitButton(String content, int _id) {
		submitBtn.setText(content);
		id = _id;
	}

	/**
	 * 设置取消按钮的文本
	 * @param content 取消按钮的文本 ，字符串形式
	 */
	public void setCancelButton(String content) {
		cancelBtn.setText(content);
	}

	/**
	 *  设置dialog的标题
	 */
	public void setTitle(int resId) {
		titleTextView.setText(resId);
	}

	/**
	 *  设置dialog的标题
	 */
	public void setTitle(String text) {
		titleTextView.setText(text);
	}

	public void setTitleWrap(int resId){
		titleTextView.setVisibility(View.GONE);
		titleTextViewWrap.setVisibility(View.VISIBLE);
		titleTextViewWrap.setText(resId);
	}

	/**
	 * The image is set as the view's background, so it stretches to the view's bounds.
	 */
	public void setImage(int resId) {
		descImage.setVisibility(View.VISIBLE);
		descImage.setBackgroundResource(resId);
	}

	public void setClose() {
		closeBtn.setVisibility(View.VISIBLE);
	}

	public void setTitleMiss() {
		titleTextView.setVisibility(View.GONE);
	}

	public void setContent(String content) {
		contentTextView.setVisibility(View.VISIBLE);
		contentTextView.setText(content);
	}
	public void setCancelBtnVisible(int visiable)
	{
		cancelBtn.setVisibility(visiable);
	}

	/**
	 * Returns false until onCreate has found the check box.
	 */
	public boolean getCheckBoxStatus(){
		if(checkBox != null){
			return checkBox.isChecked();
		}else{
			return false;
		}
	}

	public void setCheckBoxStatus(boolean checked){
		if(checkBox != null){
			checkBox.setChecked(checked);
		}
	}

	/**
	 * Disabling the check box greys its label; enabling makes the label black.
	 */
	public void setCheckBoxButton(int resId,boolean enabled){
		if(checkBox != null) {
			checkBox.setButtonDrawable(resId);
			checkBox.setEnabled(enabled);
			if(enabled) {
				checkBox.setTextColor(Color.BLACK);
			}else {
				checkBox.setTextColor(Color.GRAY);
			}
		}
	}

	public void setCheckBoxView(String str) {
		checkBox.setText(str);
		checkBox.setVisibility(View.VISIBLE);
	}
	public void setCheckBoxView(int resId) {
		checkBox.setText(resId);
		checkBox.setVisibility(View.VISIBLE);
	}

	public void setEditViewVis(int resId){
		editText.setVisibility(resId);
		editText.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns "" before onCreate. Afterwards it returns the current text, which is empty if
	 * nothing has been typed.
	 */
	public String getEditViewText(){
		if (editText != null){
			return editText.getText().toString();
		}else
			return "";
	}

	public void setEditViewHint(String str){
		if(editText != null) {
			editText.setHint(str);
			editText.setVisibility(View.VISIBLE);
		}
	}

	public void setEditViewHint(int resId){
		if(editText != null) {
			editText.setHint(resId);
			editText.setVisibility(View.VISIBLE);
		}
	}

	public void setEditViewLines(int line){
		editText.setLines(line);
	}

    /**
     * true shows the single-button row and hides the two-button row; false does the reverse.
     */
    public void showSingleBtn(boolean single) {
		if (single) {
			single_btn_layout.setVisibility(View.VISIBLE);
			muti_btn_layout.setVisibility(View.GONE);
		} else {
			muti_btn_layout.setVisibility(View.VISIBLE);
			single_btn_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置“常见问题”的按钮的监听事件
	 * @param l 监听事件
	 */
	public void setFAQ(View.OnClickListener l){
		// Makes the FAQ text visible together with its click handler. Unlike the buttons, clicking
		// it does not close the dialog.
		frequentlyAskedQuestions.setVisibility(View.VISIBLE);
		frequentlyAskedQuestions.setOnClickListener(l);
	}
}
