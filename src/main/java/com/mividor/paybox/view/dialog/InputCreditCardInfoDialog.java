/*
 * Dialog that collects a card's expiry, CVV, reserved phone number and SMS code before the card is
 * bound. Its arguments carry cardNo, mobile, cvv, expiry_date and amount. When mobile, cvv and
 * expiry_date are all present they are shown prefilled and locked; otherwise the user fills them
 * in, picking expiry through a date dialog. The captcha button validates the editable fields when
 * needed, posts the card data to the quick payment URL and starts a countdown on success. The
 * confirm button runs validateInput and passes phone and code to the host activity, which onAttach
 * requires to implement CardInfoListener.
 */
package com.mividor.paybox.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑卡,输入cvv和有效期对话框
 */
public class InputCreditCardInfoDialog extends DialogFragment implements TextWatcher, View.OnClickListener{

	private ImageView yearAttentionImg;
	private ImageView cvvAttentionImg;
	private ImageView phoneAttentionImg;
	private Button ensureButton;
	private Button captchaButton;
	private EditText  verificationCodeEdit;
	private CaptchaCountDown countDownButton;
	private ImageView backImg;
	private TextView  cardNoText;
	private EditText cvvEdit;
	private EditText phoneEdit;
	private TextView  expiryEdit;
	private String  logTag="InputCreditCardInfoDialog";
	private static final String QUICK_PAYMENT_URL = AppConfig.baseUrl + "client/quick/quickPayment.html";
	/**
	 * Host activity set in onAttach; it receives the confirmed phone and code.
	 */
	private CardInfoListener listener; 
	
	private void bindViews(View rootView) {
		backImg=(ImageView) rootView.findViewById(R.id.dialog_back);
		expiryEdit=(TextView) rootView.findViewById(R.id.year_credit_edit);
		cvvEdit=(EditText) rootView.findViewById(R.id.cvv_credit_edit);
		phoneEdit=(EditText) rootView.findViewById(R.id.phone_credit_edit);
		yearAttentionImg=(ImageView) rootView.findViewById(R.id.year_atten_credit_img);
		phoneAttentionImg=(ImageView) rootView.findViewById(R.id.phone_atten_credit_img);
		cvvAttentionImg=(ImageView) rootView.findViewById(R.id.cvv_atten_credit_img);
		ensureButton = (Button) rootView.findViewById(R.id.credit_ensure);
		cardNoText=(TextView) rootView.findViewById(R.id.card_no);
		captchaButton=(Button) rootView.findViewById(R.id.get_chaptch_btn);
		verificationCodeEdit=(EditText) rootView.findViewById(R.id.verification_code);
		
		//填充卡号(前4后4)
		String  cardNo=getArguments().getString("cardNo");
		// Shows the first and last four digits with six asterisks between; cardNo must be non-null
		// and at least four characters long, or substring throws.
		String cardNoText_result=cardNo.substring(0, 4)+"******"+cardNo.substring(cardNo.length() - 4);
		cardNoText.setText(cardNoText_result);
		//判断cvv,有效期,手机号是否有值,有值则直接填充,且不可编辑
		String mobile=getArguments().getString("mobile");
		String cvv=getArguments().getString("cvv");
		String expiry_date=getArguments().getString("expiry_date");
		// All three values must be non-empty to lock the fields; if any is missing, none is
		// prefilled and all three become editable.
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(cvv) 
				&& !TextUtils.isEmpty(expiry_date)) {
			expiryEdit.setText(expiry_date);
			phoneEdit.setText(mobile);
			cvvEdit.setText(cvv);
			//不可编辑
			expiryEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			cvvEdit.setEnabled(false);
		}else {
			//否则,可编辑
			expiryEdit.setEnabled(true);
			phoneEdit.setEnabled(true);
			cvvEdit.setEnabled(true);
			//标记有效期为未选中
			expiryEdit.setTag("unSelected");
			phoneEdit.addTextChangedListener(this);
			expiryEdit.setOnClickListener(this);
			cvvEdit.addTextChangedListener(this);
		}
		// The code field is watched in both modes, so with locked fields already filled, typing a
		// code is enough to enable the confirm button.
		verificationCodeEdit.addTextChangedListener(this);

		// Starts disabled; afterTextChanged enables it once the required fields have text.
		ensureButton.setEnabled(false);
		ensureButton.setOnClickListener(this);
		yearAttentionImg.setOnClickListener(this);
		phoneAttentionImg.setOnClickListener(this);
		cvvAttentionImg.setOnClickListener(this);
		backImg.setOnClickListener(this);
		captchaButton.setOnClickListener(this);

	}
	
	/**
	 * 	显示弹出提示框
	 * @param title
	 * @param content
	 * @param attentionImg
	 */
	private void showAttentionDialog(String title,String content,int attentionImg) {
		CreditBindDialog creditBindDialog=new CreditBindDialog(getActivity());
    	creditBindDialog.setTitleAndContent(title, content);
    	//传入要显示的图片
    	creditBindDialog.setImageRes(attentionImg);
    	creditBindDialog.show();
	}
	/**
	 * 绑卡校验
	 * @return
	 */
	private boolean validateInput(){
		// Every check runs even after one fails, so several toasts may show; the result is false
		// if any check fails.
		boolean result=true;
		String mobile=getArguments().getString("mobile");
		String cvv=getArguments().getString("cvv");
		String expiry_date=getArguments().getString("expiry_date");
		// The expiry rule passes when all three arguments are present or the user has picked a
		// date.
		if (
				(TextUtils.isEmpty(mobile) 
				|| TextUtils.isEmpty(cvv) 
				||TextUtils.isEmpty(expiry_date))
				&& !"selected".equals(expiryEdit.getTag())
				) {
			result=false;
			ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_date);
		}
		// CVV needs at least three characters after trimming.
		if ( TextUtils.isEmpty(cvvEdit.getText().toString().trim())
				||cvvEdit.getText().toString().trim().length() < 3) {
			result=false;
			ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_cvv_code);

		}
		if (!Validator.isMobileValid(getActivity(),
				phoneEdit.getText().toString().trim())) {
			result=false;
			ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_phone);

		}
		// The verification code must be exactly three characters after trimming.
		if (
				verificationCodeEdit.getText().toString().trim().length() != 3) {
			result=false;
			ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_verifi_code);
		}
		return result;
	}
	
	
	/**
	 * 获取短信验证码
	 */
	private void requestVerificationCode() {
		// Field values are sent untrimmed, and amount is taken straight from the arguments.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_creditPay");
		//获取绑卡卡号
		String  cardNo=getArguments().getString("cardNo");
		params.put("card_no", cardNo);
		params.put("expiry_date", expiryEdit.getText().toString());
		params.put("cvv", cvvEdit.getText().toString());
		params.put("mobile", phoneEdit.getText().toString());
		params.put("amount", getArguments().getString("amount"));
		HttpRequest.send(getActivity(), QUICK_PAYMENT_URL, params, new HttpCallback() {

			@Override
			public void onSuccess(StoreHolder holder, String jsonStr) {
				// Success is read from the succeed header; for any other value the server's errMsg
				// header is shown.
				if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
					ToastUtils.showToast(getActivity(), "短信验证码已发送至您的手机");
					// Any running countdown is reset and dropped before a new one starts, so only
					// one drives captchaButton.
					if (countDownButton!= null) {
						countDownButton.resetButton();
						countDownButton=null;
					}
					countDownButton=new CaptchaCountDown(60000, 1000, getActivity(), captchaButton);
					countDownButton.start();
				}else {
					String errMsg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(getActivity(), errMsg);
				}
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtils.showToast(getActivity(), "短信验证码发送失败，请稍后重试");
				
			}
			
		});
	}
		
	/**
	 * 非一键绑卡校验cvv和手机号
	 * @return
	 */
	private boolean validateCvvAndPhone(){
		// Checks stop at the first failure, so at most one toast shows; unlike validateInput, it
		// ignores the code field and always requires a picked expiry.
		boolean result=false;
				if (!"selected".equals(expiryEdit.getTag())) {
					ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_date);
		
				}else if ( TextUtils.isEmpty(cvvEdit.getText().toString().trim())
						||cvvEdit.getText().toString().trim().length() < 3) {
					ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_cvv_code);
		
				}else if (!Validator.isMobileValid(getActivity(),
						phoneEdit.getText().toString().trim())) {
					ToastUtils.showToastFromResource(getActivity(), R.string.time_deposits_valid_phone);

				}else {
					result=true;
				}
		return result;
	}
	
	@Override
	public void afterTextChanged(Editable s) {

		// Shared by all watched fields; expiry is not part of this check and is left to
		// validateInput.
		if (!TextUtils.isEmpty(cvvEdit.getText().toString().trim())
				&& !TextUtils.isEmpty(phoneEdit.getText().toString().trim())
				&&!TextUtils.isEmpty(verificationCodeEdit.getText().toString().trim())) {
			ensureButton.setBackgroundResource(R.drawable.shape_green_bg);
			ensureButton.setEnabled(true);
		}else {
			ensureButton.setBackgroundResource(R.drawable.shape_gray);
			ensureButton.setEnabled(false);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so getView() returns the inflated layout that bindViews
		// searches.
		bindViews(getView());
	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws when the host does not implement CardInfoListener, so the confirm handler can
		// call listener directly.
		if (!(activity instanceof CardInfoListener)) {
			throw new IllegalArgumentException("activity must implements FragmentInteraction");
		}else{
			listener =(CardInfoListener)activity;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//选择有效期
		case R.id.year_credit_edit:
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// The picker starts on today's date and has no date-set listener; the positive button
			// below reads the picker directly.
			final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT , null, year, (month),
					day);

			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
		    
		    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE , "完成" , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePicker datePicker = datePickerDialog.getDatePicker();
					String year = ""+datePicker.getYear();
					// getMonth is zero-based: indices 0 to 8 get a leading zero after adding 1,
					// e.g. 8 gives "09", while 9 to 11 give "10" to "12". The year keeps its last
					// two digits, giving MM/yy.
					String month=String.valueOf(datePicker.getMonth()).length()==1&&datePicker.getMonth()<9?
							"0"+String.valueOf(datePicker.getMonth()+1)
							:String.valueOf(datePicker.getMonth()+1);
					expiryEdit.setText(month+"/"+year.substring(2));
					//标记有效期为已选中
					expiryEdit.setTag("selected");
				}
			});
		    
		    
		    // Cancel leaves both the text and the tag unchanged.
		    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE , "取消" , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		    
			datePickerDialog.show();
			break;
			
		case R.id.year_atten_credit_img:
			showAttentionDialog("有效期说明","有效期是打印在信用卡正面卡号下方，标准格式为月份在前，年份在后的一串数字", R.drawable.credit_attention_year);
			break;
			
		case R.id.cvv_atten_credit_img:
			showAttentionDialog("CVV(C)码说明","CVV(C)码是在信用卡背面签名条内的后三位数字", R.drawable.credit_attention_cvv);
			break;
			
		case R.id.phone_atten_credit_img:
			showAttentionDialog("手机号说明","银行预留的手机号是办理该银行卡时所填写的手机号码。\n"
					+ "没有预留、手机号忘记或者已停用，请联系银行客服更新处理", R.drawable.credit_attention_phone);
			break;
			
		case R.id.get_chaptch_btn:
			 //是否需要校验cvv和手机号
			if (!TextUtils.isEmpty(getArguments().getString("mobile")) 
					&& !TextUtils.isEmpty(getArguments().getString("cvv")) 
					&& !TextUtils.isEmpty(getArguments().getString("expiry_date"))) {
				//发短信验证码
				requestVerificationCode();
			}else if (validateCvvAndPhone()) {
				//发短信验证码
				requestVerificationCode();
			}
			
			break;
			
		case R.id.dialog_back:
			dismiss();
			break;
		case R.id.credit_ensure:
			// Dismisses only after validation passes and the listener has received the trimmed
			// phone and code.
			if (validateInput()) {
			    //绑定信用卡
				listener.onCardInfoConfirmed(phoneEdit.getText().toString().trim(), verificationCodeEdit.getText().toString().trim());
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied in onCreate, before the dialog is built, so the custom theme takes effect.
		setStyle(
				STYLE_NORMAL
				,R.style.style_define_dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.input_creditcard_info_dialog_fragment, null);
		return rootView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//页面退出时,重置按钮状态
		if (countDownButton != null) {
			countDownButton.resetButton();
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	/**
	 * Implemented by the host activity to receive the phone and SMS code once validateInput
	 * passes.
	 */
	public interface CardInfoListener{
		public void onCardInfoConfirmed(String phone, String verificationCode);
	}
}
