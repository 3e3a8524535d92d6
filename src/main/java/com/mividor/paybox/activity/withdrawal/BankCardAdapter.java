/*
 * Binds bank cards to swipeable rows. getView reuses or inflates a row, resets its scroll, sizes
 * the content to the list width and splits buttonWidth between the two buttons. It then fills in
 * the bank name with the card tail, the type label, a default mark, the selection tick and the
 * logo. Button clicks pass the row position to optional listeners, so that position matches
 * bankCards only while the list is unchanged or refreshed with notifyDataSetChanged.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.util2.image.ImageLoader;

import java.util.List;

/**
 * 已绑定银行卡列表（左滑显示“设为默认”“删除”按钮）
 * <p>
 * Each row is as wide as the list plus buttonWidth: SwipedListView scrolls a row left by up to
 * buttonWidth to bring the two buttons on its right edge into view. The buttons report the row
 * position to their OnItemActionListener.
 */
public class BankCardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Total width in pixels of the hidden button area. getView splits it between the default and
	 * delete buttons.
	 */
	private int buttonWidth;
	private OnItemActionListener defaultListener;
	private OnItemActionListener deleteListener;
	/**
	 * Held by reference; after changing it the caller must call notifyDataSetChanged.
	 */
	private List<BankCard> bankCards;
	private ImageLoader imageLoader;

	public BankCardAdapter(Context context, int buttonWidth, OnItemActionListener defaultListener,
			OnItemActionListener deleteListener, List<BankCard> bankCards) {
		this.context = context;
		this.buttonWidth = buttonWidth;
		this.defaultListener = defaultListener;
		this.deleteListener = deleteListener;
		this.bankCards = bankCards;
		this.imageLoader = new ImageLoader(context, R.drawable.yin_lin);
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView still index straight into bankCards.
		return bankCards == null ? 0 : bankCards.size();
	}

	@Override
	public Object getItem(int position) {
		return bankCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// ViewHolder pattern: findViewById runs once per inflated row, and the holder travels in
		// the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the XML root layout params are not applied, so the children's
			// sizes are set in code below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawal_bank_card, null);
			holder.content = (LinearLayout) convertView.findViewById(R.id.bank_card_content);
			holder.icon = (ImageView) convertView.findViewById(R.id.bank_card_icon);
			holder.infoText = (TextView) convertView.findViewById(R.id.bank_card_info);
			holder.typeText = (TextView) convertView.findViewById(R.id.bank_card_type);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.bank_card_check);
			holder.defaultButton = (Button) convertView.findViewById(R.id.bank_card_default);
			holder.deleteButton = (Button) convertView.findViewById(R.id.bank_card_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a reused row may still be slid open
		convertView.scrollTo(0, 0);

		// Content fills the list width so the buttons start just off-screen. Before layout the
		// parent's width is 0, so the screen width is used instead.
		int rowWidth = parent.getWidth() > 0 ? parent.getWidth()
				: context.getResources().getDisplayMetrics().widthPixels;
		holder.content.setLayoutParams(new LinearLayout.LayoutParams(rowWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The integer split keeps the sum exact: buttonWidth 301 gives 150 to default and 151 to
		// delete.
		holder.defaultButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth / 2,
				LinearLayout.LayoutParams.MATCH_PARENT));
		holder.deleteButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth - buttonWidth / 2,
				LinearLayout.LayoutParams.MATCH_PARENT));

		BankCard bankCard = bankCards.get(position);
		String accountNo = bankCard.getAccountNo();
		// Only the last four characters are shown, for example 123456789 gives 6789. Four or fewer
		// are shown whole, and null becomes empty.
		String tail = accountNo != null && accountNo.length() > 4
				? accountNo.substring(accountNo.length() - 4) : (accountNo == null ? "" : accountNo);
		holder.infoText.setText(context.getString(R.string.bank_card_tail, bankCard.getBankName(), tail));

		String typeName = cardTypeName(bankCard.getCardType());
		// Only the exact string "1" adds the default mark; any other value or null leaves the type
		// label as is.
		if ("1".equals(bankCard.getDefCardStatus())) {
			typeName = typeName + " " + context.getString(R.string.bank_card_default_mark);
		}
		holder.typeText.setText(typeName);
		holder.checkIcon.setImageResource(bankCard.isSelected() ? R.drawable.checked : R.drawable.no_checked);
		imageLoader.display(bankCard.getLogo(), holder.icon);

		// Listeners are rebound on every bind because a reused row's buttons still hold the
		// previous position. Each closure captures this call's final position.
		holder.defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (defaultListener != null) {
					defaultListener.onAction(v, position);
				}
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onAction(v, position);
				}
			}
		});
		return convertView;
	}

	/** 卡类型：1借记卡 2信用卡 3贷记卡 4准贷记卡 */
	private String cardTypeName(String cardType) {
		if ("1".equals(cardType)) {
			return context.getString(R.string.bank_card_type_debit);
		} else if ("2".equals(cardType)) {
			return context.getString(R.string.bank_card_type_credit);
		} else if ("3".equals(cardType)) {
			return context.getString(R.string.bank_card_type_loan);
		} else if ("4".equals(cardType)) {
			return context.getString(R.string.bank_card_type_semi_credit);
		}
		return cardType == null ? "" : cardType;
	}

	/**
	 * Gets the clicked button and the adapter position of its row.
	 */
	public interface OnItemActionListener {
		void onAction(View view, int position);
	}

	static class ViewHolder {
		LinearLayout content;
		ImageView icon;
		TextView infoText;
		TextView typeText;
		ImageView checkIcon;
		Button defaultButton;
		Button deleteButton;
	}
}
