/*
 * Shows the login-password change layout and registers itself with ActivityCollector as a stacked
 * activity.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class ModifyLoginPwdAct extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_login_pwd_layout);
        ActivityCollector.addStackedActivity(this);
    }
}
