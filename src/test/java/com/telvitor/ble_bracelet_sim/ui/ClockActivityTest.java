/*
 * Drives the alarm list and the alarm editor under Robolectric against a simulated bracelet, and
 * checks both the stored alarm rows and the alarm slots the bracelet ends up holding. Each test
 * starts from a fresh BraceletTestSupport and calls signInSynced, so a bound bracelet is present,
 * and tearDown releases the fixture after the test. The editor is built from the Intent the list
 * actually started, so the clock_id it carries links the list row to the database row.
 * Bracelet-side results are polled with waitFor, while screen and database results are asserted
 * right after the click.
 */
package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvitor.ble_bracelet_sim.database.ClockDao;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Bracelet;

/** Alarms: the alarm list, editing one, its switch, and the bracelet's alarm dialog. */
@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    /**
     * Shared fixture that exposes the simulated bracelet, the store and the app; a new one is made
     * before each test.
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

    @Test
    public void editedAlarmIsListedAndSentToTheBracelet() {
        t.signInSynced();
        // The controller is kept so the list can be paused and resumed after the editor saves.
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity clocks = controller.get();
        assertEquals(View.GONE, clocks.findViewById(R.id.clock_tv_disconnect).getVisibility());

        clocks.findViewById(R.id.clock_lay_one).performClick();
        Intent intent = waitForStarted(clocks);
        // The first row's click must carry clock_id 1, and the editor below is built from this
        // same Intent.
        assertEquals(1, intent.getIntExtra("clock_id", 0));
        ClockSetActivity set = Robolectric.buildActivity(ClockSetActivity.class, intent).setup().get();
        // Monday to Friday are checked, which the list later labels 工作日 and the bracelet receives
        // as 0x3E.
        for (int id : new int[] { R.id.clock_set_checkbox_monday, R.id.clock_set_checkbox_tuesday,
                R.id.clock_set_checkbox_wednesday, R.id.clock_set_checkbox_thursday, R.id.clock_set_checkbox_friday }) {
            ((CheckBox) set.findViewById(id)).setChecked(true);
        }
        TimePicker picker = (TimePicker) set.findViewById(R.id.clock_set_timepicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        set.findViewById(R.id.clock_set_tv_save).performClick();
        assertTrue(set.isFinishing());

        // The assertions below rely on this pause and resume to see the saved alarm in row one.
        controller.pause().resume();
        assertEquals("07:05", ((TextView) clocks.findViewById(R.id.clock_tv_time1)).getText().toString());
        assertEquals(" 工作日", ((TextView) clocks.findViewById(R.id.clock_tv_tag1)).getText().toString());
        assertTrue(((Switch) clocks.findViewById(R.id.clock_switch_one)).isChecked());
        waitFor(() -> !t.bracelet.alarms().isEmpty() && t.bracelet.alarms().get(0).on);
        Bracelet.Alarm alarm = t.bracelet.alarms().get(0);
        assertEquals(7, alarm.hour);
        assertEquals(5, alarm.minute);
        // 0x3E is binary 0111110, which has five set bits for the five checked weekdays and the
        // lowest bit clear.
        assertEquals(0x3E, alarm.days);
        // The bracelet still reports four alarm slots, so the edit replaced slot zero instead of
        // adding a slot.
        assertEquals(4, t.bracelet.alarms().size());
    }

    @Test
    public void switchTurnsAnAlarmOnInTheBracelet() {
        t.signInSynced();
        ClockActivity clocks = Robolectric.buildActivity(ClockActivity.class).setup().get();
        ((Switch) clocks.findViewById(R.id.clock_switch_two)).setChecked(true);

        ClockDao dao = new ClockDao(clocks);
        // Switching row two on writes status 1 for clock 2 before any bracelet traffic is checked.
        assertEquals(1, dao.getClock(2).getStatus());
        dao.close();
        waitFor(() -> t.bracelet.alarms().size() == 4 && t.bracelet.alarms().get(1).on);
        // an alarm never set before rings at 6:30 every day
        assertEquals(6, t.bracelet.alarms().get(1).hour);
        assertEquals(30, t.bracelet.alarms().get(1).minute);
        assertEquals(0x7F, t.bracelet.alarms().get(1).days);
        // Only the switched alarm is on; slot zero is not touched in this test and stays off.
        assertFalse(t.bracelet.alarms().get(0).on);
    }

    @Test
    public void alarmWithoutADayIsNotSaved() {
        t.signInSynced();
        // Clock 3 has no stored row yet, and with no day checked the save must be refused and
        // nothing written.
        Intent intent = new Intent().putExtra("clock_id", 3).putExtra("clock_switch", 2);
        // setClassName gives the hand-built Intent the component that a real editor launch would
        // carry.
        intent.setClassName(t.app, ClockSetActivity.class.getName());
        ClockSetActivity set = Robolectric.buildActivity(ClockSetActivity.class, intent).setup().get();

        set.findViewById(R.id.clock_set_tv_save).performClick();

        assertEquals("请选择重复周期", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        ClockDao dao = new ClockDao(set);
        // getClock returns null here, which shows the refused save wrote no row for clock 3.
        assertNull(dao.getClock(3));
        dao.close();
    }

    @Test
    public void lowBatteryRaisesTheAlarmDialog() {
        // The battery level is set before sign-in, so the low reading is already present at the
        // first sync.
        t.bracelet.setBattery(15, false, false);
        t.signInSynced();

        Dialog dialog = null;
        // Every dialog shown so far is scanned, and only an AlarmDialog with the low-battery
        // message is kept; if several match, the last one wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) shown.findViewById(R.id.alarm_tv_message);
            if (shown instanceof AlarmDialog && "手环电量过低，请及时充电".equals(message.getText().toString())) {
                dialog = shown;
            }
        }
        assertTrue(dialog.isShowing());
        View stop = dialog.findViewById(R.id.alarm_btn_stop_alarm);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // The stop button must be visible, and clicking it must dismiss the dialog.
        stop.performClick();
        assertFalse(dialog.isShowing());
    }
}
