/*
 * Feeds a list view with one row per bank card. Each row shows the bank name, a card-type label
 * and the account's last characters, with the card logo passed to ImageLoader. Rows reuse views
 * that were inflated earlier, through a holder kept in each view's tag.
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
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.util2.image.ImageLoader;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankCard> cards;
	private ImageLoader imageLoader;
	public BankCardAdapter(Context context, ArrayList<BankCard> cards){
		this.context = context;
		this.cards = cards;
		// One loader is built with the adapter and shared by every row it draws.
		imageLoader = new ImageLoader(context, R.drawable.yin_lin);
	}
	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardHolder holder = null;
		// A new view has its child views looked up once and cached in its tag. A recycled view
		// takes that holder back, so the lookups are not repeated.
		if(null == convertView){
			holder = new BankCardHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_time_deposits_banklist, null);
			holder.bankNameView = (TextView) convertView.findViewById(R.id.bank_name);
			holder.bankIconView = (ImageView) convertView.findViewById(R.id.bank_icon);
			convertView.setTag(holder);
			}else {
				holder = (BankCardHolder) convertView.getTag();
			}
		String typeName = cards.get(position).getCardType();
		// Type codes "1" to "4" become Chinese display labels. Any other code is shown as
		// received.
		if(typeName != null && typeName.equals("1")){
			typeName = "借记卡";
		}else if(typeName != null && typeName.equals("2")){
			typeName = "信用卡";
		}else if(typeName != null && typeName.equals("3")){
			typeName = "贷记卡";
		}else if(typeName != null && typeName.equals("4")){
			typeName = "准贷记卡";
		}
		String name = cards.get(position).getBankName();
		String account = cards.get(position).getAccountNo();
		// Keeps the last four characters, so account 6222021234 shows as 1234. The account number
		// therefore needs at least four characters.
		String accountTail = account.substring(account.length() - 4);
		holder.bankNameView.setText(name + "  "+typeName+"(" + accountTail + ")");
		imageLoader.display(cards.get(position).getLogo(), holder.bankIconView);
		return convertView;
	}
	private class BankCardHolder{
		TextView bankNameView;
		ImageView bankIconView;
	}
}
