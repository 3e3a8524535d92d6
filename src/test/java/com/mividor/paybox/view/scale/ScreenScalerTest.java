/*
 * Checks that ScreenScaler maps design sizes and margins onto the screen of a bare Activity, using
 * a 160 by 235 design size. Expected values are computed from the scaler's own horizontal and
 * vertical factors, so the test holds for whatever screen Robolectric reports.
 */
package com.mividor.paybox.view.scale;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenScalerTest {

    @Test
    public void designSizesAndOffsetsAreScaledToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenScaler scaler = new ScreenScaler(activity, 160, 235);
        double h = scaler.getHorizontalScale();
        double v = scaler.getVerticalScale();
        View banner = new TextView(activity);
        View title = new TextView(activity);
        // Arguments run: view, left offset, top offset, width, height, then a last value. The
        // banner, with WRAP_CONTENT last, ends up with LinearLayout params. The title, with
        // MATCH_PARENT last, ends up with RelativeLayout params.
        scaler.layoutViews(Arrays.asList(
                new LayoutItem(banner, 10, 20, 100, 50, LayoutItem.WRAP_CONTENT),
                new LayoutItem(title, 5, 8, LayoutItem.MATCH_PARENT, 30, LayoutItem.MATCH_PARENT)));

        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // Widths and left margins use the horizontal factor, heights and top margins the vertical
        // one. Each is truncated by the int cast, so a factor of 2.25 turns the 100 width into
        // 225.
        assertEquals((int) (100 * h), bannerParams.width);
        assertEquals((int) (50 * v), bannerParams.height);
        assertEquals((int) (10 * h), bannerParams.leftMargin);
        assertEquals((int) (20 * v), bannerParams.topMargin);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // A MATCH_PARENT width passes through unscaled, while the title's height and left margin
        // are still scaled.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, titleParams.width);
        assertEquals((int) (30 * v), titleParams.height);
        assertEquals((int) (5 * h), titleParams.leftMargin);
    }
}
