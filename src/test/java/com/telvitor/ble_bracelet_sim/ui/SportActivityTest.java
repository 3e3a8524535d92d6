/*
 * Checks the step feature against a simulated bracelet. The sync after sign-in must write the
 * clock and the wearer's profile to the bracelet and store its past day in the step database. The
 * sport screen, opened from the home tile, must then show the totals and fetch new steps on its
 * own sync. The second test expects the tile to refuse to open when the bracelet is powered off.
 */
package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.telvitor.ble_bracelet_sim.bean.ActivityData;
import com.telvitor.ble_bracelet_sim.database.StepDatabase;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Steps: the data sync after connecting, the sport screen and its own sync. */
@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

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
     * Reads a TextView's text by id; a missing view or another view type throws, failing the test.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sportShowsTheBraceletsStepsAndItsSyncFetchesNewOnes() {
        // Taken before the sync so it can be compared with the date the bracelet reports
        // afterwards.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        t.bracelet.putDay("2016-03-01", 6000, 500);
        t.bracelet.walk(3000, 1200);
        FragmentHome home = t.signInSynced();
        // the sync told the bracelet the time and the wearer's profile
        assertTrue(t.bracelet.clockSet());
        assertEquals(170, t.bracelet.height());
        assertEquals(65, t.bracelet.weight());
        assertEquals(8000, t.bracelet.targetSteps());
        // The stored day keeps the bracelet's two values, 6000 and 500; the database is closed
        // right after reading so a failed assertion leaves nothing open.
        StepDatabase steps = new StepDatabase(home);
        ActivityData before = steps.getStep("2016-03-01");
        steps.close();
        assertEquals(6000, before.getType());
        assertEquals(500, before.getLevel());

        home.findViewById(R.id.sport_layout).performClick();
        Intent intent = waitForStarted(home);
        // Robolectric only records started activities, so the screen is built here from the intent
        // the tile produced.
        SportActivity sport = Robolectric.buildActivity(SportActivity.class, intent).setup().get();
        assertEquals("4200", text(sport, R.id.sport_tv_all_steps));
        assertEquals("3000步", text(sport, R.id.sport_tv_walk_steps));
        assertEquals("1200步", text(sport, R.id.sport_tv_run_steps));
        assertEquals("8000", text(sport, R.id.sport_tv_target_steps));
        // 3000 walked plus 1200 run gives 4200, which is 52.5% of the 8000 target and is shown as
        // "52%".
        assertEquals("52%", text(sport, R.id.sport_tv_percent));

        t.bracelet.walk(800, 0);
        sport.findViewById(R.id.sport_tv_sync).performClick();
        // The sync finishes later, so the test waits for the new total: 800 more walked steps make
        // 5000, and walking becomes 3800.
        waitFor(() -> "5000".equals(text(sport, R.id.sport_tv_all_steps)));
        assertEquals("3800步", text(sport, R.id.sport_tv_walk_steps));
        assertEquals(today, t.bracelet.today());
    }

    @Test
    public void sportTileSaysWhenTheBraceletIsAway() {
        t.boundBefore();
        t.bracelet.powerOff();
        FragmentHome home = t.signIn();
        home.findViewById(R.id.sport_layout).performClick();
        // The toast reads "bracelet not connected", and no screen is started.
        assertEquals("手环未连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
