/*
 * The tests build widgets inside a bare activity or a ForgetPayPwdAct screen, feed them synthetic
 * MotionEvents or area data, and then read back text, compound drawables and wheel positions.
 * AppTestSupport's server holds the signed-in user the screen works with. Its waitFor polls a
 * condition for results that one looper idle does not finish. The private helpers serve the wheel
 * tests: shown reads the adapter item at a wheel's current index, and drag moves a finger upward
 * in ten slow steps.
 */
package com.mividor.paybox.widget;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.activity.withdrawal.CardTestSupport;
import com.torrenia.ddp.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The form widgets: a field in its error state cleared through its fork, the three-level area
 * picker the card screens fill from the area data, and a number wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {

    @Test
    public void forkOfAWrongFieldClearsIt() {
        // A signed-in user is put into the server store before the screen is built.
        CardTestSupport.signedInUser(server().store());
        ForgetPayPwdAct screen = Robolectric.buildActivity(ForgetPayPwdAct.class).setup().get();
        ((EditText) screen.findViewById(R.id.captcha)).setText("123456");
        ForkEditText idNumber = (ForkEditText) screen.findViewById(R.id.id_num);
        // the check character of this number is X
        idNumber.setText("110105194912310021");
        // With a captcha filled in, next runs the form's checks, and this id number is expected to
        // put the field into its error state. In that state the fork drawable sits at index 2 of
        // the compound drawables (left, top, right, bottom).
        screen.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("fork shown", idNumber.getCompoundDrawables()[2]);

        // The point lies 2 px inside the right padding edge, where the right drawable is drawn, so
        // the tap lands on the fork.
        float x = idNumber.getWidth() - idNumber.getPaddingRight() - 2;
        float y = idNumber.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and the up comes 50 ms later, which makes a short tap.
        idNumber.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idNumber.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals("", idNumber.getText().toString());
        assertNull("fork gone", idNumber.getCompoundDrawables()[2]);
        // After the tap the text is empty, the right drawable is gone and a left drawable (index
        // 0) is shown again.
        assertNotNull(idNumber.getCompoundDrawables()[0]);
    }

    @Test
    public void draggingTheProvinceWheelBringsItsCitiesAndDistricts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // filled as the card screens fill it: provinces, their cities, the cities' districts
        ArrayList<AreaItem> provinces = new ArrayList<AreaItem>(AreaDataLoader.getAreasByLevel(1));
        ArrayList<ArrayList<AreaItem>> cities = new ArrayList<ArrayList<AreaItem>>();
        ArrayList<ArrayList<ArrayList<AreaItem>>> districts = new ArrayList<ArrayList<ArrayList<AreaItem>>>();
        for (AreaItem province : provinces) {
            // Cities are fetched by each province's id and districts by each city's id. As a
            // result, cities.get(i) and districts.get(i).get(j) line up with province i and its
            // city j.
            ArrayList<AreaItem> provinceCities = new ArrayList<AreaItem>(AreaDataLoader.getChildAreas(province.getId()));
            cities.add(provinceCities);
            ArrayList<ArrayList<AreaItem>> cityDistricts = new ArrayList<ArrayList<AreaItem>>();
            for (AreaItem city : provinceCities) {
                cityDistricts.add(new ArrayList<AreaItem>(AreaDataLoader.getChildAreas(city.getId())));
            }
            districts.add(cityDistricts);
        }
        OptionsPickerView<AreaItem> picker = new OptionsPickerView<AreaItem>(activity);
        picker.setPickerItems(provinces, cities, districts, true);
        picker.setCyclicFlags(false, false, false);
        picker.setCurrentItems(0, 0, 0);
        final int[] chosen = new int[3];
        picker.setOnOptionsSelectListener((a, b, c) -> {
            chosen[0] = a;
            chosen[1] = b;
            chosen[2] = c;
        });
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        final WheelView districtWheel = (WheelView) activity.findViewById(R.id.options3);
        // With indices 0, 0, 0 the third wheel shows the first district of the first city of the
        // first province.
        assertEquals("东城区", shown(districtWheel));

        WheelView provinceWheel = (WheelView) activity.findViewById(R.id.options1);
        // Dragging 1.4 item heights upward is expected to settle the province wheel on index 1, as
        // the submit check below confirms.
        drag(provinceWheel, 1.4f * provinceWheel.itemHeight);
        // Cities and districts refill after the province wheel settles, not within this call, so
        // the test polls until the district wheel shows the new province's first district.
        waitFor(() -> "黄浦区".equals(shown(districtWheel)));
        assertEquals("上海市", shown(provinceWheel));
        assertEquals("上海市", shown((WheelView) activity.findViewById(R.id.options2)));

        // Submit hands the three current indices to the listener: province 1, its first city, and
        // that city's first district.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(1, chosen[0]);
        assertEquals(0, chosen[1]);
        assertEquals(0, chosen[2]);
        // The picker is not required to close at once after submit, so the test polls until it
        // does.
        waitFor(() -> !picker.isShowing());
    }

    @Test
    public void numberWheelFindsTheRowOfAValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView months = new WheelView(activity);
        // The adapter formats 1 to 12 with %02d, so "05" is the fifth value and sits at index 4 (5
        // minus the start value 1).
        NumberRangeAdapter adapter = new NumberRangeAdapter(1, 12, "%02d");
        months.setAdapter(adapter);
        months.setCurrentItem("05");
        assertEquals(4, months.getCurrentItem());
        assertEquals(4, adapter.indexOf("05"));
    }

    private static String shown(WheelView wheel) {
        // String.valueOf turns whatever the adapter returns into text, and gives "null" for a null
        // item.
        return String.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
    }

    /** A slow finger drag upwards by dy pixels, held longer than a tap (on the real and the looper clock). */
    private static void drag(View wheel, float dy) {
        // A one-element array lets the lambda below count its own calls.
        final int[] turns = new int[1];
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i comes at i × 400 ms and covers i/10 of dy. The whole drag therefore spans 4 s
            // and reaches y − dy only on the tenth step.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        // The counter makes the condition true only on its 21st call, which holds the finger down
        // for that many polls of waitFor.
        waitFor(() -> ++turns[0] > 20);
        // The up event comes at t + 5000, one second after the last move, at the final position.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
