/*
 * Binds time deposit purchase records to list rows, reading values from the PaymentRecord fields
 * that TimeDepositsAct filled by position. Each row shows the purchase amount and purchase date.
 * State "1" hides the earning block and shows the failure text. State "2" shows the expected
 * earning, the expected payback date and the success text. formatPurchaseDate turns the stored
 * request time into a year-month-day string and, when given a term, moves it forward by that term
 * plus one day. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.bean.PaymentRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 定期宝交易记录适配器类
 */
public class TimeDepositsRecordAdapter extends BaseAdapter {

	private Context context;

	private List<PaymentRecord> records;

	public TimeDepositsRecordAdapter(Context context, List<PaymentRecord> records) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes are shown after it calls
		// notifyDataSetChanged.
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row view is inflated only when none is being recycled. Otherwise the holder saved in
		// its tag supplies the child views without further lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transfer_in_records, null);
			viewHolder = new ViewHolder();
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.purchase_date);
			viewHolder.moneyText = (TextView) convertView.findViewById(R.id.purchase_money);
			viewHolder.earningLayout = (LinearLayout) convertView.findViewById(R.id.expected_earning_ly);
			viewHolder.earningText = (TextView) convertView.findViewById(R.id.expected_earning);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.state);
			viewHolder.earningDateText = (TextView) convertView.findViewById(R.id.expect_earning_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String purchaseAmount = records.get(position).getPayerName().toString();
		String purchaseDate = records.get(position).getPayeeName().toString();
		String expectBack = records.get(position).getPayType().toString();//这里是预计回款
		String state = records.get(position).getPayTime().toString();//这里是交易状态
		String deadlineUnit = records.get(position).getMemo().toString();//理财天数单位 D为天M为月Y为年
		String deadline = records.get(position).getBankAccount().toString();//理财周期

		viewHolder.moneyText.setText("￥" + purchaseAmount);
		viewHolder.dateText.setText(formatPurchaseDate(purchaseDate, null, null, null));

		if ("1".equals(state)) {//失败
			viewHolder.earningLayout.setVisibility(View.GONE);
			viewHolder.stateText.setText(R.string.time_deposits_purchase_failed);
		} else if ("2".equals(state)) {//成功
			// Expected earning is expected payback minus purchase amount; for example, 1050 and
			// 1000 give " + 50.00". Both strings go through Double.parseDouble.
			Double expectEarning = Double.parseDouble(expectBack) - Double.parseDouble(purchaseAmount);
			viewHolder.earningText.setText(" + " + String.format("%.2f", expectEarning));
			// Passing the term count, unit and a non-empty fourth argument makes this show the
			// payback date rather than the purchase date.
			viewHolder.earningDateText.setText(formatPurchaseDate(purchaseDate, deadline, deadlineUnit, "expectTime"));//这里的时间显示是预计回款时间
			viewHolder.earningLayout.setVisibility(View.VISIBLE);
			viewHolder.stateText.setText(R.string.time_deposits_purchase_succed);
		}
		return convertView;
	}

	class ViewHolder {
		TextView dateText;//交易时间
		TextView moneyText;//交易金额
		LinearLayout earningLayout;//预计收益
		TextView earningText;//预计收益
		TextView stateText;//状态：'1'失败，'2'成功
		TextView earningDateText;//预计收益时间
	}

	/**
	 * Parses purchaseDate with the yyyy-MM-dd hh:mm:ss pattern; the parameter named financId
	 * carries the term count. Returns null when parsing fails.
	 */
	private String formatPurchaseDate(final String purchaseDate, final String financId,
									  final String deadlineUnit, final String cycle) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Calendar calendar = Calendar.getInstance();
		String returnDate = null;
		try {
			calendar.setTime(sdf.parse(purchaseDate));
			// The shift needs non-empty cycle, term count and unit, and an unrecognised unit still
			// adds the extra day. For example, unit "M" with count "3" moves the date three months
			// and one day forward.
			if (!TextUtils.isEmpty(cycle) && !TextUtils.isEmpty(financId) && !TextUtils.isEmpty(deadlineUnit)) {
				if ("Y".equals(deadlineUnit)) {
					calendar.add(Calendar.YEAR, Integer.parseInt(financId));
				} else if ("M".equals(deadlineUnit)) {
					calendar.add(Calendar.MONTH, Integer.parseInt(financId));
				} else if ("D".equals(deadlineUnit)) {
					calendar.add(Calendar.DATE, Integer.parseInt(financId));
				}
				calendar.add(Calendar.DATE, 1);
			}
			String months = "";
			String days = "";
			// Calendar months start at zero, hence the +1. Month and day are padded to two digits,
			// so month index 2 and day 5 give 03月05日.
			if (calendar.get(Calendar.MONTH) + 1 < 10) {
				months = "0" + (calendar.get(Calendar.MONTH) + 1) + "月";
			} else {
				months = (calendar.get(Calendar.MONTH) + 1) + "月";
			}
			if (calendar.get(Calendar.DATE) < 10) {
				days = "0" + calendar.get(Calendar.DATE) + "日";
			} else {
				days = calendar.get(Calendar.DATE) + "日";
			}
			returnDate = calendar.get(Calendar.YEAR) + "年" + months + days;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnDate;
	}

}
