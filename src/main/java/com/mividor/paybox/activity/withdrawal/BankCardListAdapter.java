/*
 * Turns a list of BankCard objects into list rows. Each row shows the bank logo, the bank name
 * followed by the last four digits of the account number, and a checked or unchecked icon for the
 * default status. Row views are recycled through a ViewHolder kept in the view tag. Logos load
 * through the Universal Image Loader singleton with memory and disk caching. The item id is simply
 * the position.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrenia.ddp.R;

import java.util.List;

public class BankCardListAdapter extends BaseAdapter {
	private Context context;
	private List<BankCard> bankList;
	private ImageLoader imageLoader;

	public BankCardListAdapter(Context context, List<BankCard> bankList) {
		this.context = context;
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new view is inflated and its child views are looked up once and cached in the tag. A
		// recycled view reuses the cached holder, so findViewById is not repeated on scroll.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_item_withdraw,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_withdraw_bank_icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_withdraw_bank_content);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.item_withdraw_bank_check_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankCard bankCard = bankList.get(position);

		String bankName = bankCard.getBankName();
		String cardNumber = bankCard.getAccountNo();
		String lastFour = "";
		// Only numbers longer than four characters give a suffix: "6222021234" gives "1234". A
		// number of four or fewer characters, or null, leaves the suffix empty.
		if (cardNumber != null && cardNumber.length() > 4) {
			lastFour = cardNumber.substring(cardNumber.length() - 4);
		}

		String cardType = bankCard.getCardType();
		if (!"1".equals(cardType) && !"2".equals(cardType)
				&& !"3".equals(cardType) && cardType != null
				&& "4".endsWith(cardType)) {
		}
		// The text is the bank name, two spaces, the label meaning "ending in", then the suffix.
		// new StringBuilder(String) needs a non-null bankName.
		StringBuilder info = new StringBuilder(bankName).append("  尾号为")
				.append(lastFour);
		holder.nameText.setText(info);
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves decoded logo
		// memory at the cost of alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(bankCard.getLogo(), holder.icon, options);
		// Status "1" or "2" shows the checked icon. Any other value, including null, shows the
		// unchecked one, because the constant is on the left of equals.
		if ("1".equals(bankCard.getDefCardStatus())
				|| "2".equals(bankCard.getDefCardStatus())) {
			holder.checkIcon.setImageResource(R.drawable.checked);
		} else {
			holder.checkIcon.setImageResource(R.drawable.no_checked);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView nameText;
		ImageView checkIcon;
	}

}
