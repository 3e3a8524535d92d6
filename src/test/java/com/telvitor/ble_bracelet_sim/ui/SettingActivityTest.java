/*
 * Checks the settings menu and its sub-screens, mostly against a synced, connected bracelet. It
 * covers navigation to each bracelet setting, find and anti-lost, the call reminder switch, and
 * the step and sedentary goals. follow() first clears the queued started activities, then clicks
 * and builds the expected activity from the Intent that click started, so earlier navigation
 * cannot be mistaken for the current one. Locally saved values are read back through a fresh
 * SettingsStore, while values sent to the bracelet are polled with waitFor.
 */
package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import org.robolectric.shadows.ShadowToast;

/** Settings: the settings menu, the bracelet settings, find and anti-lost, reminders and goals. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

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
     * Clearing first matters because the same source activity is clicked several times in a row,
     * as BraceletSettActivity is below.
     */
    private static <T extends Activity> T follow(Activity from, int clickId, Class<T> expected) {
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(clickId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void settingsShowTheConnectionAndLeadToTheBraceletSettings() {
        FragmentHome home = t.signInSynced();
        home.findViewById(R.id.connect_state).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, waitForStarted(home)).setup().get();
        SettingActivity settings = follow(scan, R.id.setting_image, SettingActivity.class);
        // Reached through the scan screen, the settings show a connected bracelet on firmware 1.2.
        assertEquals("已连接", text(settings, R.id.setting_tv_connect_status));
        assertEquals("1.2", text(settings, R.id.setting_tv_bracelet_version_value));

        // Each follow from bracelet builds its target, while the bracelet settings remain the
        // source for the next click.
        BraceletSettActivity bracelet = follow(settings, R.id.setting_lay_lost_shouhuan, BraceletSettActivity.class);
        follow(bracelet, R.id.setting_lay_clock, ClockActivity.class);
        follow(bracelet, R.id.setting_lay_sleep_time, SleepTimeActivity.class);
        follow(bracelet, R.id.personal_lay_info, InFoSettActivity.class);
        follow(bracelet, R.id.person_lay_motion, TargetActivity.class);
        follow(bracelet, R.id.person_lay_call_reminder, CallActivity.class);
        follow(bracelet, R.id.personal_lay_sedentary_reminder, SedentaryActivity.class);
        follow(settings, R.id.setting_lay_personal, PersonalActivity.class);
        follow(settings, R.id.setting_lay_lost_find, FindActivity.class);

        // Switching the bracelet off must change the status to 未连接 before the guarded click.
        t.bracelet.powerOff();
        waitFor(() -> "未连接".equals(text(settings, R.id.setting_tv_connect_status)));
        shadowOf(settings).clearNextStartedActivities();
        // Sleep time needs a connection, so this click only shows a toast and starts nothing.
        settings.findViewById(R.id.setting_lay_sleep_time).performClick();
        assertEquals("请先连接手环", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void settingsOfANewUserSayUnbound() {
        t.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("未绑定", text(settings, R.id.setting_tv_connect_status));
        // Without a binding, the firmware version row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_lay_bracelet_version).getVisibility());
    }

    @Test
    public void findMakesTheBraceletAlertUntilItsButtonIsPressed() {
        t.signInSynced();
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        assertEquals(View.GONE, find.findViewById(R.id.find_tv_disconnect).getVisibility());
        ToggleButton toggle = (ToggleButton) find.findViewById(R.id.find_tbtn_find);

        // The toggle shows find_tv_bracelet and makes the bracelet alert.
        toggle.performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.find_tv_bracelet).getVisibility());
        waitFor(t.bracelet::alerting);

        // Pressing the bracelet's own button ends the alert and unchecks the toggle in the app.
        t.bracelet.pressButton();
        waitFor(() -> !toggle.isChecked());
        assertFalse(t.bracelet.alerting());
    }

    @Test
    public void antiLostSwitchSendsTheDistanceAndTurnsTheAlertOn() {
        t.signInSynced();
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();

        ((Switch) find.findViewById(R.id.find_switch_on_off)).setChecked(true);

        // Turning the switch on stores the flag and enables the range seek bar; the range then
        // goes out as 119 / 10, which integer division truncates to 11.
        assertTrue(new SettingsStore(find).getAntiLostEnable());
        assertTrue(find.findViewById(R.id.find_seekbar_range).isEnabled());
        // the stored range 119 goes out in tens
        waitFor(() -> t.bracelet.option(0x04) == 11 && t.bracelet.alerting());
    }

    @Test
    public void callReminderSwitchDecidesWhetherMessagesReachTheBracelet() {
        t.signInSynced();
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        Switch onOff = (Switch) call.findViewById(R.id.call_switch_on_off);
        // The call reminder starts on for a synced user.
        assertTrue(onOff.isChecked());

        onOff.setChecked(false);
        // Broadcasts an incoming-message action, and idling the main looper lets any receiver run
        // before the bracelet is checked.
        call.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SettingsStore(call).getSmsEnable());
        // Option 0x03 stays at -1 while the switch is off, so no message notice reached the
        // bracelet.
        assertEquals(-1, t.bracelet.option(0x03));

        onOff.setChecked(true);
        call.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Once the switch is back on, the same broadcast makes the bracelet record option 0x03 as
        // 1.
        waitFor(() -> t.bracelet.option(0x03) == 1);
    }

    @Test
    public void stepGoalAndSedentaryTimeAreChosenOnTheirWheels() {
        t.signInSynced();
        TargetActivity target = Robolectric.buildActivity(TargetActivity.class).setup().get();
        ((Switch) target.findViewById(R.id.target_switch_one)).setChecked(true);
        WheelView steps = (WheelView) target.findViewById(R.id.target_wheelview);
        // The step wheel opens at item 6, and two items on gives the 10000 stored below.
        assertEquals(6, steps.getCurrentItem());
        drag(steps, 2);
        target.findViewById(R.id.target_btn_sure).performClick();
        SettingsStore settings = new SettingsStore(target);
        assertEquals(10000, settings.getTargetSteps());
        // The switch turned on above is saved together with the goal.
        assertTrue(settings.getTargetEnable());

        SedentaryActivity sedentary = Robolectric.buildActivity(SedentaryActivity.class).setup().get();
        WheelView times = (WheelView) sedentary.findViewById(R.id.target_wheelview);
        // Moving the sedentary wheel three items stores 2.5.
        drag(times, 3);
        sedentary.findViewById(R.id.target_btn_sure).performClick();
        // The value is read through the SettingsStore created for the target screen.
        assertEquals(2.5f, settings.getTargetTimes(), 0.001f);
        assertTrue(sedentary.isFinishing());
    }

    @Test
    public void newStepGoalIsSentToTheBracelet() {
        t.signInSynced();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // A synced profile starts at 8000 steps, and four wheel items reach 12000, so each item is
        // 1000 steps.
        assertEquals("8000步", text(personal, R.id.personal_tv_target_steps_value));
        TargetSetActivity set = follow(personal, R.id.personal_lay_target, TargetSetActivity.class);

        drag((WheelView) set.findViewById(R.id.targetset_wheelview), 4);
        set.findViewById(R.id.targetset_btn_sure).performClick();

        // The goal reaches the bracelet, and its height stays 170 because this write does not
        // change it.
        waitFor(() -> t.bracelet.targetSteps() == 12000);
        assertEquals(170, t.bracelet.height());
        // The profile label follows once the new goal is saved.
        waitFor(() -> "12000步".equals(text(personal, R.id.personal_tv_target_steps_value)));
    }
}
