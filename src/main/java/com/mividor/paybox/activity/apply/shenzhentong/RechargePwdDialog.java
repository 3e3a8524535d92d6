/*
 * A dialog that shows the amount to pay and a grid password field, and hands the entered password
 * to the host activity once the grid reports completion. The host must implement PasswordListener
 * and is also told when the pay-method row is tapped. The current pay method is stored as a tag on
 * that row, starting as "balance", and the amount comes from the "transferMoney" argument.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.view.dialog.TradeConfirmDialog;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.GridPasswordView;

/**
 * 深圳通交易支付密码对话框
 */
public class RechargePwdDialog extends DialogFragment implements OnClickListener, DoneListener
{

	private TextView				amountText;
	private ImageView				cancelButton;
	private GridPasswordView		passwordView;
	private RelativeLayout			payMethodLayout;
	private PasswordListener		listener;

	private TradeConfirmDialog		confirmDialog;
	private TextView				accountText;
	private Context					context;

	private String					transferMoney;
	private String					payMethod;

	private BankCard				selectedCard;
	private String					signId;
	private String					cardType;
	private String					bankName;
	private String					cardLogo;
	private String					accountNo;

	/**
	 * 初始化UI
	 */
	private void initViews(View rootView)
	{
		amountText = (TextView) rootView.findViewById(R.id.dialog_transfer_money);
		cancelButton = (ImageView) rootView.findViewById(R.id.cancel_dialog);
		passwordView = (GridPasswordView) rootView.findViewById(R.id.gv_password);
		payMethodLayout = (RelativeLayout) rootView.findViewById(R.id.pay_method_layout);
		accountText = (TextView) rootView.findViewById(R.id.final_pay_account);
		// The transferMoney argument must be present; if it is missing, toString throws
		// NullPointerException.
		amountText.setText("￥" + getArguments().get("transferMoney").toString());
		setPayMethod("balance");
		cancelButton.setOnClickListener(this);
		payMethodLayout.setOnClickListener(this);
		passwordView.setCompleteListener(this);
	}

	@Override
	public void onDone()
	{
		// Called through the complete listener set in initViews; the password reaches the host as
		// a String.
		listener.onPaymentConfirmed(passwordView.getPassword().toString());
	}

	/**
	 * 显示账户
	 * 
	 * @param account
	 */
	public void showAccount(String account)
	{
		accountText.setText(account);
	}

	/**
	 * Reads the row's tag, so this method and setPayMethod need initViews to have run first;
	 * before that payMethodLayout is null.
	 */
	public String getPayMethod()
	{
		return (String) payMethodLayout.getTag();
	}

	public void setPayMethod(String payMethod)
	{
		payMethodLayout.setTag(payMethod);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initViews runs before context is set, which is fine because it does not use context.
		initViews(getView());
		context = getActivity();
		// Bundle.getString returns null if transferMoney was stored as a non-String value, while
		// initViews shows it through toString in either case.
		transferMoney = getArguments().getString("transferMoney");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A host without PasswordListener fails at attach time with IllegalArgumentException.
		if (!(activity instanceof PasswordListener))
		{
			throw new IllegalArgumentException("activity must implements FragmentInteraction");
		}
		listener = (PasswordListener) activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancel_dialog:
			// Cancelling asks for confirmation first: OK closes both this dialog and the
			// confirmation, while Cancel closes only the confirmation.
			confirmDialog = new TradeConfirmDialog(getActivity());
			confirmDialog.setCancelClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setOkClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dismiss();
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
			break;
		case R.id.pay_method_layout:
			// Tapping the pay-method row only notifies the host through onPasswordFilled; this
			// dialog changes nothing itself.
			listener.onPasswordFilled();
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
		return inflater.inflate(R.layout.recharge_pwd_dialog, null);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the dialog keeps no reference to a detached activity.
		listener = null;
	}

	public interface PasswordListener
	{
		public void onPasswordFilled();

		public void onPaymentConfirmed(String password);
	}
}
