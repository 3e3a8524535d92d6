/*
 * Shows a withdrawal's details, passed in as extras on the launching Intent, and completes the
 * withdrawal once the user enters a pay password. Tapping the password field opens a
 * PasswordDialog. When it is done, checkPayPwd asks the server to verify the password, and only a
 * "true" succeed header leads on to submitWithdrawal. submitWithdrawal signs and posts the
 * withdrawal, stores the returned available money in the session's login PaymentDetail, opens the
 * success screen and finishes. amount and seqId are set once in initViews and read later by the
 * signing code, so initViews has to run before any submit.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.image.ImageLoader;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.PasswordDialog;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;

/**
 * As a ForkEditText.InputListener, this activity receives the text-change and focus-change calls
 * overridden near the end of the class.
 */
public class ConfirmWithdrawalInfoActivity extends BaseActivity implements ForkEditText.InputListener {
    private TextView withdrawalMoneyView;
    private TextView bankInfoView;
    private TextView totalFeeView;
    private TextView immediateFeeView;
    private ForkEditText tradePwdEdit;

    private TextView bankUserNameView;
    private ImageView bankIconView;
    private ImageLoader imageLoader;

    /**
     * These are read from the Intent extras in initViews. amount and seqId feed both the signature
     * and the request parameters.
     */
    private String bankId;
    private String amount;
    private String seqId;

    private static final String CHECK_PWD_URL = AppConfig.baseUrl + "client/base/checkPayPwd.html";
    private void initViews() {

        tradePwdEdit = (ForkEditText) findViewById(R.id.trade_pwd_et);
        bankUserNameView = (TextView) findViewById(R.id.bank_user_name);
        bankInfoView = (TextView) findViewById(R.id.bank_info);
        withdrawalMoneyView = (TextView) findViewById(R.id.withdrawal_money);
        totalFeeView = (TextView) findViewById(R.id.withdrawal_total_fee);
        immediateFeeView = (TextView) findViewById(R.id.withdrawal_im_fee);

        bankIconView=(ImageView)findViewById(R.id.bank_icon_iv);

        // If the Intent has no extras, getExtras returns null and the first getString throws. The
        // empty catch then leaves bankId, amount and seqId null and skips the remaining views and
        // the logo load.
        Bundle bundle = ConfirmWithdrawalInfoActivity.this.getIntent().getExtras();

        try {
            bankId = bundle.getString("bankID");
            amount = bundle.getString("amount");
            seqId = bundle.getString("seq_id");
            // The extra strings are shown as they arrive, with "元" appended and no number
            // formatting.
            withdrawalMoneyView.setText(bundle.getString("amount") + "元");
            bankInfoView.setText(bundle.getString("bank"));
            totalFeeView.setText(bundle.getString("totalFee") + "元");
            immediateFeeView.setText(bundle.getString("immediateProcessFee") + "元");

            // The loader is given the yin_lin drawable along with the context and fills
            // bankIconView from the bankLogo extra.
            imageLoader=new ImageLoader(this,R.drawable.yin_lin);
            imageLoader.display(bundle.getString("bankLogo"), bankIconView);
        } catch (Exception e) {
        }

        // The session's "login" entry is cast to PaymentDetail. If that entry is absent, the bank
        // user name view keeps its layout text.
        PaymentDetail paymentDetail = (PaymentDetail) SessionHolder.getInstance().getSession()
                .get("login");
        if (paymentDetail != null)
            bankUserNameView.setText(paymentDetail.getBankName());

        // The listener is attached to the password field itself, so its id always matches and
        // every tap opens the password dialog.
        tradePwdEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switch (arg0.getId()) {
                    case R.id.trade_pwd_et:
                        showPwdDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 校验支付密码是否正确
     */
    private void checkPayPwd(final String payPwd) {
        // Sends only the check trade code and the password. The submit happens later, from
        // onSuccess, and reuses the same password.
        HashMap<String,String> params =new HashMap<>();
        params.put("tradeId","c_checkUserPayPwd");
        params.put("payPwd",payPwd);

        HttpRequest.send(this, CHECK_PWD_URL, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String url) {
                DialogManager.getInstance().dismissMainDialog();
                // An exact "true" moves on to the withdrawal. Any other value, including a missing
                // header, shows the wrong-password dialog, while a network failure only shows a
                // toast.
                if ("true".equals(storeHolder.getRecord().getHeaderText("succeed"))) {
                    submitWithdrawal(payPwd);
                } else {
                    showPwdErrorDialog();
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(ConfirmWithdrawalInfoActivity.this, "网络异常，请重试");
            }
        });
    }

    /**
     * 显示支付密码键盘
     */
    private void showPwdDialog() {
        final PasswordDialog dialog = new PasswordDialog(this);
        dialog.setPasswordListener(new DoneListener() {

            @Override
            public void onDone() {
                // An empty password sends nothing. Otherwise the server check starts from inside
                // the dialog's done callback.
                String password = dialog.getPassword();
                if (!TextUtils.isEmpty(password)) {
                    checkPayPwd(password);
                }

            }
        });

        dialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void submitWithdrawal(final String payPwd){
        StringBuilder sb=new StringBuilder();
        // The signature is the MD5 of the trade code, seqId, password, amount and the trailing
        // constant, joined in that order. For example, seqId "7", password "123456" and amount
        // "100" give "c_webDrawAdd7123456100" followed by the constant. A null field is appended
        // as the text "null".
        sb.append("c_webDrawAdd").append(seqId).append(payPwd).append(amount).append("SIGN_KEY_PLACEHOLDER");
        String sign=SecurityUtils.md5(sb.toString());

        HashMap<String,String> params = new HashMap<>();
        params.put("tradeId", "c_webDrawAdd");
        params.put("seq_id",seqId);
        params.put("payPwd",payPwd);
        params.put("amount",amount);
        params.put("sign",sign);

        // The progress dialog opens before the send, and both callbacks close it.
        DialogManager.getInstance().showMainDialog(this);
        HttpRequest.send(this, AppConfig.withdrawPageUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder storeHolder, String url) {
                DialogManager.getInstance().dismissMainDialog();
                if("true".equals(storeHolder.getRecord().getHeaderText("succeed"))){
                    PaymentDetail p = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
                    // The body's user_avail_money is written into the session PaymentDetail before
                    // the success screen opens and user info is refreshed. This activity then
                    // finishes, so back navigation does not return to it.
                    p.setExtra(storeHolder.getRecord().getBodyText("user_avail_money"));
                    Intent i=new Intent(ConfirmWithdrawalInfoActivity.this, WithdrawalSuccessActivity.class);
                    startActivity(i);
                    AppStatus.getInstance().refreshUserInfo(ConfirmWithdrawalInfoActivity.this);
                    finish();
                }
                // This is a separate check rather than an else. A header that is neither "true"
                // nor "false" only closes the dialog.
                if("false".equals(storeHolder.getRecord().getHeaderText("succeed"))){
                    String message = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(ConfirmWithdrawalInfoActivity.this, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure closes the progress dialog and shows no message.
                DialogManager.getInstance().dismissMainDialog();
            }
        });
    }

    private void showPwdErrorDialog(){

        // The anonymous subclass hides the title and shows both buttons. Confirm opens
        // ModifyPayPwdActivity, and cancel adds no action of its own.
        BindBankAttentionDialog dialog = new BindBankAttentionDialog(this){

            @Override
            public boolean isTitleVisible(){
                return false;
            }

            @Override
            public void onConfirm(){
                Intent i=new Intent(ConfirmWithdrawalInfoActivity.this,ModifyPayPwdActivity.class);
                startActivity(i);
            }

            @Override
            public void onCancel(){
            }

            @Override
            public boolean isConfirmVisible() {
                return true;
            }

            @Override
            public boolean isCancelVisible(){
                return true;
            }

        };

        dialog.setContentText("支付密码错误，请重试");
        dialog.setConfirmText("忘记密码");
        dialog.show();
    }

    private void showWrongPwdDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View WrongTradeDialog = inflater.inflate(R.layout.trade_wrong_dialog, null);
        // A custom-layout dialog that closes on an outside touch. One button returns focus to the
        // password field, and the other opens ModifyPayPwdAct.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(WrongTradeDialog);
        dialog.setCanceledOnTouchOutside(true);
        Button reinputBtn = (Button) WrongTradeDialog.findViewById(R.id.trade_reinput);
        Button resetPwdBtn = (Button) WrongTradeDialog.findViewById(R.id.to_forget_trade_pwd);
        // 重新输入密码
        reinputBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tradePwdEdit.requestFocus();
                dialog.dismiss();
            }
        });

        // 忘记密码，跳转修改支付密码
        resetPwdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(ConfirmWithdrawalInfoActivity.this, ModifyPayPwdAct.class);
                startActivity(mintent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 提现
     */

    private void submitWithdrawalFromInput() {
        // Reads the password typed in the field rather than one from the dialog, then builds the
        // same signature and parameters as submitWithdrawal. Empty input only shows a toast and
        // sends nothing.
        String tmpStr = tradePwdEdit.getText().toString();
        if (tmpStr == null || tmpStr.equals("")) {
            ToastUtils.showToast(ConfirmWithdrawalInfoActivity.this, "请输入支付密码");
        } else {
            StringBuilder sb =new StringBuilder();
            sb.append("c_webDrawAdd").append(seqId).append(tmpStr).append(amount).append("SIGN_KEY_PLACEHOLDER");
            String sign =SecurityUtils.md5(sb.toString());
            HashMap<String, String> params = new HashMap<>();
            params.put("tradeId", "c_webDrawAdd");
            params.put("seq_id",seqId);
            params.put("payPwd",tmpStr);
            params.put("amount",amount);
            params.put("sign",sign);
            DialogManager.getInstance().showMainDialog(this);
            HttpRequest.send(ConfirmWithdrawalInfoActivity.this, AppConfig.withdrawPageUrl, params, new HttpCallback() {
                @Override
                public void onSuccess(StoreHolder storeHolder, String url) {
                    DialogManager.getInstance().dismissMainDialog();
                    if ("true".equals(storeHolder.getRecord().getHeaderText("succeed"))) {
                        PaymentDetail p = (PaymentDetail) SessionHolder.getInstance().getSession()
                                .get("login");
                        // Unlike submitWithdrawal, a success here does not call refreshUserInfo
                        // before finishing.
                        p.setExtra(storeHolder.getRecord().getBodyText("user_avail_money"));
                        Intent i = new Intent(ConfirmWithdrawalInfoActivity.this, WithdrawalSuccessActivity.class);
                        startActivity(i);
                        finish();
                    }
                    if ("false".equals(storeHolder.getRecord().getHeaderText("succeed"))) {
                        String message = storeHolder.getRecord().getHeaderText("errMsg");

                        // An errMsg that exactly equals this text opens the reinput-or-reset
                        // dialog, and any other message is shown as a toast.
                        if(message.equals("支付密码错误")){
                            showWrongPwdDialog();
                        }else{
                            ToastUtils.showToast(ConfirmWithdrawalInfoActivity.this, message);
                        }

                    }
                }

                @Override
                public void onFailure(Exception e) {
                    DialogManager.getInstance().dismissMainDialog();
                }
            });
        }
    }

    /**
     * Text changes need no reaction; only focus changes are handled.
     */
    @Override
    public void onTextChanged2(EditText edit) {

    }

    @Override
    public void onFocusChanged(View v, boolean focused) {
        // The focused flag is not checked, so an empty password field shows its error state
        // whenever its focus changes either way.
        switch (v.getId()) {
            case R.id.trade_pwd_et:
                String tmp = tradePwdEdit.getText().toString();
                if (tmp == null || tmp.equals(""))
                    tradePwdEdit.showErrorState();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up the views with
        // findViewById.
        setContentView(R.layout.confirm_withdrawal_info_activity);
        setTitle(ConfirmWithdrawalInfoActivity.this, R.string.withdrawl);
        initViews();
    }
}
