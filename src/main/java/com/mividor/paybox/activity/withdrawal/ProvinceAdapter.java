/*
 * Fills a province list from BankDetailInfo records. getView inflates item_province once per row
 * and keeps its TextView as the row's tag. A null list counts as empty.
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
 * 省份下拉列表适配器
 * <p>
 * Each province keeps its id in cardType and its name in cardNumber (see
 * WithdrawalAddBankActivity.setProvinces), so the row shows cardNumber.
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context context;
	private List<BankDetailInfo> provinces;

	public ProvinceAdapter(Context context, List<BankDetailInfo> provinces) {
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getCount() {
		return provinces == null ? 0 : provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_province, null);
			nameText = (TextView) convertView.findViewById(R.id.province_name);
			convertView.setTag(nameText);
		} else {
			nameText = (TextView) convertView.getTag();
		}
		// Reads getCardNumber, so this line and the code that builds the province list must change
		// together or rows show the wrong field.
		nameText.setText(provinces.get(position).getCardNumber());
		return convertView;
	}
}
