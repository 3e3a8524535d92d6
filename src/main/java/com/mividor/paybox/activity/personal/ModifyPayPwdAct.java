/*
 * Hosts the payment-password change as three fragments: the code check at index 0, the new
 * password at 1 and the set-password step at 2. It registers with ActivityCollector before the
 * layout is set, then shows the fragment at defaultSlot's index.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.ModifyPayChaptchFragment;
import com.mividor.paybox.view.personal.ModifyPayPwdFragment;
import com.mividor.paybox.view.personal.quickpay.SetPayPwdFragment;

public class ModifyPayPwdAct extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addStackedActivity(ModifyPayPwdAct.this);
        setContentView(R.layout.modify_layout);
        fragments = new BaseFragment[]{new ModifyPayChaptchFragment(), new ModifyPayPwdFragment(),
                new SetPayPwdFragment()};

        // The chosen step replaces whatever is in the modify_fragment container.
        BaseFragment fragment = fragments[defaultSlot.getIndex()];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.modify_fragment, fragment);
        transaction.commit();
    }

}
