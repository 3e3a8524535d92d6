/*
 * Hosts the forgotten-login-password flow as two fragments, a code-entry step and a new-password
 * step, and shows the one at defaultSlot's index. It also holds a login-page marker and two
 * pending strings behind setters and getters.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.forgetloginpwd.EnterChaptchFragment;
import com.mividor.paybox.view.personal.forgetloginpwd.NewLoginPwdFragment;

public class ForgetLoginPwdAct extends BaseFragmentActivity {

    public static final String FORGET_PWD = "forget_pwd";
    public static final String DO_NOT_LOGIN = "do_not_login";

    /**
     * Both pending strings change only through their setters; this class never sets them itself.
     */
    private String pendingValue;

    private String pendingExtra;

    /**
     * Starts as DO_NOT_LOGIN, but onCreate overwrites it from the "login_page" extra, which is
     * null when the intent lacks that extra.
     */
    public String loginPage = DO_NOT_LOGIN;

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public void setPendingValue(String pendingValue) {
        this.pendingValue = pendingValue;
    }

    public String getLoginPage() {
        return loginPage;
    }

    public void setPendingExtra(String pendingExtra) {
        this.pendingExtra = pendingExtra;
    }

    public String getPendingValue() {
        return pendingValue;
    }

    public String getPendingExtra() {
        return pendingExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        setLoginPage(getIntent().getStringExtra("login_page"));
        // Slot 0 is the code-entry step and slot 1 the new-password step.
        fragments = new BaseFragment[]{new EnterChaptchFragment(),
                new NewLoginPwdFragment()};

        BaseFragment fragment = fragments[defaultSlot.getIndex()];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.modify_fragment, fragment);
        transaction.commit();
    }
}
