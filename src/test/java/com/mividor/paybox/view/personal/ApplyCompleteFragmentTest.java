/*
 * Starts BindPhoneNumAct with no session and jumps straight to its THREEFRAGMENT slot. It checks
 * that the complete step shows its title with the back arrow hidden and that its button finishes
 * the activity. The looper is idled after replaceFragment so the transaction has committed and the
 * fragment's view exists before it is looked up in the modify_fragment container.
 */
package com.mividor.paybox.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ApplyCompleteFragment: the last step of BindPhoneNumAct. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCompleteFragmentTest {

    @Test
    public void theCompleteStepClosesItsScreen() {
        PersonalTestSupport.clearAppSession();
        BindPhoneNumAct act = Robolectric.buildActivity(BindPhoneNumAct.class).setup().get();
        act.replaceFragment(BaseFragmentActivity.FragmentSlot.THREEFRAGMENT);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = act.getSupportFragmentManager().findFragmentById(R.id.modify_fragment);
        assertTrue(shown instanceof ApplyCompleteFragment);
        View root = shown.getView();
        assertEquals("申请成功", ((TextView) root.findViewById(R.id.head_title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.head_back).getVisibility());

        root.findViewById(R.id.apply_complete).performClick();
        assertTrue(act.isFinishing());
    }
}
