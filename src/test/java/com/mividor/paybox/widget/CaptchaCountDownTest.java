/*
 * Drives CaptchaCountDown on a plain Robolectric activity with a bare Button, and advances the
 * paused main looper instead of waiting in real time. Each test starts a 60-second count with
 * one-second ticks, idles the looper, and then reads the button's text and whether it is
 * clickable.
 */
package com.mividor.paybox.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.torrenia.ddp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptchaCountDownTest {

    @Test
    public void countsDownThenOffersToSendAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        new CaptchaCountDown(60000L, 1000L, activity, button).start();
        // idle runs only the work that is already due, so the button is expected to read 59
        // followed by the resend string, and to be unclickable while the count runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59" + activity.getString(R.string.sencond_send_again), button.getText().toString());
        assertFalse(button.isClickable());

        // Sixty-one seconds on the looper clock is one more than the 60-second total, so the
        // finish callback has run by the time the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.mp_reget_chaptcha), button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void resetStopsTheTicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        CaptchaCountDown countDown = new CaptchaCountDown(60000L, 1000L, activity, button).start();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset is called after the first tick. The five later seconds would have produced ticks
        // if the count were still running, so the text staying at the get-captcha string shows
        // they were stopped.
        countDown.resetButton();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(activity.getString(R.string.mp_get_chaptcha), button.getText().toString());
    }
}
