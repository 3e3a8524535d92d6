package com.mividor.paybox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;

/**
 * 带“确定”“取消”按钮的提示对话框
 * <p>
 * The buttons carry the ids R.id.common_ok and R.id.common_cancel, and a click goes to the
 * OnButtonClickListener, which tells them apart by id and dismisses the dialog itself. Without a
 * listener a click just dismisses. The views exist from construction, so setters work before or
 * after show().
 */
public class ActionDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private TextView contentText;
	private TextView detailText;
	private Button okButton;
	private Button cancelButton;
	private OnButtonClickListener onButtonClickListener;

	public ActionDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_action);
		titleText = (TextView) findViewById(R.id.action_dialog_title);
		contentText = (TextView) findViewById(R.id.action_dialog_content);
		detailText = (TextView) findViewById(R.id.action_dialog_detail);
		okButton = (Button) findViewById(R.id.common_ok);
		cancelButton = (Button) findViewById(R.id.common_cancel);
		titleText.setText(R.string.dialog_title_tip);
		okButton.setText(R.string.dialog_ok);
		cancelButton.setText(R.string.dialog_cancel);
		detailText.setVisibility(View.GONE);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/** 只保留“确定”按钮 */
	public void showSingleButton() {
		cancelButton.setVisibility(View.GONE);
	}

	/** 信息样式：标题为“提示信息”，内容左对齐 */
	public void setInfoStyle() {
		titleText.setText(R.string.dialog_title_info);
		contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public void setContentRes(int resId) {
		contentText.setText(resId);
	}

	/** 内容下方的补充说明 */
	public void setDetail(int resId) {
		detailText.setText(resId);
		detailText.setVisibility(View.VISIBLE);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	@Override
	public void onClick(View view) {
		if (onButtonClickListener != null) {
			onButtonClickListener.onButtonClick(view);
		} else {
			dismiss();
		}
	}

	public interface OnButtonClickListener {
		void onButtonClick(View view);
	}
}
