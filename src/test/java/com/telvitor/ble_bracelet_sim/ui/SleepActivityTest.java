/*
 * Tests the sleep screen against nights stored in the simulated bracelet, and the sleep-window
 * screen. Nights are put into the bracelet by date, either before sign-in or before a manual sync.
 * The totals checked on screen are the sum of the two minute counts passed to putSleep. The sleep
 * window is saved to SettingsStore and sent to the bracelet, and it is refused when the two times
 * are equal or no bracelet is bound.
 */
package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mividor.paybox.activity.FragmentHome;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Sleep: the sleep screen with the nights the bracelet recorded, and the sleep window. */
@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {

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
     * Reads a view's text as a plain String for comparison.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats today shifted by offset days as yyyy-MM-dd, the date key putSleep takes, so day(-1)
     * is yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void sleepShowsTheRecordedNightsAndItsSyncFetchesTheNewOne() {
        // Yesterday's 90 plus 330 minutes make 420, shown as 7 hours 0 minutes, split into 1h30
        // deep and 5h30 light.
        t.bracelet.putSleep(day(-1), 90, 330);
        // The synced sign-in pulls yesterday's night before the screen opens.
        FragmentHome home = t.signInSynced();

        home.findViewById(R.id.sleep_layout).performClick();
        Intent intent = waitForStarted(home);
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class, intent).setup().get();
        assertEquals("7", text(sleep, R.id.sleep_tv_yesterday_total_hours));
        assertEquals("0", text(sleep, R.id.sleep_tv_yesterday_total_minutes));
        assertEquals("1小时30分钟", text(sleep, R.id.sleep_tv_yesterday_deep_time));
        assertEquals("5小时30分钟", text(sleep, R.id.sleep_tv_yesterday_light_time));
        // No night is recorded for today yet, so today shows 0 hours and the unknown-quality text.
        assertEquals("0", text(sleep, R.id.sleep_tv_today_total_hours));
        assertEquals(sleep.getString(R.string.sleep_quality_unknow), text(sleep, R.id.sleep_tv_today_sleep_quality));

        // last night, recorded after the first sync
        t.bracelet.putSleep(day(0), 150, 300);
        // Today's 150 plus 300 minutes make 450, which the manual sync shows as 7 hours 30
        // minutes.
        sleep.findViewById(R.id.sleep_tv_sync).performClick();
        waitFor(() -> "7".equals(text(sleep, R.id.sleep_tv_today_total_hours))
                && "30".equals(text(sleep, R.id.sleep_tv_today_total_minutes)));
        assertEquals("2小时30分钟", text(sleep, R.id.sleep_tv_today_deep_time));
        assertEquals("5小时0分钟", text(sleep, R.id.sleep_tv_today_light_time));
        // The sync must have sent exactly this command string to the bracelet.
        assertTrue(t.bracelet.commands().contains("A6010156"));
    }

    @Test
    public void sleepTileNeedsABoundBracelet() {
        FragmentHome home = t.signIn();
        // Without a bound bracelet, the sleep tile only shows a toast and starts nothing.
        home.findViewById(R.id.sleep_layout).performClick();
        assertEquals("尚未绑定手环", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void sleepTimeIsSavedAndSentToTheBracelet() {
        t.signInSynced();
        SleepTimeActivity window = Robolectric.buildActivity(SleepTimeActivity.class).setup().get();
        TimePicker start = (TimePicker) window.findViewById(R.id.sleep_time_timepicker_start);
        TimePicker stop = (TimePicker) window.findViewById(R.id.sleep_time_timepicker_stop);
        // A window of 22:30 to 06:45 crosses midnight, and the save still succeeds.
        start.setCurrentHour(22);
        start.setCurrentMinute(30);
        stop.setCurrentHour(6);
        stop.setCurrentMinute(45);

        window.findViewById(R.id.sleep_time_btn_save).performClick();

        assertTrue(window.isFinishing());
        SettingsStore settings = new SettingsStore(window);
        // Only the start hour and stop minutes are spot-checked locally; the bracelet receives all
        // four fields in start-then-stop order.
        assertEquals(22, settings.getSleepStartHour());
        assertEquals(45, settings.getSleepStopMinutes());
        // The window reaches the bracelet after the click, so it is polled.
        waitFor(() -> t.bracelet.sleepWindow() != null);
        assertArrayEquals(new int[] { 22, 30, 6, 45 }, t.bracelet.sleepWindow());
    }

    @Test
    public void sleepTimeRejectsEqualTimesAndAMissingBracelet() {
        // A plain sign-in leaves no bracelet bound, so this screen can refuse the save for either
        // reason.
        t.signIn();
        SleepTimeActivity window = Robolectric.buildActivity(SleepTimeActivity.class).setup().get();
        TimePicker start = (TimePicker) window.findViewById(R.id.sleep_time_timepicker_start);
        TimePicker stop = (TimePicker) window.findViewById(R.id.sleep_time_timepicker_stop);
        start.setCurrentHour(7);
        start.setCurrentMinute(0);
        stop.setCurrentHour(7);
        stop.setCurrentMinute(0);
        window.findViewById(R.id.sleep_time_btn_save).performClick();
        // Equal start and stop times are refused first.
        assertEquals("入睡时间和起床时间不能相同", ShadowToast.getTextOfLatestToast());

        // With 07:00 to 08:00 the times differ, so the missing bracelet is what refuses the save.
        stop.setCurrentHour(8);
        window.findViewById(R.id.sleep_time_btn_save).performClick();
        assertEquals("尚未绑定手环", ShadowToast.getTextOfLatestToast());
        // Nothing was sent to the bracelet.
        assertNull(t.bracelet.sleepWindow());
    }
}
