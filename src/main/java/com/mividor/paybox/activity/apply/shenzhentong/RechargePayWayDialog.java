/*
 * A dialog for choosing how to pay a recharge: from the account balance, with a bound card from a
 * list, or by going to add a new card. The host activity must implement PayWaySelectionListener;
 * onAttach stores it and onDetach drops it. Once the activity exists, initViews finds the views,
 * shows the balance from the session's login entry and fills the list from the fragment arguments,
 * so callers must pass the cards under DATA_SOURCE_KEY. A choice is reported through
 * onPayWaySelected, and then the dialog closes.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.apply.timedeposits.BankCardAdapter;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.activity.withdrawal.RealNameComPwd;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RechargePayWayDialog extends DialogFragment implements OnClickListener,
		android.widget.AdapterView.OnItemClickListener
{
	/**
	 * Argument key for a serializable ArrayList of BankCard; loadBankList casts whatever is stored
	 * there to that type.
	 */
	public static final String			DATA_SOURCE_KEY	= "dataSource";

	private TextView					balanceText;
	private ImageView					backButton;
	private PayWaySelectionListener		listener;
	private LinearLayout				newCardLayout;
	private LinearLayout				balanceLayout;
	private ListView					bankListView;

	private BankCardAdapter				bankAdapter;
	private ArrayList<BankCard>			bankCards;
	private Context						context;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Set before initViews because loadBankList passes it to the adapter.
		context = getActivity();
		initViews(getView());

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A host that does not implement the listener fails at attach time with
		// IllegalArgumentException.
		if (!(activity instanceof PayWaySelectionListener))
		{
			throw new IllegalArgumentException("activity must implements FragmentInteraction");
		}
		listener = (PayWaySelectionListener) activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.pay_way_back:
			dismiss();
			break;
		case R.id.ly_use_banlance:
			// Balance carries no card, so the listener receives null together with "balance".
			listener.onPayWaySelected(null, "balance");
			dismiss();
			break;
		case R.id.ly_use_new_card:
			// Adding a card opens RealNameComPwd and closes the dialog without calling the
			// listener.
			Intent intent = new Intent(getActivity(), RealNameComPwd.class);
			startActivity(intent);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.style_define_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.recharge_pay_way_dialog, null);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	/**
	 * 初始化布局
	 */
	private void initViews(View rootView)
	{
		backButton = (ImageView) rootView.findViewById(R.id.pay_way_back);
		balanceText = (TextView) rootView.findViewById(R.id.transfer_in_way_balance);
		PaymentDetail loginInfo = (PaymentDetail) SessionHolder.getInstance().getSession()
				.get("login");
		// Without a login entry the balance text stays as the layout set it; with one, getExtra
		// must parse as a double or Double.parseDouble throws NumberFormatException.
		if (loginInfo != null)
		{
			balanceText.setText(String.format(
					getString(R.string.time_deposits_transfer_in_available_money),
					Double.parseDouble(loginInfo.getExtra())));
		}
		balanceLayout = (LinearLayout) rootView.findViewById(R.id.ly_use_banlance);
		bankListView = (ListView) rootView.findViewById(R.id.bank_lv);
		newCardLayout = (LinearLayout) rootView.findViewById(R.id.ly_use_new_card);
		backButton.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		newCardLayout.setOnClickListener(this);

		loadBankList();
	}

	/**
	 * 加载绑卡列表数据
	 */
	private void loadBankList()
	{
		Bundle data = getArguments();
		// getArguments must be set before the dialog is shown, or this line throws
		// NullPointerException.
		bankCards = (ArrayList<BankCard>) data.getSerializable(DATA_SOURCE_KEY);

		bankAdapter = new com.mividor.paybox.activity.apply.timedeposits.BankCardAdapter(context,
				bankCards);
		bankListView.setAdapter(bankAdapter);
		bankListView.setOnItemClickListener(this);
	}

	/**
	 * 添加绑卡数据
	 * @param data
	 */
	private void addBankCards(List<Map<String, String>> data){
		// Cards are appended to the current list, which is created only when none came in through
		// the arguments.
		if(bankCards == null){
			bankCards = new ArrayList<BankCard>();
		}
		
		for(Map<String, String> card : data){
			Iterator<String> keys = card.keySet().iterator();
			BankCard bankCard = new BankCard();
			while(keys.hasNext()){
				String key = keys.next();
				String value;
				
				// Keys match case-insensitively and unknown keys are ignored: a map {ABNAME: X,
				// foo: y} yields a card with only bankName set.
				if(key.equalsIgnoreCase("abname")){
					value = card.get(key);
					bankCard.setBankName(value);
				}
				
				if(key.equalsIgnoreCase("account_no")){
					value = card.get(key);
					bankCard.setAccountNo(value);
				}
				
				if(key.equalsIgnoreCase("account_card_type")){
					value = card.get(key);
					bankCard.setCardType(value);
				}
				
				if(key.equalsIgnoreCase("bank_id")){
					value = card.get(key);
					bankCard.setBankId(value);
				}
				
				if(key.equalsIgnoreCase("def_card_status")){
					value = card.get(key);
					bankCard.setDefCardStatus(value);
				}
				
				if(key.equalsIgnoreCase("seq_id")){
					value = card.get(key);
					bankCard.setSeqId(value);
				}
				
				if(key.equalsIgnoreCase("logo")){
					value = card.get(key);
					bankCard.setLogo(value);
				}
				
				if(key.equalsIgnoreCase("status")){
					value = card.get(key);
					bankCard.setStatus(value);
				}
				
				if(key.equalsIgnoreCase("yzf_signid")){
					value = card.get(key);
					bankCard.setYzfSignId(value);
				}
				
				if(key.equalsIgnoreCase("mobile")){
					value = card.get(key);
					bankCard.setMobile(value);
				}
				
				if(key.equalsIgnoreCase("expiry_date")){
					value = card.get(key);
					bankCard.setExpiryDate(value);
				}
				
				if(key.equalsIgnoreCase("cvv")){
					value = card.get(key);
					bankCard.setCvv(value);
				}
			}
			// Every map adds one card, even a map with none of the keys above.
			bankCards.add(bankCard);
		}
		// A fresh adapter over the same list is set so the ListView shows the appended cards.
		bankAdapter = new com.mividor.paybox.activity.apply.timedeposits.BankCardAdapter(context,
				bankCards);
		bankListView.setAdapter(bankAdapter);
		bankListView.setOnItemClickListener(this);

	}
	
	/**
	 * 请求绑卡列表
	 */
	private void requestBindCards(){
		// Asks the server for bound cards (tradeId c_getBindCard, withdraw 0) while the main
		// loading dialog is shown; a good response is merged in through addBankCards.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_getBindCard");
		params.put("withdraw", "0");
		DialogManager.getInstance().showMainDialog(context);
		HttpRequest.send(context, AppConfig.withdrawPageUrl, params, new HttpCallback() {
			
			@Override
			public void onSuccess(StoreHolder responseResult, String url) {
				DialogManager.getInstance().dismissMainDialog();
				
				// The succeed header decides the outcome: "true" appends the items, "false" toasts
				// errMsg, and any other value only closes the loading dialog.
				if("true".equals(responseResult.getRecord().getHeaderText("succeed"))){
					List<Map<String, String>> record = responseResult.getRecord().getItems();
					addBankCards(record);
				}
				
				if("false".equals(responseResult.getRecord().getHeaderText("succeed"))){
					String msg = responseResult.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(context, msg);
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				// A network failure closes the loading dialog and shows nothing else.
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes bankCards, the same list the adapter was built from.
		String cardType = bankCards.get(position).getCardType();

		// Only card types "1" and "2" are reported; any other card closes the dialog without
		// calling the listener.
		if ("1".equals(cardType) || "2".equals(cardType))
		{
			listener.onPayWaySelected(bankCards.get(position), "bankCard");
		}
		dismiss();
	}

	public interface PayWaySelectionListener
	{
		/**
		 * payWay is "balance" with a null card, or "bankCard" with the tapped card.
		 */
		public void onPayWaySelected(BankCard bandInfo, String payWay);
	}
}
