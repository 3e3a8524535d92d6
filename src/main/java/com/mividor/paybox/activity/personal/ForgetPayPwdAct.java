/*
 * Hosts the forgotten-payment-password flow. It registers itself with ActivityCollector, then
 * shows the fragment at defaultSlot's index: the reset step at 0 or the new-password step at 1.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.forgetpaypwd.ForgetPayPwdFragment;
import com.mividor.paybox.view.personal.forgetpaypwd.NewPayPwdFragment;

public class ForgetPayPwdAct extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        // Registration comes before the fragment loads, so the collector holds this activity from
        // the first step on.
        ActivityCollector.addStackedActivity(this);

        fragments = new BaseFragment[]{new ForgetPayPwdFragment(), new NewPayPwdFragment()};

        BaseFragment fragment = fragments[defaultSlot.getIndex()];

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.modify_fragment, fragment);
        transaction.commit();

    }
}
