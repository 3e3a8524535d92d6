/*
 * Security-centre screen showing the merchant number, bound phone, pay-password state, real-name
 * status and app version, with rows that open the matching edit screens. onCreate inflates the
 * layout, and initViews binds the views and click listeners once. onResume calls loadUserInfo, so
 * the labels are refreshed from the session's "login" PaymentDetail each time the user comes back.
 * onClick re-reads that session object on every tap and routes by view id, gating real-name and
 * pay-password actions on getPayType.
 */
package com.mividor.paybox.activity.personal.safetycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.activity.person.paypwd.SetPayPwdActivity;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.activity.personal.ModifyLoginPwdAct;
import com.mividor.paybox.activity.withdrawal.RealNameCertification;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.AppVersion;
import com.mividor.paybox.util2.Validator;

/**
 * 安全中心
 *
 */
public class SafetyCenterActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView merchantNoText, bindPhonePrefixText, bindPhoneContentText, payPwdPrefixText, realNameFlagText;
    private TextView appVersionText;
	private Button phoneModifyButton;
	private RelativeLayout realNameLayout, modifyLoginPwdLayout, modifyPayLayout, phoneModifyLayout;

	public static final String modifyPayPwdTitle = "个人界面重设密码";

	private PaymentDetail loginUser;
	
	private void initViews(){
		setBackBtnOnClick(this, this);
		setTitleString(this, R.string.safety_center);
		realNameLayout = (RelativeLayout)findViewById(R.id.real_name_certication);
		modifyLoginPwdLayout = (RelativeLayout)findViewById(R.id.modify_login_pwd);
		modifyPayLayout = (RelativeLayout)findViewById(R.id.modify_pay_layout);
		realNameFlagText = (TextView)findViewById(R.id.real_name_flage);
		realNameLayout.setOnClickListener(this);
		merchantNoText = (TextView)findViewById(R.id.merchant_no);
		phoneModifyButton = (Button)findViewById(R.id.phone_modify);
		bindPhonePrefixText = (TextView)findViewById(R.id.per_bind_phone_prefix);
		bindPhoneContentText = (TextView)findViewById(R.id.per_bind_phone_content);
		phoneModifyLayout = (RelativeLayout)findViewById(R.id.phone_modify_layout);
		phoneModifyLayout.setOnClickListener(this);
		modifyLoginPwdLayout.setOnClickListener(this);
		payPwdPrefixText = (TextView)findViewById(R.id.per_pay_pwd_prefix);
		modifyPayLayout.setOnClickListener(this);
        appVersionText = (TextView) findViewById(R.id.app_version);
        // The app name and version name are joined with two spaces into a single label.
        appVersionText.setText(getResources().getString(R.string.app_name) + "  " + AppVersion.getVersionName(this));
	}
		
	/**
	 * Must run after initViews, because it writes to the views found there. The real-name status
	 * from getReturnUrl maps "0" to failed, "1" to succeeded and "2" to under review; null, empty
	 * or any other value leaves the label unchanged.
	 */
	private void loadUserInfo(){
		loginUser = (PaymentDetail)SessionHolder.getInstance().getSession().get("login");
		if(loginUser != null){
            String status = loginUser.getReturnUrl();
            if (status != null && !status.equals("")){
                if (status.equals("0")) {
                    realNameFlagText.setText("(认证失败)");
                    realNameLayout.setClickable(true);
                } else if (status.equals("1")){
                    realNameFlagText.setText("(认证成功)");
                    realNameLayout.setClickable(true);
                } else if (status.equals("2")){
                    realNameFlagText.setText("(审核中)");
                    realNameLayout.setClickable(true);
                }
            }
			//商户号
			merchantNoText.setText(loginUser.getSign());
			//手机号
			if(!Validator.isEmpty(loginUser.getMerchantName())){
				bindPhonePrefixText.setText(R.string.bound_phone);
				phoneModifyButton.setVisibility(View.GONE);
				bindPhoneContentText.setText(Validator.maskString(loginUser.getMerchantName(), 4, 4));
			} else {
				bindPhonePrefixText.setText(R.string.unbind_phone_num);
				bindPhoneContentText.setText("");
				phoneModifyButton.setText(R.string.manager_binding);
			}
			//支付密码
			if("0".equals(loginUser.getPayType())){
				payPwdPrefixText.setText(getString(R.string.set_pay_pwd));
			} else {
				payPwdPrefixText.setText(getString(R.string.motify_pay_pass));
			}
		}
	}

	@Override
	public void onClick(View v) {
		loginUser = (PaymentDetail)SessionHolder.getInstance().getSession().get("login");
		// With no session user, every tap, including back, does nothing.
		if(loginUser != null){
			String payType = loginUser.getPayType();
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
				
			case R.id.real_name_certication:
				//1设置支付密码 0未设置
				if (payType != null && payType.equals("1")) {
					Intent i = new Intent(SafetyCenterActivity.this,
							RealNameCertification.class);
					startActivity(i);
				}  else {
					ToastUtils.showToast(SafetyCenterActivity.this, "为了您的帐户安全，请先设置支付密码");
					return ;
				}
				// falls through to the phone binding check
			case R.id.phone_modify_layout:
				//没有绑定手机号的时候会去绑定
				if(Validator.isEmpty(loginUser.getMerchantName())){
					Intent intent = new Intent(SafetyCenterActivity.this, BindPhoneNumAct.class);
					startActivity(intent);
				}
				break;
			case R.id.modify_login_pwd:
				Intent i = new Intent(SafetyCenterActivity.this, ModifyLoginPwdAct.class);
				startActivity(i);
				break;
			case R.id.modify_pay_layout:
				// The modify screen receives modifyPayPwdTitle under the key modifyIntentData.
				// Null or any value other than "1" opens the set-password screen instead.
				if("1".equals(payType)){	//修改支付密码
					Intent modifyIntent = new Intent
							(SafetyCenterActivity.this, ModifyPayPwdActivity.class);
					modifyIntent.putExtra("modifyIntentData",modifyPayPwdTitle);
					startActivity(modifyIntent);
				} else {//设置支付密码
					Intent setIntent = new Intent
							(SafetyCenterActivity.this, SetPayPwdActivity.class);
					startActivity(setIntent);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_center);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up changes made in the screens this
		// activity opens.
		loadUserInfo();
	}
}
