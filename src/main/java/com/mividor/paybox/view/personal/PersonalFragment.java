/*
 * The wallet tab of FragmentHome shows the logged-in user's available balance. It routes taps on
 * its rows to charging, withdrawal, bank-card management, transaction records, device scanning,
 * the safety center, the about screen and logout. onResume reloads the login record from
 * SessionAccessor into user, and beforeClick reads the pay type from that record, so clicks rely
 * on onResume having run. Withdrawal is a two-step chain: queryAvailableMoney stores the available
 * amount in SessionHolder, then openWithdrawal stores the bound cards and starts
 * WithdrawalActivity. Each network step shows the main dialog before sending and dismisses it
 * first thing in both result handlers.
 */
package com.mividor.paybox.view.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.a.a.b;
import com.c.a.a.a.d;
import com.torrenia.ddp.R;
import com.torrenia.ddp.wxapi.WXPayEntryActivity;
import com.telvitor.ble_bracelet_sim.ui.ScanActivity;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.listener.ViewClickListener;
import com.mividor.paybox.activity.personal.AboutActivity;
import com.mividor.paybox.activity.personal.safetycenter.SafetyCenterActivity;
import com.mividor.paybox.activity.personal.transationrecord.TransationRecordActivity;
import com.mividor.paybox.activity.withdrawal.WithdrawalActivity;
import com.mividor.paybox.activity.withdrawal.WithdrawalBankManager;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.ServiceApi;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 模块: 我的钱包
 */
public class PersonalFragment extends BaseFragment implements BaseFragment.ClickActionListener, ViewClickListener {
	private Button exitButton;
	/**
	 * Set in initView by casting context, so the host activity must be a FragmentHome; requests
	 * and the pay-password prompts go through it.
	 */
	private FragmentHome homeActivity;
	private RelativeLayout rootLayout, withdrawalLayout,chargeLayout,
			withdrawalBankManagerLayout, transactionRecordLayout,
			deviceManaLayout, safetyCenterLayout, appCenterLayout;
	private TextView availMoneyText;
	/**
	 * Login record fetched in onResume; beforeClick reads its pay type, and onResume reads its
	 * extra field as the balance.
	 */
	private PaymentDetail user;

	/**
	 * Asks the withdraw page endpoint for the amount available to withdraw. Only a "true" succeed
	 * header leads on to openWithdrawal, and a "false" one shows errMsg. The dialog shown here is
	 * closed by whichever handler runs.
	 */
	private void queryAvailableMoney() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_queryAvailDrawMoney");
		DialogManager.getInstance().showMainDialog(context);
		d.a(homeActivity, AppConfig.withdrawPageUrl, params,
				new b() {

					@Override
					public void a(StoreHolder record, String resultCode) {
						DialogManager.getInstance().dismissMainDialog();
						if ("true".equals(record.getRecord().getHeaderText("succeed"))) {
							// The amount is put into the shared session items under "money" before
							// openWithdrawal sends its request and starts WithdrawalActivity.
							SessionHolder.getInstance().getItems().put("money", record.getRecord().getBodyText("money"));
							openWithdrawal();
						}
						// If succeed is neither "true" nor "false", nothing beyond dismissing the
						// dialog happens. An exception dismisses the dialog and shows a
						// message.
						if (("false").equals(record.getRecord().getHeaderText("succeed"))) {
							String errMsg = record.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(context, errMsg);
						}
					}

					@Override
					public void a(Exception e) {
						DialogManager.getInstance().dismissMainDialog();
						// The same fixed network-error text is shown for any exception from the
						// request.
						ToastUtils.showToast(context, "网络异常，请稍后重试");
					}
				});
	}

	/**
	 * Second step of withdrawal, reached only after the money query succeeded. It opens its own
	 * dialog and requests bound cards with the argument "1". On success it stores the card list
	 * under "withdrawal_banks" before starting WithdrawalActivity.
	 */
	private void openWithdrawal() {
		DialogManager.getInstance().showMainDialog(context);
		ServiceApi.queryBindCard(homeActivity, "1", new b() {
			@Override
			public void a(StoreHolder record, String errorCode) {
				DialogManager.getInstance().dismissMainDialog();
				if ("true".equals(record.getRecord().getHeaderText("succeed"))) {
					// The list of string maps from the response is shared through SessionHolder
					// instead of being put into the Intent extras.
					List<Map<String, String>> banks = record.getRecord().getItems();
					SessionHolder.getInstance().getItems().put("withdrawal_banks", banks);
					Intent intent = new Intent(context, WithdrawalActivity.class);
					startActivity(intent);
				}
				if (("false").equals(record.getRecord().getHeaderText("succeed"))) {
					String errMsg = record.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(context, errMsg);
				}
			}

			@Override
			public void a(Exception e) {
				DialogManager.getInstance().dismissMainDialog();
				ToastUtils.showToast(context, "网络异常，请稍后重试");
			}
		});
	}

	/**
	 * Follows the openWithdrawal pattern, but sends c_getBindCard with withdraw "0" to the
	 * withdraw page URL and opens WithdrawalBankManager. Its exception handler only closes the
	 * dialog and shows no message.
	 */
	private void openBankManager() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_getBindCard");
		params.put("withdraw", "0");
		DialogManager.getInstance().showMainDialog(context);
		d.a(homeActivity, AppConfig.withdrawPageUrl, params,
				new b() {

					@Override
					public void a(StoreHolder record, String resultCode) {
						DialogManager.getInstance().dismissMainDialog();
						if ("true".equals(record.getRecord().getHeaderText("succeed"))) {
							List<Map<String, String>> banks = record.getRecord().getItems();
							SessionHolder.getInstance().getItems().put("withdrawal_banks", banks);
							Intent intent = new Intent(context, WithdrawalBankManager.class);
							startActivity(intent);
						}
						if (("false").equals(record.getRecord().getHeaderText("succeed"))) {
							String errMsg = record.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(context, errMsg);
						}
					}

					@Override
					public void a(Exception e) {
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	/**
	 * 在点击事件即将触发前执行此回调函数
	 */
	@Override
	public void beforeClick(View v) {
		// Read once per click before the switch; user must already have been set by onResume.
		String payType = user.getPayType();
		switch (v.getId()) {

		case R.id.charge_layout:
			startActivity(new Intent(context, WXPayEntryActivity.class));
			break;

		case R.id.withdrawal_layout:
			// Withdrawal needs a pay type of exactly "1". Null, empty or any other value such as
			// "0" shows a prompt to set the pay password and returns without querying.
			if (CommonUtil.isEmpty(payType) || !payType.equals("1")) {
				ToastUtils.showToast(homeActivity, "请先设置支付密码");
				return;
			}
			queryAvailableMoney();
			break;
		case R.id.withdrawal_bank_manager:
			if (CommonUtil.isEmpty(payType) || !payType.equals("1")) {
				ToastUtils.showToast(homeActivity, "请先设置支付密码");
				return;
			}
			// After the same pay-type check as withdrawal, this opens the bank manager directly,
			// without fetching the card list first.
			startActivity(new Intent(context, WithdrawalBankManager.class));
			break;

		case R.id.transaction_record_layout:
			startActivity(new Intent(context, TransationRecordActivity.class));
			break;
		case R.id.device_mana_layout:
			startActivity(new Intent(context, ScanActivity.class));
			break;

		case R.id.safety_center_layout:
			startActivity(new Intent(context, SafetyCenterActivity.class));
			break;

		case R.id.app_center_layout:
			startActivity(new Intent(context, AboutActivity.class));
			break;

		case R.id.exit:
			Log.e("", "-------------------------------准备退出");
			// Logout is handed to the home activity's exitLogin.
			homeActivity.exitLogin();
			break;

		default:
			break;

		}
	}

	public void onNotice(EventMessages.NoticeEvent event) {
	}

	/**
	 * 在按钮被点击后执行此回调函数
	 */
	@Override
	public void afterClick(View v) {
	}

	@Override
	public void onViewClick(View v) {
	}

	@Override
	public void initView() {
		setTitle(R.string.personal);
		homeActivity = (FragmentHome) context;
		// Marks the personal tab as current on the home activity each time the view is set up.
		homeActivity.setCurrentTab(FragmentHome.FragmentTab.FRAGMENTPERSONAL);
		exitButton = (Button) rootView.findViewById(R.id.exit);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
		withdrawalLayout = (RelativeLayout) rootView.findViewById(R.id.withdrawal_layout);
		chargeLayout = (RelativeLayout) rootView.findViewById(R.id.charge_layout);
		// These two rows are looked up under rootLayout rather than rootView, so they must sit
		// inside root_layout in the layout.
		withdrawalBankManagerLayout = (RelativeLayout) rootLayout.findViewById(R.id.withdrawal_bank_manager);
		transactionRecordLayout = (RelativeLayout) rootLayout.findViewById(R.id.transaction_record_layout);
		deviceManaLayout = (RelativeLayout) rootView.findViewById(R.id.device_mana_layout);
		safetyCenterLayout = (RelativeLayout) rootView.findViewById(R.id.safety_center_layout);
		availMoneyText = (TextView) rootView.findViewById(R.id.user_avail_money);
		appCenterLayout = (RelativeLayout) rootView.findViewById(R.id.app_center_layout);
		addOnclickListener(withdrawalLayout);
		addOnclickListener(chargeLayout);
		addOnclickListener(exitButton);
		addOnclickListener(withdrawalBankManagerLayout);
		addOnclickListener(transactionRecordLayout);
		addOnclickListener(deviceManaLayout);
		addOnclickListener(safetyCenterLayout);
		addOnclickListener(appCenterLayout);
		setClickActionListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the activity as context early, so initView can later cast it to FragmentHome.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is cached across view re-creation, so the layout is inflated once and reused;
		// the cast below assumes any previous parent is a FrameLayout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_personal_info, null);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		FrameLayout parent = (FrameLayout) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 读取登录用户信息并显示可用余额
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so the balance and pay type reflect the latest login data, for
		// example after the pay password has been set.
		user = SessionAccessor.getLogin();
		String availMoneyStr = user.getExtra();
		// Blank and "0" both become "0.00"; any other value must parse as a double, e.g. "12.5" is
		// shown as "12.50" and "3.456" as "3.46".
		if (CommonUtil.isBlank(availMoneyStr) || "0".equals(availMoneyStr)) {
			availMoneyStr = "0.00";
		}
		double availMoney = Double.parseDouble(availMoneyStr);
		availMoneyText.setText(String.format("%.2f", availMoney));
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
