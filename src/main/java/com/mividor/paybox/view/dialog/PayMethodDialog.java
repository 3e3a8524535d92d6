/*
 * Presents payment sources: an account balance row, a list of cards and an optional add-card
 * entry, plus a back button. The constructor inflates the layout and keeps view references;
 * callers wire each part through the setters and fill the card list themselves through
 * getCardList, since the dialog sets no adapter.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class PayMethodDialog extends Dialog {
	private ListView cardList;
	private View newCardView;
	private TextView balanceText;
	private ImageView backButton;
	private View niufuAccountView;

	public PayMethodDialog(Context context) {
		super(context, R.style.style_define_dialog);
		initViews();
	}

	/**
	 * Public, but the constructor already calls it; calling it again inflates a new layout and
	 * replaces the references, so listeners and visibility set earlier stay on the discarded
	 * views.
	 */
	public void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.pay_method_dialog, null);
		backButton = (ImageView) view.findViewById(R.id.head_back);
		niufuAccountView = view.findViewById(R.id.niufu_account);
		balanceText = (TextView) view.findViewById(R.id.balance_of_account);
		cardList = (ListView) view.findViewById(R.id.list_card);
		newCardView = view.findViewById(R.id.new_pay_card);
		super.setContentView(view);
	}

	public void setNewCardClickListener(View.OnClickListener clickListener) {
		newCardView.setOnClickListener(clickListener);
	}

	/**
	 * Item clicks can only occur once the caller has set an adapter on the list returned by
	 * getCardList.
	 */
	public void setCardItemClickListener(AdapterView.OnItemClickListener clickListener) {
		cardList.setOnItemClickListener(clickListener);
	}

	public void setBalance(String balance) {
		balanceText.setText(balance);
	}

	public void showNewCardButton() {
		newCardView.setVisibility(View.VISIBLE);
	}

	public void setNiufuAccountClickListener(View.OnClickListener clickListener) {
		niufuAccountView.setOnClickListener(clickListener);
	}

	/**
	 * GONE removes the entry from layout, unlike INVISIBLE, so no blank gap is left.
	 */
	public void hideNewCardButton() {
		newCardView.setVisibility(View.GONE);
	}

	public void setBackClickListener(View.OnClickListener clickListener) {
		backButton.setOnClickListener(clickListener);
	}

	/**
	 * Exposes the list so the caller can attach and refresh its own adapter.
	 */
	public ListView getCardList() {
		return cardList;
	}
}
