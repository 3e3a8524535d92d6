/*
 * Covers the five-step first set-up and the profile screens. It checks the values saved through
 * SettingsStore, the labels PersonalActivity shows, and the height and weight the bracelet
 * receives. The first set-up needs no sign-in and moves through its steps with a single next view,
 * idling the main looper after each click so the step switch has run before the next widget is
 * looked up. Profile screens are opened through open(), which clicks a row and builds the activity
 * from the Intent that click started. Wheel values change through drag, so each expected number is
 * the start value moved by the given count of items.
 */
package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** First set-up and the wearer's profile: sex, birth date, height and weight. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /**
     * A fresh fixture is made for each test and released by tearDown.
     */
    private BraceletTestSupport t;

    @Before
    public void setUp() {
        t = new BraceletTestSupport();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    /**
     * Reads a TextView's text as a plain String for comparison with literals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails at once if the click started a different activity, then builds the expected one from
     * that same Intent so its extras are kept.
     */
    private static <T extends Activity> T open(Activity from, int clickId, Class<T> expected) {
        from.findViewById(clickId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void firstSetUpWalksThroughTheFiveStepsAndOpensTheHome() {
        FirstSetActivity first = Robolectric.buildActivity(FirstSetActivity.class).setup().get();
        SettingsStore settings = new SettingsStore(first);
        TextView next = (TextView) first.findViewById(R.id.first_tv_next);
        // On the first step, first_tv_last starts disabled.
        assertFalse(first.findViewById(R.id.first_tv_last).isEnabled());

        ((RadioGroup) first.findViewById(R.id.first_sex_radiogroup)).check(R.id.first_sex_radio_female);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) first.findViewById(R.id.first_born_datepicker)).updateDate(1990, 4, 20);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the height wheel 5 items from 170 gives the 175 asserted below.
        drag((WheelView) first.findViewById(R.id.first_height_wheelview), 5);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the weight wheel back 3 items ends at 62, which implies a start of 65.
        drag((WheelView) first.findViewById(R.id.first_weight_wheelview), -3);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the last step the next view reads 完成, and its click finishes the set-up.
        assertEquals("完成", next.getText().toString());
        // Moving the goal wheel two items yields the 10000 asserted below.
        drag((WheelView) first.findViewById(R.id.first_target_wheelview), 2);
        next.performClick();

        // Choosing the female radio stores sex 2.
        assertEquals(2, settings.getSex());
        assertEquals(1990, settings.getBornYear());
        assertEquals(5, settings.getBornMonth());
        assertEquals(20, settings.getBornDay());
        assertEquals(175, settings.getHeight());
        assertEquals(62, settings.getWeight());
        assertEquals(10000, settings.getTargetSteps());
        assertEquals(FragmentHome.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The set-up hands off to FragmentHome and finishes itself.
        assertTrue(first.isFinishing());

        // done once: the next start goes straight on
        FirstSetActivity again = Robolectric.buildActivity(FirstSetActivity.class).setup().get();
        assertEquals(FragmentHome.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedFirstSetUpShowsOneStep() {
        ActivityController<FirstSetActivity> controller = Robolectric.buildActivity(FirstSetActivity.class).setup();
        controller.get().findViewById(R.id.first_tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity after one step checks what a configuration change leaves on
        // screen.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.first_container);
        int shown = 0;
        // Counts the visible step pages; after recreation exactly one may be visible.
        for (int i = 0; i < container.getChildCount(); i++) {
            shown += container.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        // first_tv_last is disabled after recreation, as it is on the first step.
        assertFalse(controller.get().findViewById(R.id.first_tv_last).isEnabled());
    }

    @Test
    public void profileScreensChangeWhatPersonalShowsAndTheNextSyncSends() {
        t.signInSynced();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // A synced user's profile starts as male and 170 cm.
        assertEquals("男", text(personal, R.id.personal_tv_sex_value));
        assertEquals("170厘米", text(personal, R.id.personal_tv_height_value));

        SexSetActivity sex = open(personal, R.id.personal_lay_sex, SexSetActivity.class);
        ((RadioGroup) sex.findViewById(R.id.sexset_radiogroup)).check(R.id.sexset_radio_female);
        sex.findViewById(R.id.sexset_btn_sure).performClick();
        HeightSetActivity height = open(personal, R.id.personal_lay_height, HeightSetActivity.class);
        // 170 plus 8 items gives the 178 cm checked below.
        drag((WheelView) height.findViewById(R.id.heightset_wheelview), 8);
        height.findViewById(R.id.heightset_btn_sure).performClick();
        WeightSetActivity weight = open(personal, R.id.personal_lay_weight, WeightSetActivity.class);
        // 65 minus 5 items gives the 60 kg checked below.
        drag((WheelView) weight.findViewById(R.id.weightset_wheelview), -5);
        weight.findViewById(R.id.weightset_btn_sure).performClick();
        BornSetActivity born = open(personal, R.id.personal_lay_borndate, BornSetActivity.class);
        ((DatePicker) born.findViewById(R.id.bornset_datepicker)).updateDate(1985, 10, 3);
        born.findViewById(R.id.bornset_btn_sure).performClick();

        // Both labels are polled until the changes from the sex and birth-date screens show.
        waitFor(() -> "女".equals(text(personal, R.id.personal_tv_sex_value))
                && "1985-11-03".equals(text(personal, R.id.personal_tv_borndate_value)));
        assertEquals("178厘米", text(personal, R.id.personal_tv_height_value));
        assertEquals("60公斤", text(personal, R.id.personal_tv_weight_value));

        // the bracelet gets the new height and weight with the next sync
        t.bracelet.powerOff();
        t.bracelet.powerOn();
        waitFor(() -> t.bracelet.height() == 178 && t.bracelet.weight() == 60);
    }

    @Test
    public void birthDateInTheFutureIsRefused() {
        BornSetActivity born = Robolectric.buildActivity(BornSetActivity.class).setup().get();
        // Tomorrow is computed from the clock at run time, so the check holds on any day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) born.findViewById(R.id.bornset_datepicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));

        born.findViewById(R.id.bornset_btn_sure).performClick();

        assertEquals("出生日期不能晚于今天", ShadowToast.getTextOfLatestToast());
        assertFalse(born.isFinishing());
        // The stored birth year stays at its default of 1992.
        assertEquals(1992, new SettingsStore(born).getBornYear());
    }
}
