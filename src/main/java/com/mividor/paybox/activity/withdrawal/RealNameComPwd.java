/*
 * Asks for the payment password as soon as the screen opens and, once the server accepts it,
 * fetches the user's real-name verification state and hands it to RealNameBindBank. The steps run
 * in a fixed order: showPayPwdDialog collects the password, checkPayPwd verifies it, and only a
 * "true" succeed header leads to checkCardStatus. A rejected password instead opens a dialog
 * leading to the password-reset screen. The checkCardFourResult, real_name and id_number extras on
 * the outgoing intent are the ones RealNameBindBank reads to decide whether to lock its name and
 * ID fields.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.PasswordDialog;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;

/**
 * 实名认证输入支付密码
 */
public class RealNameComPwd extends BaseActivity {

	public static final String FORGOT_PWD_TEXT = "忘记并重设密码";

	private TextView titleView; // 标题
	private TextView headerText;

	private GuideButton backButton;

	private String payPassword;


    //检查密码URL
    private static final String CHECK_PAY_PWD_URL = AppConfig.baseUrl + "client/base/checkPayPwd.html";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_com_pwd);
        titleView = (TextView) findViewById (R.id.head_title);
        backButton = (GuideButton) findViewById(R.id.head_back);

		titleView.setText("添加银行卡");
		backButton.setOnClickListener(backListener);
		// The password prompt opens immediately, so this activity serves only as a host for the
		// dialog and its network calls.
		showPayPwdDialog();

	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }




    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_back:
                    finish();
                    break;
            }

        }


    };

    //显示密码输入框
    private void showPayPwdDialog() {
        final PasswordDialog passwordDialog = new PasswordDialog(this);
        //密码输入完成的回调
        passwordDialog.setPasswordListener(new DoneListener() {
            @Override
            public void onDone() {
                payPassword = passwordDialog.getPassword();
                // An empty entry is ignored: no request is sent and the dialog is left as it is.
                if (!(TextUtils.isEmpty(payPassword))) {//不为空则提交到后台检查密码
                    checkPayPwd(payPassword);
                }
            }

        });
        // Cancelling closes both the dialog and the host activity, since nothing else on this
        // screen can go on without the password.
        passwordDialog.setCancelClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
                finish();
            }
        });
        passwordDialog.show();

    }

    //检查支付密码
    private void checkPayPwd(String payPassword) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_checkUserPayPwd");
        map.put("payPwd", payPassword);

       HttpRequest.send(RealNameComPwd.this, CHECK_PAY_PWD_URL, map, new HttpCallback() {

            @Override
            public void onSuccess(final StoreHolder response, String errorMsg) {
                // Any reply whose succeed header is not exactly "true" is treated as a wrong
                // password and leads to the forgot-password dialog.
                if ("true".equals(response.getRecord().getHeaderText("succeed"))) {//检查密码是正确的 就到下一页了
                    checkCardStatus();
                } else {//密码错误
                   showForgetPwdDialog();
                }
            }
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(RealNameComPwd.this, "网络异常，请稍后重试");
            }
        });

    }

    //弹出提示 一个忘记密码 一个确定按钮
    private void showForgetPwdDialog() {
        BindBankAttentionDialog dialog = new BindBankAttentionDialog(RealNameComPwd.this) {
            @Override
            public boolean isTitleVisible() {
                return false;
            }

            @Override
            public void onConfirm() {
                // Passes FORGOT_PWD_TEXT as the "modifyIntentData" extra. This screen is not
                // finished, so it stays underneath the reset screen.
                Intent modifyPayPwdIntent = new Intent(RealNameComPwd.this, ModifyPayPwdActivity.class);
                modifyPayPwdIntent.putExtra("modifyIntentData", FORGOT_PWD_TEXT);//忘记密码的意思
                startActivity(modifyPayPwdIntent);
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
               return true;
            }
        };
        dialog.setContentText("支付密码错误，请重试");
        dialog.setConfirmText("忘记密码");
        dialog.show();
    }


    //实名认证查询
    private void checkCardStatus() {
        // The loading dialog shown here is dismissed at the start of both callbacks, so every
        // reply path clears it before showing a result or a toast.
        DialogManager.getInstance().showMainDialog(this);
        PaymentDetail loginDetail = SessionAccessor.getLogin();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_checkCardFourStates");
        // The account identifier comes from the logged-in session's getMerchantName and is sent as
        // mobile_number.
        map.put("mobile_number", loginDetail.getMerchantName());//用户账号
		HttpRequest.send(this, AppConfig.bankCheckUrl, map, new HttpCallback() {
			@Override
			public void onSuccess(final StoreHolder response, String errorMsg) {
                DialogManager.getInstance().dismissMainDialog();
				String succeed = response.getRecord().getHeaderText("succeed");
				if ("true".equals(succeed)) {
					String checkCardFourResult = response.getRecord().getBodyText("checkCardFourResult");//四要素对比的结果
					String real_name = response.getRecord().getBodyText("real_name");//真实姓名
					String id_number = response.getRecord().getBodyText("id_number");//身份证号码
                    //根据校验结构进入不同的页面
                    Intent intent = new Intent(RealNameComPwd.this,RealNameBindBank.class);
                    intent.putExtra("checkCardFourResult",checkCardFourResult);
                    intent.putExtra("real_name",real_name);
                    intent.putExtra("id_number",id_number);
                    startActivity(intent);
                } else {
					String errMsg=response.getRecord().getHeaderText("errMsg");//错误信息
                ToastUtils.showToast(RealNameComPwd.this, errMsg);
                }
			}

			@Override
			public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(RealNameComPwd.this, "网络异常，请稍后重试");
            	}
		});

	}
}
