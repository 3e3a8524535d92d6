/*
 * Hosts the phone-number change flow as fragments. onCreate builds the step array and puts the
 * step at defaultSlot's index into the modify_fragment container.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.view.personal.ApplyCompleteFragment;
import com.mividor.paybox.view.personal.modifyphonenum.BindPhoneFragment;
import com.mividor.paybox.view.personal.modifyphonenum.ModifyPhoneFragment;

public class BindPhoneNumAct extends BaseFragmentActivity {

    // 用户信息
    private PaymentDetail userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        // Reads the session's "login" entry, which must be a PaymentDetail or the cast fails.
        userInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        // Array order is slot order: index 0 is the modify step, 1 the bind step and 2 the
        // completion step.
        fragments = new BaseFragment[]{new ModifyPhoneFragment(), new BindPhoneFragment(),
                new ApplyCompleteFragment()};

        BaseFragment fragment = fragments[defaultSlot.getIndex()];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.modify_fragment, fragment);
        transaction.commit();
    }

}
