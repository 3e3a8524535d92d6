/*
 * Shows the outcome of a time deposit transfer: the amount message, today's date, the next working
 * day and, when a term is passed, the profit day. setupDate computes each date from the current
 * time. The two later dates go to checkHoliday, which asks the server whether the date is a
 * holiday and moves forward a day at a time until it is not. It then writes that date into the
 * label. The back button is hidden, and the top-right button closes the screen.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.widget.GuideButton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 转入结果显示页面
 */
public class TimeDepositsTraInResultAct extends BaseActivity implements View.OnClickListener {

	public static final String HOLIDAY_URL = AppConfig.baseUrl + "client/biz/isHoliday.html";

	private GuideButton operateButton;

	private TextView transferMoneyText;
	private TextView transferDayText;
	private TextView nextDayText;
	private TextView profitDayText;

	/**
	 * Builds MM-dd with zero padding; for example, month index 0 and day 9 give 01-09.
	 */
	private String formatDate(Calendar calendar) {
		StringBuffer sb = new StringBuffer();
		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			sb.append("0" + (calendar.get(Calendar.MONTH) + 1));
		} else if (calendar.get(Calendar.MONTH) + 1 >= 10) {
			sb.append((calendar.get(Calendar.MONTH) + 1) + "");
		}
		sb.append("-");
		if (calendar.get(Calendar.DATE) < 10) {
			sb.append("0" + calendar.get(Calendar.DATE));
		} else if (calendar.get(Calendar.DATE) >= 10) {
			sb.append(calendar.get(Calendar.DATE) + "");
		}
		return sb.toString();
	}

	private void initViews() {
		setTitleString(this, R.string.time_deposits_transfer_in_results);
		setBackBtnGone(this);
		operateButton = (GuideButton) findViewById(R.id.head_operate);
		transferMoneyText = (TextView) findViewById(R.id.transfer_money);
		transferDayText = (TextView) findViewById(R.id.transfer_day);
		nextDayText = (TextView) findViewById(R.id.transfer_next_day);
		profitDayText = (TextView) findViewById(R.id.profit_day);

		operateButton.setText(R.string.time_deposits_transfer_in_results_complete);
		String inOutMoney = getIntent().getStringExtra("transfer_in_out_money");
		// The transfer-out screen passes a finished message in transfer_in_out_money. Otherwise
		// the message is built from the transfer_money extra.
		transferMoneyText.setText(inOutMoney != null ? inOutMoney : "成功转入" + getIntent().getStringExtra("transfer_money") + "元");

		operateButton.setOnClickListener(this);

		setupDate("today");
		setupDate("nextDay");
		// The profit day needs limitedNumber, a count of months, so it is computed only when that
		// extra exists.
		if (getIntent().getStringExtra("limitedNumber") != null) {
			setupDate("profitDay");
		}
	}

	private void setupDate(String str) {
		Calendar calendar = Calendar.getInstance();
		if ("today".equals(str)) {
			// DAY_OF_WEEK runs from 1 to 7, so subtracting one gives an index from 0 to 6 into the
			// day_of_week array.
			String strWeek = getResources().getStringArray(R.array.day_of_week)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			transferDayText.setText(formatDate(calendar) + "  " + strWeek);
		} else if ("nextDay".equals(str)) {
			calendar.add(Calendar.DATE, 1);
			checkHoliday(calendar, nextDayText);
		} else if ("profitDay".equals(str)) {
			// Profit day is today plus limitedNumber months plus one day, before any holiday
			// shift; for example, "6" gives six months and a day ahead.
			calendar.add(Calendar.MONTH, Integer.parseInt(getIntent().getStringExtra("limitedNumber")));
			calendar.add(Calendar.DATE, 1);
			checkHoliday(calendar, profitDayText);
		}
	}

	/**
	 * Sends the date unpadded as year-month-day. The answer arrives in the callback, so the
	 * returned false says nothing about the date.
	 */
	private boolean checkHoliday(final Calendar calendar, final TextView textView) {
		Map<String, String> params = new HashMap<>();
		params.put("tradeId", "c_isHoliday");
		String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
		params.put("date", date);

		HttpRequest.send(this, HOLIDAY_URL, params, new HttpCallback() {
			@Override
			public void onSuccess(StoreHolder holder, String result) {
				String succeed = holder.getRecord().getHeaderText("succeed");
				if ("true".equals(succeed)) {
					//判断是不是节假日
					if ("true".equals(holder.getRecord().getBodyText("isHoliday"))) {
						// The same Calendar is advanced and queried again, one request per
						// consecutive holiday, until the server reports a working day.
						calendar.add(Calendar.DATE, 1);
						checkHoliday(calendar, textView);
					} else if ("false".equals(holder.getRecord().getBodyText("isHoliday"))) {
						//当不是节假日时
						String[] strings = getResources().getStringArray(R.array.day_of_week);
						// An isHoliday value other than "true" or "false" leaves the label unset,
						// and a "false" succeed flag only shows the error toast.
						textView.setText(formatDate(calendar) + " " + strings[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
					}
				} else if ("false".equals(succeed)) {
					ToastUtils.showToast(TimeDepositsTraInResultAct.this, holder.getRecord().getErrMsg());
				}
			}

			@Override
			public void onFailure(Exception ex) {
				ToastUtils.showToast(TimeDepositsTraInResultAct.this, "网络异常，请稍后重试");
			}
		});
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_operate:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_time_deposits_trans_in_result);
		initViews();
		ActivityCollector.addStackedActivity(this);
	}
}
