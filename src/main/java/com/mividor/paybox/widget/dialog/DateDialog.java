package com.mividor.paybox.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选年月的日期对话框（如信用卡有效期）
 * <p>
 * A DatePickerDialog whose day field is hidden; the listener still gets the day it was opened
 * with.
 */
public class DateDialog extends DatePickerDialog {

	/**
	 * @param theme 对话框主题，如 AlertDialog.THEME_HOLO_LIGHT (3)，其日期控件为滚轮样式
	 */
	public DateDialog(Context context, int theme, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
		hideDayField();
	}

	private void hideDayField() {
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View dayView = getDatePicker().findViewById(dayId);
			if (dayView != null) {
				dayView.setVisibility(View.GONE);
			}
		}
	}
}
