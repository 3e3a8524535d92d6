/*
 * Lists bank branches by name. getView inflates item_bank_branch once per row and keeps the name
 * TextView itself as the row's tag, so reused rows skip findViewById. A null list counts as empty,
 * and positions index straight into bankInfos.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrenia.ddp.R;

import java.util.List;

/**
 * 支行列表适配器：每行显示一个支行名称
 */
public class BankInfoAdapter extends BaseAdapter {
	private Context context;
	private List<BankCardInfo> bankInfos;

	public BankInfoAdapter(Context context, List<BankCardInfo> bankInfos) {
		this.context = context;
		this.bankInfos = bankInfos;
	}

	@Override
	public int getCount() {
		return bankInfos == null ? 0 : bankInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return bankInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_branch, null);
			nameText = (TextView) convertView.findViewById(R.id.bank_branch_name);
			convertView.setTag(nameText);
		} else {
			nameText = (TextView) convertView.getTag();
		}
		// Only the bank name is shown; no other BankCardInfo field is read here.
		nameText.setText(bankInfos.get(position).getBankName());
		return convertView;
	}
}
