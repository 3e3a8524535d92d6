/*
 * Adapter for a bank drop-down: each row shows a BankCard's logo beside its bank name. Logos go
 * through one ImageLoader built in the constructor, and rows are reused through a ViewHolder kept
 * in the tag. Only getView is overridden, and BaseAdapter's getDropDownView delegates to it, so a
 * Spinner's open list uses the same row.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.util2.image.ImageLoader;

import java.util.List;

/**
 * 银行下拉列表适配器：银行图标和银行名称
 */
public class BankSpinnerAdapter extends BaseAdapter {
	private Context context;
	private List<BankCard> banks;
	private ImageLoader imageLoader;

	public BankSpinnerAdapter(Context context, List<BankCard> banks) {
		this.context = context;
		this.banks = banks;
		this.imageLoader = new ImageLoader(context, R.drawable.yin_lin);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested.
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.withdrawal_spinner_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.bank_ic);
			holder.name = (TextView) convertView.findViewById(R.id.bank_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankCard bank = banks.get(position);
		// Runs on every bind, reused rows included, so each row asks for its own bank's logo
		// rather than keeping the previous one.
		imageLoader.display(bank.getLogo(), holder.icon);
		holder.name.setText(bank.getBankName());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
