/*
 * Binds a list of string maps, one per trade record, to rows of the list_item_trade_recorde
 * layout. Each row reads five fixed keys from its map and shows them as text. Inflated rows keep a
 * holder in their tag, so child views are looked up only when a row is first inflated. The caller
 * owns the list, and the adapter reads it again on every call.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import java.util.List;
import java.util.Map;

public class TradeRecordAdapter extends BaseAdapter {
	/**
	 * Each map must hold the keys consume, cardNum, consumeTime, consumeMoney and querySalesSlip,
	 * because getView calls toString on every value it looks up.
	 */
	private List<Map<String, String>> records;
	private Context context;

	public TradeRecordAdapter(Context context,
			List<Map<String, String>> records) {
		this.context = context;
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
		// The position doubles as the id, so an id follows a row's place in the list, not the
		// record itself.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeRecordHolder holder = null;
		// Only a newly inflated row gets a new holder. A recycled row must already carry one in
		// its tag, or the cast below fails.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_trade_recorde, null);
			holder = new TradeRecordHolder();
			holder.consumeTextView = (TextView) convertView
					.findViewById(R.id.consume);
			holder.cardNumView = (TextView) convertView
					.findViewById(R.id.card_num);
			holder.consumeTimeView = (TextView) convertView
					.findViewById(R.id.consume_time);
			holder.consumeMoneyView = (TextView) convertView
					.findViewById(R.id.consume_money);
			holder.querySlipView = (TextView) convertView
					.findViewById(R.id.query_sales_slip);
			holder.slipIconView = (ImageView) convertView
					.findViewById(R.id.sales_slip_icon);
			convertView.setTag(holder);
		} else {
			holder = (TradeRecordHolder) convertView.getTag();
		}
		// Each text view gets one map lookup for the row at this position. The slip icon view is
		// cached in the holder but given no value here.
		holder.consumeTextView.setText(records.get(position).get("consume")
				.toString());
		holder.cardNumView.setText(records.get(position).get("cardNum")
				.toString());
		holder.consumeTimeView.setText(records.get(position)
				.get("consumeTime").toString());
		holder.consumeMoneyView.setText(records.get(position)
				.get("consumeMoney").toString());
		holder.querySlipView.setText(records.get(position)
				.get("querySalesSlip").toString());
		return convertView;
	}

	class TradeRecordHolder {
		TextView consumeTextView;
		TextView cardNumView;
		TextView consumeTimeView;
		TextView consumeMoneyView;
		TextView querySlipView;
		ImageView slipIconView;
	}
}
