/*
 * Runs the login screen: an account field that regroups digits with spaces as the user types, a
 * password field, and a login button that is clickable only when both fields hold text. Tapping
 * login runs the input checks. doLogin then passes the space-stripped account and trimmed
 * password, with tradeId c_login and AppConfig.loginUrl, to a_2.a. When the parsed reply's txn id
 * is "true", it saves the account, the remember flag and, if remembered, the password under
 * eeepay_login before opening FragmentHome. onStart reads those same preferences back to prefill
 * the form, so what doLogin saves is what the next visit shows.
 */
package com.mividor.paybox.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.a_2;
import com.e.a.f;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.xml.UserInfoParser2;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.util2.PermissionUtils;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.NormalEditText;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;
import java.util.List;

public class LoginAct extends BaseFragmentActivity implements View.OnClickListener, NormalEditText.EditTextListener {
    private TextView registerView;
    private TextView findPwdView;
    private Button loginButton;
    /**
     * Holds the txn type text of the last reply whose txn id was not "true"; it is shown as the
     * error toast.
     */
    private String errorMsg;
    public static final String SETTLEMENT_KEY = "settlement";
    public static final String DEVICE_MANAGER_KEY = "deviceManager";
    public static final String HOME_KEY = "home";
    public static final String LOGIN_KEY = "login";
    public static final String FILTER_KEY = "filter";
    /**
     * Filled from the LoginK intent extra by readIntentExtras; stays null when the intent carries
     * no extras.
     */
    private String loginKey;
    private NormalEditText accountInput;
    private NormalEditText pwdInput;
    private TextView tipText;
    /**
     * Loaded from the saved LoginActState flag in onStart, then used by doLogin's success path to
     * decide whether the password is saved or cleared.
     */
    private boolean rememberLogin = false;
    private SessionHolder userData;
    private List<BankCard> withdrawalList;
    private Intent homeIntent;
    private ImageView logoImage;
    private String pendingText;
    private String pendingValue;
    /**
     * Tag passed to FileLogger.logWithTag for every non-null login reply.
     */
    private static String logTag3 = "";

    @Override
    public void onEditTextChange(EditText editText) {
        if (!Validator.isEmpty(accountInput.getText().toString().replace(" ", "")) && !Validator.isEmpty(pwdInput.getText().toString().trim())) {
            loginButton.setBackgroundResource(AppUtils.getBackgroundResId(true));
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(AppUtils.getBackgroundResId(false));
            loginButton.setClickable(false);
        }
        // show cancel
        if (!Validator.isEmpty(((NormalEditText) editText).getText().toString().trim())) {
            NormalEditText n = (NormalEditText) editText;
            n.showClearIcon(R.drawable.fork);
        } else {
            NormalEditText n = (NormalEditText) editText;
            n.hideClearIcon();
        }
    }

    /**
     * Empty hook, called from onResume each time the screen returns.
     */
    public void refreshState() {
    }

    @Override
    public void onEditFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (!Validator.isEmpty(((NormalEditText) v).getText().toString())) {
                ((NormalEditText) v).showClearIcon(R.drawable.fork);
            } else {
                ((NormalEditText) v).hideClearIcon();
            }
        } else {
            ((NormalEditText) v).hideClearIcon();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_bt:
                // The raw, untrimmed text is compared here, unlike the trimmed value that doLogin
                // sends.
                String password = pwdInput.getText().toString();
                // A password equal to one of these three fixed strings is written to the
                // paybox_file_name preferences. This happens before checkInput runs, so it takes
                // place even when validation later fails.
                if ("7777777777".equals(password) || "8888888888".equals(password) || "9999999999".equals(password)) {
                    PrefsHelper.getInstance().putString("paybox_file_name", this, "", password);
                }
                // Login goes ahead only after checkInput passes and a network is available. On a
                // 2G connection a toast is shown first, but doLogin still runs.
                if (checkInput()) {
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        if (NetworkUtil.is2GNetwork(this)) {
                            ToastUtils.showToast(this,
                                    "\u4f60\u5f53\u524d\u4f7f\u7528\u7684\u662f2G\u7f51\u7edc\uff0c\u5efa\u8bae\u6253\u5f00Wifi\u8fde\u63a5");
                            doLogin();
                        } else {
                            doLogin();
                        }
                    } else {
                        // Without a network only a toast is shown and no login is attempted.
                        ToastUtils.showToast(this,
                                "");
                    }
                }
                break;
            case R.id.register:
                startActivity(new Intent(this, UserRegisterTotalActivity.class));
                break;
            case R.id.find_pwd:
                startActivity(new Intent(this, ResetLoginPwdActivity.class));
                break;
        }
    }

    private void doLogin() {
        // The main dialog stays up until one of the callback methods below dismisses it.
        DialogManager.getInstance().showMainDialog(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_login");
        // The spaces added by the account field's grouping watcher are stripped here, so "138 1234
        // 5678" goes out as 13812345678.
        params.put("user_name", accountInput.getText().toString().replace(" ", ""));
        params.put("login_pwd", pwdInput.getText().toString().trim());
        g requestParam = new g(params);
        // a_2.a receives the activity, AppConfig.loginUrl, the wrapped parameters and an anonymous
        // c whose overridden methods handle each outcome.
        a_2.a(LoginAct.this, AppConfig.loginUrl, requestParam, new c() {
            @Override
            public void a(String s) {
                // A null reply is ignored entirely: nothing is parsed, logged or dismissed in that
                // case.
                if (s != null) {
                    PaymentDetail result = UserInfoParser2.getInstance().parse(s);
                    // Success is decided only by the parsed txn id equalling the string "true";
                    // any other value takes the error branch.
                    if (result.getTxnId().equals("true")) {
                        String loginActName = accountInput.getText().toString().replace(" ", "");
                        // The account is saved without spaces. When onStart puts it back into the
                        // field, the watcher regroups it.
                        PrefsHelper.getInstance().putString("eeepay_login", LoginAct.this, "LoginAct", loginActName);
                        // With remember off, an empty string overwrites any earlier saved
                        // password.
                        PrefsHelper.getInstance().putString("eeepay_login", LoginAct.this, "LoginPwd",
                                rememberLogin ? pwdInput.getText().toString() : "");
                        // Both branches store the same value as rememberLogin, so the saved flag
                        // always matches the current setting.
                        if (rememberLogin) {
                            PrefsHelper.getInstance().putBoolean("eeepay_login", LoginAct.this, "LoginActState", rememberLogin);
                        } else {
                            PrefsHelper.getInstance().putBoolean("eeepay_login", LoginAct.this, "LoginActState", false);
                        }
                        AppStatus.getInstance().setBusy(true);
                        Intent i = new Intent(LoginAct.this, FragmentHome.class);
                        startActivity(i);
                        DialogManager.getInstance().dismissMainDialog();
                        f.a((Object) "");
                        com.h.b.c_2.c(accountInput.getText().toString().replace(" ", ""));
                        f.a((Object) (""
                                + (PaymentDetail) SessionHolder.getInstance().getSession().get(LOGIN_KEY)));
                    } else {
                        DialogManager.getInstance().dismissMainDialog();
                        errorMsg = result.getTxnType();
                        ToastUtils.showToast(LoginAct.this, errorMsg);
                    }
                    // This line is reached for both success and failure replies and logs the raw
                    // response under logTag3.
                    FileLogger.logWithTag(logTag3, "" + s);
                }
            }

            @Override
            public void a() {
            }

            @Override
            public void a(Throwable error, String content) {
                // The error path also dismisses the dialog first, then hands error and content on
                // to a(...) together with this activity.
                DialogManager.getInstance().dismissMainDialog();
                a(LoginAct.this, error, content);
            }

            @Override
            public void b() {
                super.b();
                DialogManager.getInstance().dismissMainDialog();
                a_2.a(LoginAct.this, true);
            }
        });
    }

    /**
     * Runs after initViews in onCreate. With no extras, loginKey keeps its previous value, which
     * is null on a fresh instance.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            loginKey = getIntent().getExtras().getString("LoginK");
        }
    }

    private void initViews() {
        userData = SessionHolder.getInstance();
        loginButton = (Button) findViewById(R.id.login_bt);
        // The button starts gray and unclickable; the text listeners switch it on once both fields
        // hold text.
        loginButton.setBackgroundResource(R.drawable.shape_gray_bg);
        loginButton.setClickable(false);
        registerView = (TextView) findViewById(R.id.register);
        registerView.setOnClickListener(this);
        findPwdView = (TextView) findViewById(R.id.find_pwd);
        findPwdView.setOnClickListener(this);
        accountInput = (NormalEditText) findViewById(R.id.login_account);
        accountInput.addTextChangedListener(new TextWatcher() {
            // Watcher state. run marks that the next afterTextChanged should regroup. buffer holds
            // a copy of the new text. pre counts the spaces present before the edit. location is
            // the cursor position to restore.
            int length = 0;
            boolean run = false;
            int location = 0;
            private StringBuffer buffer = new StringBuffer();
            int pre = 0;

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the button state for account edits, mirroring what onEditTextChange
                // does for password edits; it also toggles the password field's clear icon.
                if (!Validator.isEmpty(accountInput.getText().toString().replace(" ", ""))
                        && !Validator.isEmpty(pwdInput.getText().toString()
                                .trim())) {
                    loginButton.setBackgroundResource(AppUtils
                            .getBackgroundResId(true));
                    loginButton.setClickable(true);
                } else {
                    loginButton.setBackgroundResource(AppUtils
                            .getBackgroundResId(false));
                    loginButton.setClickable(false);
                }
                if (!Validator.isEmpty(pwdInput.getText().toString().trim())) {
                    pwdInput.showClearIcon(R.drawable.fork);
                } else {
                    pwdInput.hideClearIcon();
                }
                // setText below re-enters this watcher. The nested onTextChanged finds run already
                // true and flips it to false, so the nested afterTextChanged skips this block and
                // re-entry stops after one level.
                if (run) {
                    location = accountInput.getSelectionEnd();
                    // 去掉空格后按 3-4-4 分组重新插入空格
                    int index = 0;
                    // Deleting without advancing index means consecutive spaces are not skipped.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                            continue;
                        }
                        index++;
                    }
                    // 判断新增位数
                    int cc = 0;
                    // The loop bound re-reads the length, which grows with each insert. For
                    // 13812345678 a space goes in at index 3, giving 138 12345678. Another goes in
                    // at i=8, since (8-4)%5 == 4, giving 138 1234 5678 with cc=2. A twelfth digit
                    // would add one more at index 13, so every group after the first stays four
                    // long.
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i < 4) {
                            if (i == 3) {
                                buffer.insert(i, ' ');
                                cc++;
                            }
                        } else if ((i - 4) % 5 == 4) {
                            buffer.insert(i, ' ');
                            cc++;
                        }
                    }
                    // cc - pre is the number of spaces this pass added, and the cursor moves right
                    // by that many so it stays after the typed digit. When spaces were removed (cc
                    // < pre), the cursor is left where it was.
                    if (cc > pre) {
                        location += (cc - pre);
                    }
                    String string = buffer.toString();
                    // The clamp keeps setSelection within the bounds of the regrouped text.
                    if (location > string.length()) {
                        location = string.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    accountInput.setText(string);
                    Selection.setSelection(accountInput.getText(), location);
                    run = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Empties buffer before the coming edit. pre then counts the spaces already
                // present, for example 2 for 138 1234 5678.
                if (buffer.length() > 0)
                    buffer.delete(0, buffer.length());
                pre = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        pre++;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text of three characters or fewer is never regrouped, because the first space
                // belongs at index 3. For longer text run is toggled rather than set, which is
                // what ends the re-entrant call described in afterTextChanged.
                length = s.length();
                buffer.append(s.toString());
                if (length > 3) {
                    if (!run) {
                        run = true;
                    } else {
                        run = false;
                    }
                } else {
                    run = false;
                }
            }
        });
        // Applies the same focus rule as onEditFocusChange, set directly because the account field
        // does not use the EditTextListener.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!Validator.isEmpty(((NormalEditText) v).getText().toString())) {
                        ((NormalEditText) v).showClearIcon(R.drawable.fork);
                    } else {
                        ((NormalEditText) v).hideClearIcon();
                    }
                } else {
                    ((NormalEditText) v).hideClearIcon();
                }
            }
        });
        pwdInput = (NormalEditText) findViewById(R.id.login_pwd);
        pwdInput.setEditTextListener(this);
        // Long press is disabled on the password field.
        pwdInput.setLongClickable(false);
        loginButton.setOnClickListener(this);
        // Public data is loaded through AppStatus when either the session's pubPhonePriceListInfo
        // entry or the bank list from SessionAccessor is missing.
        List list = (List) userData.getSession().get("pubPhonePriceListInfo");
        List<AppSession> bList = SessionAccessor.getBankList();
        if (list == null || bList == null) {
            AppStatus.getInstance().loadPubData(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("", "Login---------------------------------------onCreate");
        setContentView(R.layout.login_act);
        initViews();
        readIntentExtras();
        ActivityCollector.addStackedActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the session still holds a non-null info entry that is not the "" literal when the
        // activity is destroyed, finish is called as well.
        if (SessionHolder.getInstance().getSession().get("info") != null
                && SessionHolder.getInstance().getSession().get("info") != "") {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks run in order and stop at the first failure. The space-stripped account must pass
     * either the mobile or the email check. The trimmed password must pass the format check. The
     * storage permission request must report success. Only the account failure shows a toast here;
     * the other two return false without a toast of their own.
     */
    private Boolean checkInput() {
        if (!Validator.isMobileValid(LoginAct.this,
                accountInput.getText().toString().replace(" ", ""))
                && !Validator.isEmailValid(LoginAct.this,
                        accountInput.getText().toString().replace(" ", ""))) {
            ToastUtils.showToastFromResource(this, R.string.please_input_correct_username);
            return false;
        } else if (!Validator.isPasswordFormatValid(LoginAct.this,
                pwdInput.getText().toString().trim(), true)) {
            return false;
        } else if (!PermissionUtils.requestStoragePermission(LoginAct.this, null)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 从本地读取保存的账号，记住登录时同时读取密码
     */
    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so the fields are overwritten with the saved values each time
        // the screen becomes visible, replacing anything typed before leaving.
        String name = PrefsHelper.getInstance().getString2("eeepay_login", this, "LoginAct");
        String pwd = PrefsHelper.getInstance().getString2("eeepay_login", this, "LoginPwd");
        Boolean currentMothedToLogin = PrefsHelper.getInstance().getBoolean2("eeepay_login", this, "LoginActState");
        rememberLogin = currentMothedToLogin;
        if (currentMothedToLogin) {
            pwdInput.setText(pwd);
        } else {
            pwdInput.setText("");
        }
        // Setting the account text fires its watcher, which regroups a saved 13812345678 into 138
        // 1234 5678.
        accountInput.setText(name);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
