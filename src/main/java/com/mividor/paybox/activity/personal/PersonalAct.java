/*
 * Shows the personal-info screen and checks whether the session user has bound quick pay. onCreate
 * reads the session's "login" PaymentDetail into realNameStatus and payPwdStatus. It then either
 * shows a toast or calls saveBitmapToFile. That method posts to quikPayStateUrl; when the reply
 * succeeds with quick_flag "0", it passes a message chosen by realNameStatus to showBindDialog.
 */
package com.mividor.paybox.activity.personal;

import android.content.Intent;
import android.os.Bundle;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.withdrawal.RealNameBindBank;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;

import java.util.HashMap;

/**
 * 个人信息Activity
 */
public class PersonalAct extends BaseFragmentActivity {

	/**
	 * Endpoint built once from AppConfig.baseUrl; only the quick-pay query in saveBitmapToFile
	 * posts here.
	 */
	private static final String quikPayStateUrl = AppConfig.baseUrl
			+ "client/base/queryQuikPayState.html";
	private PaymentDetail loginUser;
	// 实名状态
	private String realNameStatus;
	//支付密码状态
	private String payPwdStatus;

	/**
	 * The dialog has a title and a confirm button but no cancel button. Confirm opens
	 * RealNameBindBank and then finishes this activity, so pressing back from there does not
	 * return here.
	 */
	private void showBindDialog(String content){
		BindBankAttentionDialog dialog = new BindBankAttentionDialog(this) {
			@Override
			public boolean isTitleVisible() {
				return true;
			}

			@Override
			public void onConfirm() {
				Intent intent = new Intent(PersonalAct.this,
						RealNameBindBank.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public boolean isConfirmVisible() {
				return true;
			}

			@Override
			public boolean isCancelVisible() {
				return false;
			}
		};
		dialog.setTitleText("提示");
		dialog.setContentText(content);
		dialog.show();
	}

	private void saveBitmapToFile() {
		HashMap<String, String> map = new HashMap<String, String>();
		// tradeId is the only parameter sent with the query.
		map.put("tradeId", "c_queryQuikPayState");
		HttpRequest.send(this, quikPayStateUrl, map,
				new HttpCallback() {

					@Override
					public void onSuccess(StoreHolder storeHolder, String orignResp) {
						if ("true".equals(storeHolder.getRecord().getHeaderText("succeed"))) {
							if (storeHolder.getRecord().getBodyText("quick_flag").equals("0")) {
								String telPhone = getString(R.string.telephone);
								// realNameStatus cannot be null here, because onCreate calls this
								// only after checking it. Statuses other than "1" or "2" show no
								// dialog, and a failed request shows nothing.
								if (realNameStatus.equals("1")) {
									showBindDialog("是否绑定信用卡快捷支付获得更高额度？\n如有疑问，请致电"+telPhone);
								} else if (realNameStatus.equals("2")) {
									showBindDialog("是否绑定信用卡完成实名认证\n如有疑问，请致电"+telPhone);
								}
							}
						}
					}

					@Override
					public void onFailure(Exception e) {

					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_info_layout);
		loginUser = (PaymentDetail) SessionHolder.getInstance().getSession()
				.get("login");
		if (loginUser != null) {
			realNameStatus = loginUser.getReturnUrl();
			payPwdStatus = loginUser.getPayType();
		}
		// The pay-password check comes first, so a user missing both sees only the pay-password
		// toast. A null session user also ends up here.
		if (payPwdStatus != null && payPwdStatus.equals("1")){

			if (realNameStatus != null && !realNameStatus.equals("0")) {
				saveBitmapToFile();
			} else {
				ToastUtils.showToast(this, "为了您的帐户安全，请先进行实名认证");
			}
		}else {
			ToastUtils.showToast(this, "为了您的帐户安全，请先设置支付密码");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
