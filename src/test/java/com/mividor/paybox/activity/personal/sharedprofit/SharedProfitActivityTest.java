/*
 * Robolectric tests of the shared-profit screens, with no server or sign-in. The first test
 * follows the entry activity's two taps into its rules and accumulated-benefit activities,
 * building each one from the intent the entry started. The second feeds SharedProfitAdapter a list
 * of date and profit maps inside a bare host activity and reads the row views it produces.
 */
package com.mividor.paybox.activity.personal.sharedprofit;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.visibleText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Shared profit: the entry screen, its rules page, the accumulated benefit page and the profit list rows. */
@RunWith(RobolectricTestRunner.class)
public class SharedProfitActivityTest {

    @Test
    public void theEntryOpensTheRulesAndTheAccumulatedBenefit() {
        SharedProfitActivity act = Robolectric.buildActivity(SharedProfitActivity.class).setup().get();
        assertTrue(visibleText(act).contains("分润"));

        act.findViewById(R.id.head_operate).performClick();
        Intent intro = shadowOf(act).getNextStartedActivity();
        assertEquals(SharedProfitIntroAct.class.getName(), intro.getComponent().getClassName());
        // Building the child from the captured intent starts it with the same extras the entry put
        // on it.
        SharedProfitIntroAct introAct = Robolectric.buildActivity(SharedProfitIntroAct.class, intro).setup().get();
        String rules = visibleText(introAct);
        assertTrue(rules, rules.contains("分润说明"));
        assertTrue(rules, rules.contains("分润按日结算"));
        introAct.findViewById(R.id.head_back).performClick();
        assertTrue(introAct.isFinishing());

        act.findViewById(R.id.accum_benefit_ly).performClick();
        Intent accum = shadowOf(act).getNextStartedActivity();
        assertEquals(AccumBenefitAct.class.getName(), accum.getComponent().getClassName());
        AccumBenefitAct accumAct = Robolectric.buildActivity(AccumBenefitAct.class, accum).setup().get();
        assertTrue(visibleText(accumAct).contains("累计收益"));
    }

    @Test
    public void theProfitListShowsDateAndAmountPerRow() {
        // A plain Activity hosts the ListView so the adapter inflates its rows against a real
        // context and theme.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Map<String, String>> profits = new ArrayList<Map<String, String>>();
        profits.add(profit("2024-05-01", "1.20"));
        profits.add(profit("2024-05-02", "0.85"));
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new SharedProfitAdapter(profits, host));
        // populateItems lays the list out so its child views exist; without it, getChildCount
        // would stay zero.
        shadowOf(list).populateItems();

        // Two maps in, two rows out: this list has no header or footer.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("2024-05-02", ((TextView) second.findViewById(R.id.profit_date)).getText().toString());
        assertEquals("0.85", ((TextView) second.findViewById(R.id.profit_accout)).getText().toString());
    }

    /**
     * Builds one row's data under the keys date and profit, the values the row's TextViews are
     * checked against.
     */
    private static Map<String, String> profit(String date, String amount) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("date", date);
        m.put("profit", amount);
        return m;
    }
}
