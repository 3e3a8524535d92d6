/*
 * Collects the debit card number, holder name, ID number, bank phone and SMS code for opening
 * quick pay, checks them with Validator, and copies them onto the hosting OpenQuickAct. The next
 * button sends requests through HostHelper under TAG, and onEventMainThread reacts to a
 * SuccessEvent carrying that tag. The session's payType drives three places together. When it is
 * "1", the button reads as complete, the open-quick-pay request is chained inside the SMS
 * request's success callback, and success finishes the activity. Otherwise only the SMS request is
 * sent and success moves to the fourth fragment slot. buildOpenQuickPayRequest reads the stored
 * values back from the activity, including the bank code and card type set earlier by
 * SelectBankFragment.
 */
package com.mividor.paybox.view.personal.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * Must be hosted by OpenQuickAct, because initView casts the context to it. The host's setters are
 * where this step leaves its data for the requests.
 */
public class DebitCardFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {
    /** 账号 */
    private ForkEditText debitAccountEdit;
    /** 持卡人姓名 */
    private ForkEditText cardUserNameEdit;
    /** 身份证号码 */
    private ForkEditText userIdNumEdit;
    /** 手机号码 */
    private ForkEditText phoneNumEdit;
    /** 验证码  */
    private ForkEditText captchaEdit;
    /** 获取验证码  */
    private Button captchaButton;
    /** 下一步*/
    private Button nextButton;
    /**
     * Host activity, cast once in initView; it holds the card details between the steps of the
     * flow.
     */
    private OpenQuickAct activity;
    /**
     * Current countdown on the captcha button; it is replaced on every send and reset when the
     * fragment stops.
     */
    private CaptchaCountDown countDownTimer;
    /**
     * Session entry under "login", cached in initView; its payType and version choose the button
     * text, the df_card value and the path taken after success. It is expected to be non-null,
     * because updateViews dereferences it on every resume.
     */
    private PaymentDetail loginUser;
    /**
     * Passed with every HostHelper request here, so onEventMainThread handles only the success
     * events raised for this fragment.
     */
    private final String TAG = "DebitCardFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // rootView is set before super.onCreateView runs, so the base call sees the inflated
        // layout rather than an empty field.
        rootView= inflater.inflate(R.layout.fragment_debit_card, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }


    @Override
    public void initView(){
        // Casting here means any host other than OpenQuickAct throws ClassCastException.
        activity = (OpenQuickAct) context;
        // Reads the logged-in entry from the shared session map; the cast assumes it is a
        // PaymentDetail.
        loginUser = (PaymentDetail)SessionHolder.getInstance().getSession().get("login");
        nextButton = (Button) rootView.findViewById(R.id.bind_card_next);
        debitAccountEdit = (ForkEditText) rootView.findViewById(R.id.debit_account);
        cardUserNameEdit = (ForkEditText) rootView.findViewById(R.id.card_user_name);
        userIdNumEdit = (ForkEditText) rootView.findViewById(R.id.user_id_num);
        phoneNumEdit = (ForkEditText) rootView.findViewById(R.id.phone_num);
        captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
        captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);

        // Each field gets three drawables and this fragment as its InputListener, whose callbacks
        // are onFocusChanged and onTextChanged2 below.
        debitAccountEdit.setIcons(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
        debitAccountEdit.setInputListener(this);
        cardUserNameEdit.setIcons(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
        cardUserNameEdit.setInputListener(this);
        userIdNumEdit.setIcons(R.drawable.id_num_edit_bg, R.drawable.id_num_e, R.drawable.id_num_s);
        userIdNumEdit.setInputListener(this);
        phoneNumEdit.setIcons(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
        phoneNumEdit.setInputListener(this);
        captchaEdit.setIcons(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e,R.drawable.phone_msg_s);
        captchaEdit.setInputListener(this);

        setTitle(R.string.open_quick_pay);
        addOnclickListener(nextButton);
        addOnclickListener(captchaButton);
        setClickActionListener(this);

        // Starts gray and unclickable; onTextChanged2 is the only place that enables it, once all
        // five fields have text.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    /**
     * Runs on every resume: it re-checks all five fields and sets the button label from payType.
     * With "1" the label is the complete text, because that path finishes the activity on success
     * instead of moving to another step.
     */
    public void updateViews(){
        debitAccountEdit.checkInputValidity();
        cardUserNameEdit.checkInputValidity();
        userIdNumEdit.checkInputValidity();
        phoneNumEdit.checkInputValidity();
        captchaEdit.checkInputValidity();

        if(loginUser.getPayType().equals("1")){
            nextButton.setText(R.string.as_complete);
        }else {
            nextButton.setText(R.string.next_step);
        }
    }

    @Override
    public void beforeClick(View view){
        switch (view.getId()) {
            // The code is sent only after the phone passes isMobileValid; on failure the field
            // shows its error and no timer or request starts.
            case R.id.get_chaptch_btn:
                if (Validator.isMobileValid(activity, phoneNumEdit.getText().toString())) {
                    // Any running countdown is reset and dropped first, so two timers never drive
                    // the same button after a repeat tap.
                    if (countDownTimer != null) {
                        countDownTimer.resetButton();
                        countDownTimer = null;
                    }
                    countDownTimer = new CaptchaCountDown(60000L, 1000L, activity, captchaButton);
                    countDownTimer.start();

                    SmsCodeSender.sendSmsCode(activity, phoneNumEdit.getText().toString(), "c_regSendSms", "quick_pay", AppConfig.sendSmsUrl);
                }else{
                    phoneNumEdit.showErrorState();
                }
                break;
            case R.id.bind_card_next:
                // validateInputs checks all five fields; nothing is stored or sent unless every
                // one passes.
                if (validateInputs()) {
                    // df_card becomes "3" when the session version is "0" and "0" for any other
                    // value; buildOpenQuickPayRequest sends this value later.
                    if(loginUser.getVersion().equals("0")){
                        activity.setDfCard("3");
                    }else{
                        activity.setDfCard("0");
                    }
                    // These setters must run before any request, because buildOpenQuickPayRequest
                    // reads the values back from the activity, not from the fields.
                    activity.setDepositCardNo(debitAccountEdit.getText().toString());
                    activity.setDepositName(cardUserNameEdit.getText().toString());
                    activity.setUserIdCard(userIdNumEdit.getText().toString());

                    activity.setDepositBankTel(phoneNumEdit.getText().toString());
                    /*不出现添加银行卡页面*/
                    if(loginUser.getPayType().equals("1")){
                        // With payType "1", the open request is issued from inside the SMS
                        // request's onSuccess, so the two run in that order; both carry TAG.
                        HostHelper.request(activity, AppConfig.quickPaySmsUrl, TAG,new HostHelper.NoOpCallback() {

                            @Override
                            public void onSuccess (String message){
                                HostHelper.request(activity, AppConfig.openQuickPayUrl, TAG, buildOpenQuickPayRequest());
                            }
                        }, buildSmsRequest());
                    }else{
                        // Other pay types send only the SMS request; the next step comes from
                        // onEventMainThread on success.
                        HostHelper.request(activity, AppConfig.quickPaySmsUrl, TAG, buildSmsRequest());
                    }

                }


                break;
            default:
                break;
        }
    }

    @Override
    public void afterClick(View view) {
        switch (view.getId()) {
            // Back from this step returns to the first fragment slot instead of closing the
            // activity.
            case R.id.head_back:
                activity.replaceFragment(BaseFragmentActivity.FragmentSlot.FIRSTFRAGMENT);
                break;

            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent console){
        // Events for other tags are ignored. payType "1" finishes the activity and any other value
        // moves to the fourth slot, matching the label chosen in updateViews.
        if (console.tag.equals(TAG)) {
            if(loginUser.getPayType().equals("1")){
                activity.finish();
            }else{
                activity.replaceFragment(BaseFragmentActivity.FragmentSlot.FOURFRAGMENT);
            }

        }
    }

    /**
     * Every check runs even after one fails, so each bad field shows its error at once. The name
     * and code checks pass true as the last argument, where onFocusChanged passes false.
     */
    private Boolean validateInputs() {
        Boolean result = true;
        String cardNo = debitAccountEdit.getText().toString();
        String id = userIdNumEdit.getText().toString();
        String name = cardUserNameEdit.getText().toString();
        if(!Validator.isBankCardNumber(activity, cardNo)){
            debitAccountEdit.showErrorState();
            result = false;
        }
        if(!Validator.isChinese(activity, name, true)){
            cardUserNameEdit.showErrorState();
            result = false;
        }
        if(!Validator.isIdNumberValid(activity, id)){
            userIdNumEdit.showErrorState();
            result = false;
        }

        if(!Validator.isMobileValid(activity, phoneNumEdit.getText().toString())){
            phoneNumEdit.showErrorState();
            result = false;
        }


        if(!Validator.isSixDigitCode(activity, captchaEdit.getText().toString(),true)){
            // The code field uses applyErrorIcon rather than showErrorState, the same as on focus
            // change.
            captchaEdit.applyErrorIcon();
            result = false;
        }

        return result;
    }

    /**
     * Checks only the field whose focus changed; hasFocus is not read, so the check runs on
     * gaining focus and on losing it alike.
     */
    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        if (view == debitAccountEdit) {
            // 账号
            if (!Validator.isBankCardNumber(activity, debitAccountEdit.getText().toString())) {
                debitAccountEdit.showErrorState();
            }
        } else if (view == userIdNumEdit) {
            // 身份证号码
            if (!Validator.isIdNumberValid(activity, userIdNumEdit.getText().toString())) {
                userIdNumEdit.showErrorState();
            }
        } else if (view == cardUserNameEdit) {
            //持卡人姓名
            if (!Validator.isChinese(activity, cardUserNameEdit.getText().toString(),false)) {
                cardUserNameEdit.showErrorState();
            }
        } else if (view == phoneNumEdit) {
            // 手机号码
            if (!Validator.isMobileValid(activity, phoneNumEdit.getText().toString())) {
                phoneNumEdit.showErrorState();
            }
        }else if (view == captchaEdit) {
            // 验证码
            if (!Validator.isSixDigitCode(activity, captchaEdit.getText().toString(), false)) {
                captchaEdit.applyErrorIcon();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText editText){
        // True only when all five fields are non-empty. For example, four fields filled and the
        // code blank leave the button gray and unclickable. editText is not read, so a change in
        // any field re-evaluates the whole form.
        boolean isHaveUnfinish = !Validator.isEmpty(debitAccountEdit.getText().toString()) && !Validator.isEmpty(cardUserNameEdit.getText().toString())
                && !Validator.isEmpty(userIdNumEdit.getText().toString()) && !Validator.isEmpty(phoneNumEdit.getText().toString())
                && !Validator.isEmpty(captchaEdit.getText().toString());
        if(isHaveUnfinish) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        }else{
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        updateViews();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Resets the captcha button on leaving the screen; the timer reference is kept, and the
        // next send resets it again before replacing it.
        if(countDownTimer != null) {
            countDownTimer.resetButton();
        }
    }


    /**
     * Reads the login entry from the session again instead of using loginUser. Its getMerchantName
     * value goes in as mobile, with the typed code as check_code, and the method returns a new g
     * built from this map.
     */
    public g buildSmsRequest(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_quickPaySms");
        map.put("mobile", ((PaymentDetail) SessionHolder.getInstance().getSession().get("login")).getMerchantName());
        map.put("check_code", captchaEdit.getText().toString());

        return new g(map);

    }

    /**
     * Every value comes from the host activity: the bank code and card type from
     * SelectBankFragment, df_card and the card, name, ID and phone set in beforeClick, plus the
     * validity year and CVV as the activity holds them.
     */
    public g buildOpenQuickPayRequest(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_openQuickPay");
        map.put("deposit_bank_code", activity.getBankCode());
        map.put("card_type", activity.getCardType());
        map.put("df_card", activity.getDfCard());
        map.put("deposit_name", activity.getDepositName());
        map.put("deposit_card_no", activity.getDepositCardNo());
        map.put("user_id_card", activity.getUserIdCard());
        map.put("deposit_bank_tel", activity.getDepositBankTel());
        map.put("validity_year", activity.getValidityYear());
        map.put("cvvno", activity.getCvvNo());
        return new g(map);
    }

}
