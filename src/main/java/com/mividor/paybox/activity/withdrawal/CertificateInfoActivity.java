/*
 * Collects the cardholder's name, ID number, phone and SMS code for a card number passed in the
 * intent, then runs a four-element card check. When the check returns resultCode "1", the intent's
 * amount is compared with a limit parsed from the session's channel code. Below the limit, the
 * receipt is submitted at once; at or above it, an image-existence check either submits the
 * receipt or opens UploadCredentialsActivity. submitReceipts posts the intent's "putParams",
 * renders and saves customer and merchant slips, then starts a timer whose ticks upload the
 * customer slip. signImgCallback then uploads the merchant slip and calls uploadSignImages. The
 * shared uploadCount makes only the first successful sign-image upload open the success screen and
 * stop the chain.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.ReceiptData;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.BitmapUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;
import com.mividor.paybox.xml.ReceiptParser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CertificateInfoActivity extends BaseActivity {

    /**
     * Endpoint for the four-element check sent by checkBankcardFour.
     */
    public static final String bankcardFourUrl = AppConfig.baseUrl + "client/riskControl/checkBankcardFour.html";

    /**
     * Endpoint for the image-existence check, used only when the amount is at or above the channel
     * limit.
     */
    public static String bankcardIdcardImageUrl = AppConfig.baseUrl + "client/riskControl/checkBankcardIdcardImage.html";

    private String logTag = "CertificateInfoActivity";

    private GuideButton backButton;

    private Button nextButton;

    private Button captchaButton;

    private EditText idCardEdit;

    private EditText phoneEdit;

    private EditText verificationCodeEdit;

    private EditText cardNameEdit;

    private TextView leftCheckCountView;

    private CaptchaCountDown captchaCountDown;

    /**
     * Parsed from the receipt reply in submitReceipts; the upload callbacks later read its trans
     * id and trade number from it.
     */
    private ReceiptData receiptInfo;

    /**
     * Path of the saved customer slip; every timer tick uploads this same file again.
     */
    private String receiptPath;

    /**
     * Path of the saved merchant slip, uploaded once the customer slip's reply has been parsed.
     */
    private String merchantReceiptPath;

    /**
     * Taken from the session key "voucherPath" just before each submitReceipts call.
     */
    private String imagePath;

    /**
     * Read from the intent; it is sent as card_no and also serves as the session key for this
     * card's check count.
     */
    private String cardNo;

    /**
     * Read from the intent, defaulting to 0.0 when absent, so a missing amount always takes the
     * below-limit path.
     */
    private double money;

    private String remark;

    private String description;

    private boolean submitting;

    /**
     * Counts sign-image uploads whose reply has err_code "0"; once it is above zero, both
     * slip-upload callbacks return early.
     */
    private int uploadCount;

    /**
     * Supplies the retry limit and the channel code that checkBankcardFour parses as the amount
     * limit.
     */
    private AppSession userConfig;

    /**
     * Dispatches by view id: back, next (submit the check) and the SMS-code button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.head_back:
                    goBack();
                    break;

                case R.id.next_btn:
                    submitting = true;
                    String idCard = idCardEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    String code = verificationCodeEdit.getText().toString();
                    String cardName = cardNameEdit.getText().toString();
                    // All four fields must be non-empty before the check is sent; otherwise a
                    // prompt toast is shown and nothing is sent.
                    if (!(TextUtils.isEmpty(cardName) || TextUtils.isEmpty(idCard)
                            || TextUtils.isEmpty(phone) || TextUtils
                                .isEmpty(code))) {
                        // The card number from the intent goes in as the orderId argument, which
                        // becomes the card_no parameter.
                        checkBankcardFour(code, cardNo, cardName, idCard, phone);

                        submitting = false;
                        if (submitting == false) {
                            // Disabled right after the request is sent so a second tap cannot send
                            // another check. It is made clickable again when the check fails.
                            nextButton.setClickable(false);
                            nextButton.setBackgroundResource(R.drawable.shape_black_gray);
                        }
                    } else {
                        ToastUtils.showToast(CertificateInfoActivity.this, "请填写完整信息！");
                    }
                    break;

                // An SMS code is requested only when a phone number has been entered.
                case R.id.chaptch_btn:
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtils.showToast(CertificateInfoActivity.this, "请输入手机号码！");
                    } else {
                        // Any earlier countdown is reset before the field is replaced, so the
                        // button is driven by the newest countdown.
                        if (captchaCountDown != null) {
                            captchaCountDown.resetButton();
                        }
                        // 60000 ms total with 1000 ms steps, giving 60 one-second ticks.
                        captchaCountDown = new CaptchaCountDown(60000L, 1000L,
                                CertificateInfoActivity.this, captchaButton);
                        captchaCountDown.start();
                        SmsCodeSender.sendSmsCode(CertificateInfoActivity.this,
                                phoneEdit.getText().toString(), "c_regSendSms",
                                "swipecard_verify_bankcard",
                                AppConfig.sendSmsUrl);
                    }
                    break;
            }

        }
    };

    /**
     * Names the slip after the current time to the second and writes it under
     * AppConfig.receiptDirPath, creating the directory first if needed.
     */
    private String saveReceipt(Bitmap bitmap) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        String temp = sdf.format(new Date());

        String fileName = "receipt_" + temp + ".png";
        File f = new File(AppConfig.receiptDirPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        // The path is built by plain concatenation, so the file lands inside the directory only
        // when receiptDirPath ends with a separator.
        String path = AppConfig.receiptDirPath + fileName;

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return path;
    }

    /**
     * Asks the server whether a card and ID image already exists for this card and name, and
     * routes on the body flag bankcardIdcardImageExists.
     */
    private void checkBankcardIdcardImage(final String orderId, final String name) {

        DialogManager.getInstance().showMainDialog(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_checkBankcardIdcardImage");
        params.put("card_no", orderId);
        params.put("name", name);

        com.c.a.a.a.d.a(this, bankcardIdcardImageUrl, params, new com.c.a.a.a.b() {
            @Override
            public void a(StoreHolder holder, String resultCode) {
                String succeed = holder.getRecord().getHeaderText("succeed");

                if ("true".equals(succeed)) {
                    DialogManager.getInstance().dismissMainDialog();
                    String bankcardIdcardImageExists = holder.getRecord().getBodyText("bankcardIdcardImageExists");

                    // "true" goes straight to receipt submission. "false" shows the callback
                    // dialog and opens the credential upload screen with cardNo, name and
                    // putParams forwarded. Any other value only dismisses the dialog.
                    if (bankcardIdcardImageExists.equals("true")) {
                        imagePath = SessionHolder.getInstance().getSession().getString("voucherPath");
                        submitReceipts(imagePath);

                    } else if (bankcardIdcardImageExists.equals("false")) {
                            DialogManager.getInstance().showCallbackDialog(CertificateInfoActivity.this, CertificateInfoActivity.this);
                        HashMap<String, String> params1 = (HashMap<String, String>) getIntent().getSerializableExtra("putParams");
                        Intent intent = new Intent(CertificateInfoActivity.this, UploadCredentialsActivity.class);
                        intent.putExtra("cardNo", orderId);
                        intent.putExtra("name", name);
                        intent.putExtra("putParams", params1);
                        startActivity(intent);
                    }
                }
                // A failed reply shows the header's errMsg; both branches dismiss the dialog
                // themselves.
                if ("false".equals(succeed)) {
                    DialogManager.getInstance().dismissMainDialog();
                    String errMsg = holder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(CertificateInfoActivity.this, errMsg);
                }
            }

            @Override
            public void a(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(CertificateInfoActivity.this, getString(R.string.net0001));
            }
        });
    }

    /**
     * Sends the two uploaded slip file names with the transaction id and trade number; merchantId
     * here carries receiptInfo's trans id.
     */
    private void uploadSignImages(String sign_img, String merchant_sign_img,
                                  String merchantId, String tradeNo) {

        DialogManager.getInstance().showMainDialog(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_uploadSignImg");
        params.put("sign_img", sign_img);
        params.put("merchant_sign_img", merchant_sign_img);
        params.put("trans_id", merchantId);
        params.put("trade_no", tradeNo);


        com.c.a.a.a.d.a(this, AppConfig.uploadSignImgUrl, params, new com.c.a.a.a.b() {
            @Override
            public void a(StoreHolder holder, String resultCode) {
                String succeed = holder.getRecord().getHeaderText("succeed");
                if ("true".equals(succeed)) {
                    String errorCode = holder.getRecord().getBodyText("err_code");
                    if (errorCode.equals("0")) {
                        DialogManager.getInstance().dismissMainDialog();

                        // Timer ticks come every 2 s, and uploadCount only rises after this reply,
                        // so several upload chains can be in flight at once. The equality test
                        // lets only the first success open AcquirerSuccessActivity.
                        uploadCount++;
                        Log.e(logTag, " upload signImg count:" + uploadCount);
                        if (uploadCount == 1) {
                            timer.cancel();
                            Intent intent1 = new Intent(CertificateInfoActivity.this, AcquirerSuccessActivity.class);

                            CertificateInfoActivity.this.startActivity(intent1);
                        }

                    } else {
                        timer.cancel();
                        DialogManager.getInstance().dismissMainDialog();
                    }
                }
                // A failed reply stops the ticks and opens the failure screen with the header's
                // errMsg.
                if ("false".equals(succeed)) {
                    timer.cancel();
                    DialogManager.getInstance().dismissMainDialog();
                    String errMsg = holder.getRecord().getHeaderText("errMsg");
                    Intent intent = new Intent(CertificateInfoActivity.this, AcquirerFailActivity.class);
                    intent.putExtra("errorMsg", errMsg);
                    CertificateInfoActivity.this.startActivity(intent);
                    Log.e(logTag, "errMessage:" + errMsg);
                }
            }

            // The timer is not cancelled here, so later ticks start the upload chain again.
            @Override
            public void a(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(CertificateInfoActivity.this, getString(R.string.net0001));
            }
        });

    }

    /**
     * Sends the SMS code with card number, name, ID number and phone, and routes on the body's
     * resultCode.
     */
    private void checkBankcardFour(String code, final String orderId, final String name, String idCard, String phone) {

        DialogManager.getInstance().showMainDialog(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_checkBankcardFour");
        params.put("verify_code", code);
        params.put("card_no", orderId);
        params.put("name", name);
        params.put("id_no", idCard);
        params.put("mobile", phone);

        com.c.a.a.a.d.a(this, bankcardFourUrl, params, new com.c.a.a.a.b() {
            @Override
            public void a(StoreHolder holder, String content) {
                String succeed = holder.getRecord().getHeaderText("succeed");
                if ("true".equals(succeed)) {
                    DialogManager.getInstance().dismissMainDialog();

                    String resultCode = holder.getRecord().getBodyText("resultCode");
                    String resultMsg = holder.getRecord().getBodyText("resultMsg");

                    Log.i("CertificateInfoActivity", "resultCode:" + resultCode);
                    Log.i("CertificateInfoActivity", "resultMsg:" + resultMsg);


                    // resultCode "0" opens the failure screen with resultMsg. Codes other than "0"
                    // and "1" only dismiss the dialog.
                    if (resultCode.equals("0")) {
                        Intent intent = new Intent(CertificateInfoActivity.this, AcquirerFailActivity.class);
                        Log.i("CertificateInfoActivity", "交易失败");
                        intent.putExtra("errorMsg", resultMsg);
                        startActivity(intent);

                    } else if (resultCode.equals("1")) {
                        // The channel code is read as a number. For example, with a limit of 1000,
                        // money 500 is submitted directly, while 1000 or more goes through the
                        // image check because the comparison is strict.
                        double transferLimitedMoney = Double.parseDouble(userConfig.getChannelCode());

                        if (money < transferLimitedMoney) {
                            imagePath = SessionHolder.getInstance().getSession().getString("voucherPath");
                            submitReceipts(imagePath);

                        } else {
                            checkBankcardIdcardImage(orderId, name);
                        }

                    }
                }

                // Only a failed reply or an exception makes Next clickable again; a resultCode "0"
                // or "1" reply leaves it disabled.
                if ("false".equals(succeed)) {
                    DialogManager.getInstance().dismissMainDialog();
                    String errMsg = holder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(CertificateInfoActivity.this, errMsg);
                    nextButton.setClickable(true);
                }
            }

            @Override
            public void a(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(CertificateInfoActivity.this, getString(R.string.net0001));
                nextButton.setClickable(true);
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up the layout's views, and before any click,
     * since the listeners read cardNo, money and userConfig.
     */
    private void initViews() {
        userConfig = SessionAccessor.getPubDataInfo();
        Intent intent = getIntent();
        cardNo = intent.getStringExtra("cardNo");
        money = intent.getDoubleExtra("money", 0.0d);

        backButton = (GuideButton) findViewById(R.id.head_back);
        backButton.setOnClickListener(clickListener);

        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(clickListener);

        submitting = false;

        // The number of checks already made for this card is read from the session under the card
        // number. When it has reached the retry limit, Next starts disabled.
        int checkedCount = SessionHolder.getInstance().getSession().getInt(cardNo);
        int riskCount = userConfig.getRetryCount();

        if (checkedCount >= riskCount) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.shape_black_gray);
        }

        leftCheckCountView = (TextView) findViewById(R.id.leftCheckCount);

        // Appends the remaining count to the label's layout text; for example, a limit of 3 and 1
        // check made appends "2".
        leftCheckCountView.setText(leftCheckCountView.getText().toString() + (riskCount - checkedCount));

        captchaButton = (Button) findViewById(R.id.chaptch_btn);
        captchaButton.setOnClickListener(clickListener);

        cardNameEdit = (EditText) findViewById(R.id.et_card_name);

        idCardEdit = (EditText) findViewById(R.id.et_id_card);
        // Each input field gets a watcher that filters its last typed character and hides the
        // keyboard at the expected length.
        idCardEdit.addTextChangedListener(idCardWatcher);

        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        phoneEdit.addTextChangedListener(phoneWatcher);

        verificationCodeEdit = (EditText) findViewById(R.id.et_verification_code);
        verificationCodeEdit.addTextChangedListener(codeWatcher);
    }

    /**
     * With no network, only the dialog listener is reset and a toast is shown; nothing is sent.
     */
    private void submitReceipts(final String voucherPath) {

            if (!NetworkUtil.isNetworkAvailable(CertificateInfoActivity.this)) {
                DialogManager.getInstance().resetMainDialogListener();
                ToastUtils.showToast(CertificateInfoActivity.this, getString(R.string.net0001));

            } else {

                // A null from buildParams, meaning the intent had no putParams, skips the request
                // without any message.
                com.c.a.a.g params = buildParams();
                if (null != params) {
                    HostHelper.request(CertificateInfoActivity.this, AppConfig.receiptUrl, logTag, false,
                            new HostHelper.NoOpCallback() {
                                @Override
                                public void onFailure(Throwable arg0, String arg1) {
                                    super.onFailure(arg0, arg1);
                                }

                                @Override
                                public void onError(Context c, String extra, String msg) {
                                    ToastUtils.showToast(CertificateInfoActivity.this, msg);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    // On success the user info is refreshed, the receipt reply is
                                    // parsed, and a customer slip and a merchant slip are rendered
                                    // with the voucher image.
                                    AppStatus.getInstance().refreshUserInfo(CertificateInfoActivity.this);
                                    DialogManager.getInstance().showMainDialog(CertificateInfoActivity.this);
                                    receiptInfo = ReceiptParser.getInstance().parseReceipt(response);

                                    Bitmap bitmap = BitmapUtils.buildPreviewImage(CertificateInfoActivity.this,
                                            R.drawable.receipt, receiptInfo.getMerchantName(), receiptInfo.getMerchantNo(),
                                            receiptInfo.getTerminalNo(), receiptInfo.getAccountNo(), receiptInfo.getTransType(),
                                            receiptInfo.getTransAmount(), receiptInfo.getTransTs(), voucherPath);

                                    // Each bitmap is recycled only after saveReceipt has written
                                    // it, since the saved file is what gets uploaded.
                                    receiptPath = saveReceipt(bitmap);
                                    bitmap.recycle();

                                    /**
                                     * 生成商户凭条
                                     */
                                    Bitmap bitmap1 = BitmapUtils.buildPreviewImage(CertificateInfoActivity.this,
                                            R.drawable.merchant_receipt, receiptInfo.getMerchantName(), receiptInfo.getMerchantNo(),
                                            receiptInfo.getTerminalNo(), receiptInfo.getAccountNo(), receiptInfo.getTransType(),
                                            receiptInfo.getTransAmount(), receiptInfo.getTransTs(), voucherPath);

                                    merchantReceiptPath = saveReceipt(bitmap1);
                                    bitmap1.recycle();

                                    /**
                                     * 上传签购单
                                     */
                                    timer = new Timer();
                                    // The first upload runs after 1000 ms and then repeats every
                                    // 2000 ms. The timer is cancelled by uploadSignImages' outcome
                                    // or by onDestroy.
                                    timer.schedule(new ReceiptUploadTask(), 1000, 2000);
                                }
                            }, params);
                }
            }
        }

        /**
         * Handles the customer slip upload reply. It takes the file name after the last '/' of the
         * JSON "url", so "a/b/c.png" gives "c.png" and a url without '/' is kept whole.
         */
        private com.c.a.a.a.c signImgCallback = new com.c.a.a.a.c() {
            @Override
            public void a(Exception e) {

            }

            @Override
            public boolean b(String response) {
                // Once a sign-image upload has succeeded, later tick replies are accepted without
                // starting another chain.
                if (uploadCount > 0) {
                    return true;
                }
                boolean success = false;
                DialogManager.getInstance().showMainDialog(CertificateInfoActivity.this);

                try {
                    JSONObject json = new JSONObject(response);
                    String urlResponse = json.getString("url");

                    String imageName = urlResponse.substring(urlResponse.lastIndexOf('/') + 1);
                    Log.e(logTag, "signImg:" + imageName);
                    if (imageName != null) {
                        final String signImg = imageName;
                        // The merchant slip's name comes from the reply to its own upload.
                        com.c.a.a.a.e.a(AppConfig.pubDataImageUrl, merchantReceiptPath, CertificateInfoActivity.this, new com.c.a.a.a.c() {
                            @Override
                            public void a(Exception e) {

                            }

                            @Override
                            public boolean b(String merchantResponse) {
                                if (uploadCount > 0) {
                                    return true;
                                }
                                try {
                                    // Uses the same last-segment extraction on the merchant slip's
                                    // reply, then passes both names to uploadSignImages.
                                    String merchantUrl = new JSONObject(merchantResponse).getString("url");
                                    String merchantSignImg = merchantUrl.substring(merchantUrl.lastIndexOf('/') + 1);
                                    Log.e(logTag, "merchantSignImg:" + merchantSignImg);
                                    if (merchantSignImg != null) {
                                        uploadSignImages(signImg, merchantSignImg, receiptInfo.getTransId(), receiptInfo.getTradeNo());
                                    } else {
                                        com.c.a.a.a.e.a(AppConfig.pubDataImageUrl, merchantReceiptPath, CertificateInfoActivity.this, this);
                                    }
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A reply without a parseable "url" makes this callback report
                                // false.
                                return false;
                            }

                            @Override
                            public void b(StoreHolder b) {

                            }
                        });

                    } else {
                        com.c.a.a.a.e.a(AppConfig.pubDataImageUrl, receiptPath, CertificateInfoActivity.this, signImgCallback);
                    }
                    // Success is reported once the merchant upload has been started; its result
                    // arrives later in the nested callback.
                    success = true;
                    DialogManager.getInstance().dismissMainDialog();

                    // Stores the customer slip path in the session under "filePath".
                    SessionHolder.getInstance().getSession().set("filePath", receiptPath);

                } catch (Exception e) {
                    // JSON parse errors or a missing "url" leave success false and the dialog
                    // shown above still open.
                    e.printStackTrace();
                }

                return success;
            }

            @Override
            public void b(StoreHolder b) {

            }
        };


        /**
         * Stays null until a receipt reply arrives, which is why onDestroy checks it before
         * cancelling.
         */
        Timer timer;

    /**
     * Runs on the Timer's own thread; each run uploads the current receiptPath file again and
     * passes the reply to signImgCallback.
     */
    private class ReceiptUploadTask extends TimerTask{
        @Override
        public void run() {
            com.c.a.a.a.e.a(AppConfig.pubDataImageUrl, receiptPath, CertificateInfoActivity.this,
                    signImgCallback);
        }
    }

    /**
     * Both the header back button and the hardware back key route here.
     */
    private void goBack() {
        ActivityCollector.clearStack();
    }

    /**
     * Uses the decor view's window token, so it works whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Only the last character is checked: digits and letters are kept, and anything else is
        // removed. Pasting "12a!3" checks only '3', so '!' stays. At 18 characters the keyboard is
        // hidden.
        @Override
        public void afterTextChanged(Editable editable) {

            try {
                String input = editable.toString();
                // On an empty field, substring(-1, 0) throws and the catch ignores it, so clearing
                // the field is left alone.
                char ch = input.substring(input.length() - 1, input.length()).toCharArray()[0];
                if (ch >= '0' && ch <= '9') {
                    if (input.length() == 18) {
                        hideKeyboard();
                    }
                } else if (ch >= 'A' && ch <= 'Z') {
                    if (input.length() == 18) {
                        hideKeyboard();
                    }
                } else if (ch >= 'a' && ch <= 'z') {
                    if (input.length() == 18) {
                        hideKeyboard();
                    }
                } else {
                    // Deleting from the Editable triggers this watcher again, and that pass then
                    // checks the previous, already accepted character.
                    editable.delete(input.length() - 1, input.length());
                }
            } catch (Exception e) {
            }
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Same last-character filter as the ID field, allowing digits only and hiding the keyboard
        // at 11 characters.
        @Override
        public void afterTextChanged(Editable s) {
            /** 控制输入的字符只能为数字 */
            try {
                String input = s.toString();
                char ch = input.substring(input.length() - 1, input.length()).toCharArray()[0];
                if (ch >= '0' && ch <= '9') {
                    if (input.length() == 11) {
                        hideKeyboard();
                    }
                } else {
                    s.delete(input.length() - 1, input.length());
                }
            } catch (Exception e) {
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Digits only, and the keyboard is hidden once the code reaches 6 characters.
        @Override
        public void afterTextChanged(Editable s) {
            /** 控制输入的字符只能为数字 */
            try {
                String input = s.toString();
                char ch = input.substring(input.length() - 1, input.length()).toCharArray()[0];
                if (ch >= '0' && ch <= '9') {
                    if (input.length() == 6) {
                        hideKeyboard();
                    }
                } else {
                    s.delete(input.length() - 1, input.length());
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Wraps the intent's "putParams" map and returns null when that extra is absent.
     */
    public com.c.a.a.g buildParams() {
        com.c.a.a.g params = null;

        HashMap<String, String> params1 = (HashMap<String, String>) getIntent().getSerializableExtra("putParams");
        if (null != params1) {
            params = new com.c.a.a.g(params1);
        }

        return params;
    }

    /**
     * The boolean result of delete is ignored, so a missing file passes silently; only an
     * exception is logged.
     */
    public void deleteLocalFile(String filePath){

        try{
            File f = new File(filePath);
            f.delete();
        }catch(Exception ex){
            FileLogger.logWithTag(logTag, "delete file error");
            ex.printStackTrace();
        }

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The layout must be set before initViews looks up its views; the activity is then registered
     * with ActivityCollector.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_info);

        setTitle(this, "填写信息");

        initViews();

        ActivityCollector.addStackedActivity(this);
    }

    /**
     * Cancelling the timer stops slip uploads that would otherwise keep calling back into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, with repeat count 0, is consumed and sent to goBack; repeated key
        // events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
