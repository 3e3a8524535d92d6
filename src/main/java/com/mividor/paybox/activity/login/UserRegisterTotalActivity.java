/*
 * Drives the new-account screen: it groups the phone number with spaces while typing, enables next
 * once the fields are filled, and toggles password visibility. Getting a code first asks whether
 * the number is already registered, then sends an SMS and starts a 60-second countdown. Next
 * validates locally, checks the SMS code, submits the registration, then logs in with the same
 * phone and password, stores the credentials and opens FragmentHome. Every request strips the
 * display spaces from the phone number.
 */
package com.mividor.paybox.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.a_2;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.xml.ResultMapParser;
import com.mividor.paybox.xml.UserInfoParser;
import com.mividor.paybox.xml.UserInfoParser2;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.NormalEditText;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterTotalActivity extends BaseActivity implements
		View.OnClickListener, NormalEditText.EditTextListener {
	
	private TextView phoneTipText;
	private LinearLayout hookLayout;
	private CheckBox protocolCheckBox;
	private TextView protocolText,prefixProtocolText;
	private ImageView passwordToggleImage;

	private NormalEditText phoneEdit, codeEdit, newPwdEdit,confirmPwdEdit;
	private Button getCodeButton, nextButton;
	private CaptchaCountDown countDownTimer;
	
	private String leftString;
	/**
	 * Holds the last login failure text taken from getTxnType.
	 */
	private String errorMessage;
	
	/**为true时密码隐藏**/
	private boolean pwdVisible;
	
	private String logTag = UserRegisterTotalActivity.class.getSimpleName();

	/**
	 * Must run after setContentView, since every view is looked up by id; it wires the listeners
	 * and leaves next disabled until input is complete.
	 */
	private void initViews() {
		setBackBtnOnClick(this,this);
		
		phoneTipText = (TextView) findViewById(R.id.input_phone_tip);
		hookLayout = (LinearLayout) findViewById(R.id.hook_layout);
		protocolText = (TextView) findViewById(R.id.hook_protocol_text);
		prefixProtocolText = (TextView) findViewById(R.id.hook_prefix_protocol_text);
		protocolCheckBox = (CheckBox) findViewById(R.id.hook_cb);
		passwordToggleImage = (ImageView) findViewById(R.id.visibale_img);
		passwordToggleImage.setOnClickListener(this);
		
		phoneTipText.setText(R.string.send_code_to_phone_tip);
		hookLayout.setVisibility(View.VISIBLE);
		prefixProtocolText.setText(R.string.had_red_and_agreed);
		protocolText.setText(R.string.newpay_service_protocol);
		protocolText.setOnClickListener(this);
		
		
		phoneEdit = (NormalEditText) findViewById(R.id.phone);
		codeEdit = (NormalEditText) findViewById(R.id.verification_code);
		getCodeButton = (Button) findViewById(R.id.get_chaptch_btn);
		newPwdEdit = (NormalEditText) findViewById(R.id.new_pwd);
		confirmPwdEdit = (NormalEditText) findViewById(R.id.again_new_pwd);
		nextButton = (Button) findViewById(R.id.next_btn);
		
		// The phone field does not get this listener; its own TextWatcher below handles the
		// button, the clear icon and the grouping.
		codeEdit.setEditTextListener(this);
		newPwdEdit.setEditTextListener(this);
		confirmPwdEdit.setEditTextListener(this);
		
		getCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(new TextWatcher() {

			// State carried across the three callbacks of one edit: buffer holds the new text,
			// preCount the spaces before the edit, and formatPending whether afterTextChanged
			// should regroup.
			int textLength = 0;
			boolean formatPending = false;
			int cursorPos = 0;
			private StringBuffer buffer = new StringBuffer();
			int preCount = 0;

			public void afterTextChanged(Editable s) {
				// Next is enabled only when all four fields are non-empty, with the phone counted
				// without spaces, and the protocol box is checked.
				if (Validator.isEmpty(phoneEdit.getText().toString()
						.replace(" ", ""))
						|| Validator.isEmpty(codeEdit.getText().toString())
						|| Validator
								.isEmpty(newPwdEdit.getText().toString())
						|| Validator.isEmpty(confirmPwdEdit.getText().toString())
						|| !protocolCheckBox.isChecked()) {
					nextButton.setBackgroundResource(AppUtils.getBackgroundResId(false));
					nextButton.setEnabled(false);
				} else {
					nextButton.setBackgroundResource(AppUtils.getBackgroundResId(true));
					nextButton.setEnabled(true);
				}
				if (!Validator.isEmpty(phoneEdit.getText().toString()
						.replace(" ", ""))) {
					phoneEdit.showClearIcon(R.drawable.fork);
				} else {
					phoneEdit.hideClearIcon();
				}

				// Regroups from scratch: strip every space, then insert one at index 3 and at each
				// i where (i - 4) % 5 == 4, that is 8, 13 and so on. Example: 13812345678 gets a
				// space at 3, then at 8, giving 138 1234 5678 with count 2.
				if (formatPending) {
					cursorPos = phoneEdit.getSelectionEnd();
					int index = 0;
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					int count = 0;
					for (int i = 0; i < buffer.length(); i++) {
						// first:第一个空格位于第4个位置
						// 以后每五个加一个空格
						if (i < 4) {
							if (i == 3) {
								buffer.insert(i, ' ');
								count++;
							}
						} else {
							if ((i - 4) % 5 == 4) {
								buffer.insert(i, ' ');
								count++;
							}
						}

					}
					// If regrouping added spaces compared with before the edit, the cursor moves
					// right by that many so it stays after the typed digit. Example: typing 1
					// after 138 gives count 1 and preCount 0, so the cursor goes from 4 to 5 in
					// 138 1. It is then clamped to the text bounds.
					if (count > preCount) {
						cursorPos += (count - preCount);
					}
					String len = buffer.toString();
					if (cursorPos > len.length()) {
						cursorPos = len.length();
					} else if (cursorPos < 0) {
						cursorPos = 0;
					}
					// setText re-enters this watcher while formatPending is still true; the nested
					// onTextChanged flips it to false, so the nested afterTextChanged skips
					// regrouping and no loop forms.
					phoneEdit.setText(len);
					Selection.setSelection(phoneEdit.getText(), cursorPos);
					formatPending = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clear the buffer so onTextChanged appends only the current text, and count the
				// spaces present before this edit.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				preCount = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						preCount++;
					}
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textLength = s.length();

				buffer.append(s.toString());

				// Text of three characters or fewer never needs a space, so no regrouping is
				// scheduled.
				if (textLength > 3) {
					if (!formatPending) {
						formatPending = true;
					} else {
						formatPending = false;
					}
				} else {
					formatPending = false;
				}
			}
		});

		// The clear icon shows only while the phone field has focus and holds text.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(((NormalEditText) v).getText()
							.toString())) {
						((NormalEditText) v).showClearIcon(R.drawable.fork);
					} else {
						((NormalEditText) v).hideClearIcon();
					}
				} else {
					((NormalEditText) v).hideClearIcon();
				}
			}
		});
		
		// Starts disabled; the text listeners enable it once input is complete.
		nextButton.setBackgroundResource(R.drawable.shape_gray);
		nextButton.setEnabled(false);
	}

	
	/**
	 * 提交注册信息
	 */
	private void submitRegister() {
		// Posts to AppConfig.regUrl and ignores a null body. Success leads straight into
		// loginAfterRegister. An empty parse result sends message 1002 to mHandler with the data
		// error text, and any other failure sends 1001 with errMsg.
		g regParams = buildRegisterParams();
		a_2.a(this, AppConfig.regUrl, regParams,
				new c() {

					@Override
					public void a() {
					}

					@Override
					public void a(String content) {
						if (content != null) {
							Map<String, String> map = UserInfoParser.getInstance().parse(
									content);
							FileLogger.logWithTag(logTag,"解析的数据"+content);
							if (map.isEmpty()) {
								mHandler.sendMessage(mHandler.obtainMessage(1002, getResources().getString(R.string.exception_data)));
								return;
							}
							if (map.get("succeed").toString().equals("true")) {
								loginAfterRegister();
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(1001, map.get("errMsg").toString()));
							}
						}
					}

					@Override
					public void a(Throwable error, String content) {
						FileLogger.logWithTag(logTag,"onFailure");
						a(UserRegisterTotalActivity.this,error,content);
					}

				@Override
				public void b() {
					FileLogger.logWithTag(logTag,"onFinish");
				}

				});
	}

	/***注册成功以后自动登录
	 */
	private void loginAfterRegister() {
		// Logs in with the password just entered and the phone without spaces; both are final so
		// the callback can read them.
		final String login_pwd = newPwdEdit.getText().toString();
		final String phone = phoneEdit.getText().toString().replace(" ", "");

		Map<String, String> valuePairs = new HashMap<String, String>();
		valuePairs.put("tradeId", "c_login");
		valuePairs.put("user_name", phone);
		valuePairs.put("login_pwd", login_pwd);
		g params = new g(valuePairs);

		a_2.a(this, AppConfig.loginUrl,params, new c() {
				@Override
				public void a() {
				}
				@Override
				public void a(String content) {
					if (null ==content) {
						return;
					}
					// Success is signalled by getTxnId returning "true"; on failure getTxnType
					// carries the message shown.
					PaymentDetail pd = UserInfoParser2.getInstance().parse(
							content);
					// succeed
					if (pd.getTxnId().equals("true")) {
						// 保存登录、密码
						PrefsHelper.getInstance().putString(
								"eeepay_login",
								UserRegisterTotalActivity.this,
								"LoginAct", phone);
						// The password is stored only when the LoginActState flag is true;
						// otherwise an empty string is written under LoginPwd.
						PrefsHelper.getInstance().putString(
								"eeepay_login",
								UserRegisterTotalActivity.this,
								"LoginPwd",
								PrefsHelper.getInstance().getBoolean2("eeepay_login",
										UserRegisterTotalActivity.this, "LoginActState") ? login_pwd : "");
						//注册成功
						ToastUtils.showToastFromResource(  UserRegisterTotalActivity.this, R.string.register_success);

						// After marking the app busy, FragmentHome opens and this screen finishes,
						// so back does not return to registration.
						AppStatus.getInstance().setBusy(true);
					
						Intent it = new Intent(UserRegisterTotalActivity.this,FragmentHome.class);
						startActivity(it);
						finish();
						
					}else{
						// faild
						errorMessage = pd.getTxnType();
						ToastUtils.showToast(UserRegisterTotalActivity.this,errorMessage);
					}
				}
				
				@Override
				public void a(Throwable error, String content) {
					DialogManager.getInstance().dismissMainDialog();
					a(UserRegisterTotalActivity.this,error,content);
				}
				@Override
				public void b() {
					// On finish, closes the main dialog and calls a_2.a with true, as
					// SmsCodeSender does.
					super.b();
					DialogManager.getInstance().dismissMainDialog();
					a_2.a(UserRegisterTotalActivity.this, true);
				}
				
			});
	}
	
	/**
	 * Every parameter builder strips spaces from the phone, because the watcher inserts them only
	 * for display.
	 */
	private g buildRegisterParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_reg");
		map.put("login_pwd", newPwdEdit.getText()
				.toString());
		map.put("mobile", phoneEdit.getText()
				.toString().replace(" ", ""));
		map.put("check_code", codeEdit.getText()
				.toString());
		return new g(map);
	}

	private g buildIsUserExistParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_isUserExist");
		map.put("mobile", phoneEdit.getText()
				.toString().replace(" ", ""));
		return new g(map);
	}
	
	/**
	 * Checks run in order and stop at the first failure: phone, six-digit code, the format of each
	 * password, matching passwords, agreement ticked. Only the first two show a toast here; the
	 * later checks pass the Activity to Validator and show nothing in this method.
	 */
	private boolean validateInput() {
		boolean ifGo = false;

		if (!Validator.isMobileValid(this,
				phoneEdit.getText().toString().replace(" ", ""))) {
			ToastUtils.showToastFromResource(this,  R.string.correct_phone);
		} else if (!Validator.isSixDigitCode(this, codeEdit.getText()
				.toString(), true)) {
			ToastUtils.showToastFromResource(this, R.string.sms_auth_six_code);
		} else if (!Validator.isPasswordFormatValid(this,
				newPwdEdit.getText().toString(), true)) {
		} else if (!Validator.isPasswordFormatValid(this,
				confirmPwdEdit.getText().toString(), true)) {
		} else if (!Validator.isPasswordSame(this, newPwdEdit.getText()
				.toString(), confirmPwdEdit.getText().toString())) {
		} else if (!Validator.isAgreementRead(this,
				protocolCheckBox.isChecked())) {
		} else {
			ifGo = true;
		}
		return ifGo;
	}
	
	private void goBack() {
		finish();
	}

	/**
	 * Pairs the phone and the typed code for the code check that runs before registration is
	 * submitted.
	 */
	public g buildRegSmsCheckParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_regSmsCheck");
		map.put("mobile", phoneEdit.getText()
				.toString().replace(" ", ""));
		map.put("check_code", codeEdit.getText()
				.toString());
		return new g(map);
	}
	

	@Override
	public void onEditFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			if (!TextUtils.isEmpty(((NormalEditText) view)
					.getText().toString())) {
				((NormalEditText) view).showClearIcon(R.drawable.fork);
			} else {
				((NormalEditText) view).hideClearIcon();
			}
		} else {
			((NormalEditText) view).hideClearIcon();
		}
	}
	
	@Override
	public void onEditTextChange(EditText v) {
		// Fires for the code and both password fields. Unlike the phone watcher, this test leaves
		// out the protocol box; validateInput checks it when next is tapped.
		if (Validator.isEmpty(phoneEdit.getText().toString()
				.replace(" ", ""))
				|| Validator.isEmpty(codeEdit.getText().toString())
				|| Validator
						.isEmpty(newPwdEdit.getText().toString())
				|| Validator.isEmpty(confirmPwdEdit.getText().toString())) {
			nextButton.setBackgroundResource(AppUtils.getBackgroundResId(false));
			nextButton.setEnabled(false);
		} else {
			nextButton.setBackgroundResource(AppUtils.getBackgroundResId(true));
			nextButton.setEnabled(true);
		}
		// The clear icon follows the field that changed, not the phone field.
		if (!Validator.isEmpty(v.getText().toString())) {
			((NormalEditText) v).showClearIcon(R.drawable.fork);

		} else {
			((NormalEditText) v).hideClearIcon();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visibale_img:// 控制密码显示
			// Flips the flag; true hides the password. Only newPwdEdit changes input type here.
			pwdVisible = !pwdVisible ? true : false;
			
			if(pwdVisible){
				passwordToggleImage.setBackgroundResource(R.drawable.pwd_invisiable_icon);
				// 隐藏

				newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				passwordToggleImage.setBackgroundResource(R.drawable.pwd_visiable_icon);
				// 显示
				
				newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			
			break;
			
		case R.id.hook_protocol_text://注册协议
			startActivity(new Intent(this, NewPayRegisterProtocolAct.class));
			
			break;
			
		case R.id.head_back://返回
			goBack();
			
			break;
			
		case R.id.get_chaptch_btn:
			// Only a well-formed number triggers the existence check, and the SMS goes out only
			// when is_exist is not "true".
			if (Validator.isMobileNumber(phoneEdit.getText().toString()
					.replace(" ", ""))) {
				g isUserExistParams = buildIsUserExistParams();
				HostHelper.request(UserRegisterTotalActivity.this, AppConfig.isUserExistUrl,
						logTag, false, new HostHelper.NoOpCallback() {
							@Override
							public void onSuccess(String content) {
								Map<String, String> map = ResultMapParser
										.getInstance().parse(content);
								String isUserExist = map.get("is_exist");
								if (isUserExist.equals("true")) {
									  ToastUtils.showToast(UserRegisterTotalActivity.this, "手机号码已经注册过！");
								} else {
									// By the sendSmsCode signature, these arguments arrive as
									// tradeID c_regSendSms, smsCodeType register and httpBusyTag
									// the send-SMS URL.
									SmsCodeSender.sendSmsCode(
											UserRegisterTotalActivity.this,
											phoneEdit
													.getText()
													.toString()
													.replace(
															" ",
															""),
											"c_regSendSms",
											"register",
											AppConfig.sendSmsUrl);

									// Any earlier timer is reset before a new one of 60000 ms,
									// ticking every 1000 ms, takes over getCodeButton.
									if (countDownTimer != null) {
										countDownTimer
												.resetButton();
									}
									countDownTimer = new CaptchaCountDown(
											60000L,
											1000L,
											UserRegisterTotalActivity.this, getCodeButton);
									countDownTimer.start();
								}
							}
						}, isUserExistParams);

			} else {
				ToastUtils.showToastFromResource(this, R.string.forget_pass_input_right_pwd);
			}
			break;

		case R.id.next_btn:
			// After the local checks pass, the code is checked through regSmsCheckUrl; this
			// callback calls submitRegister whenever a(content) fires, without reading the content
			// itself.
			if (validateInput()) {
				HostHelper.request(UserRegisterTotalActivity.this, AppConfig.regSmsCheckUrl,
						logTag, false, new HostHelper.NoOpCallback() {
							@Override
							public void a(String content) {
								super.a(content);
								submitRegister();
							}
						}, buildRegSmsCheckParams());
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reset-password layout is reused; initViews sets the registration texts and shows the
		// agreement row.
		setContentView(R.layout.activity_reset_pwd_by_phone);
		
		setTitleString(this, R.string.register_new_account);
		
		initViews();
		
		ActivityCollector.addStackedActivity(this);

		newPwdEdit.setHint("请输入6-20位登录密码");
		// pwdVisible starts false, so the screen opens with the new password shown as plain text
		// and the matching icon.
		if(pwdVisible){
			passwordToggleImage.setBackgroundResource(R.drawable.pwd_invisiable_icon);
			// 隐藏
			newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			passwordToggleImage.setBackgroundResource(R.drawable.pwd_visiable_icon);
			// 显示
			newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown( keyCode,  event);
	}
	
}
