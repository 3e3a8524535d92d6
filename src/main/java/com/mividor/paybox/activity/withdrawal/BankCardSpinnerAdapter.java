/*
 * Turns a list of BankCard objects into rows with the bank logo and the text "bank name, ending in
 * last four digits". AddBankDialog uses it for its list. Logos load through the app's own
 * ImageLoader, created once per adapter with a drawable resource. Row views are recycled through a
 * ViewHolder kept in the view tag.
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

public class BankCardSpinnerAdapter extends BaseAdapter {
	List<BankCard> items;
	private Context context;
	private ImageLoader imageOptions;
	/**
	 * The holder is kept in a field but is reassigned on every getView call, so it only refers to
	 * the row currently being bound.
	 */
	private ViewHolder holder;
	public BankCardSpinnerAdapter(Context context, List<BankCard> items) {
		this.context = context;
		this.items = items;
		this.imageOptions = new ImageLoader(context, R.drawable.yin_lin);
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A new view is inflated and its children are cached in the tag. A recycled view reuses
		// that holder.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.withdrawal_spinner_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.bank_ic);
			holder.info = (TextView) view.findViewById(R.id.bank_info);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		BankCard bankCard = items.get(position);
		imageOptions.display(bankCard.getLogo(), holder.icon);
		String bankName = bankCard.getBankName();
		String cardNumber = bankCard.getAccountNo();
		String lastFour = "";
		// Same suffix rule as the list adapter: "1234567" gives "4567". Four or fewer characters,
		// or null, give an empty suffix.
		if(cardNumber != null && cardNumber.length() > 4) {
			lastFour = cardNumber.substring(cardNumber.length() - 4);
		}
		// new StringBuilder(String) requires a non-null bank name.
		StringBuilder info = new StringBuilder(bankName).append("  尾号为").append(lastFour);
		holder.info.setText(info);
		return view;
	}

	static class ViewHolder {
		ImageView icon;
		TextView info;
	}
}
