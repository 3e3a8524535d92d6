/*
 * Tests the input rules in Validator, the trade-type names in PayTypeConverter, and LoadingAct's
 * location-permission prompt. Validator's checks take an Activity, which the amount test shows is
 * used to toast a hint. The last test starts LoadingAct with no location permission granted and
 * expects a dialog that leads, once accepted, to the app's system settings page.
 */
package com.mividor.paybox.util2;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mividor.paybox.activity.LoadingAct;
import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The input rules the screens check before they send anything, and the trade type names. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idNumberNeedsItsCheckCharacter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An 18-character number passes with its check character X; the same digits ending in 1
        // are refused.
        assertTrue(Validator.isIdNumberValid(activity, "11010519491231002X"));
        assertFalse(Validator.isIdNumberValid(activity, "110105194912310021"));
    }

    @Test
    public void mobileNumberTakesOnlyDigitsAfterAKnownPrefix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Validator.isMobileValid(activity, "13800138000"));
        // A '|' among the digits is refused by both checks.
        assertFalse(Validator.isMobileValid(activity, "1|800138000"));
        assertFalse(Validator.isMobileNumber("1|800138000"));
    }

    @Test
    public void amountWithAnEmptyFractionIsRefusedWithAHint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "12." has a point but no fraction digits, so it is refused and the correct_money hint is
        // toasted.
        assertFalse(Validator.isAmountValid(activity, "12."));
        assertEquals(activity.getString(R.string.correct_money), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTradeTypeNameGivesBackItsCode() {
        PayTypeConverter types = PayTypeConverter.getInstance();
        for (String code : new String[] {"10", "11", "21", "22", "23", "24", "25", "26"}) {
            // Each code goes to its display text and back to the same code.
            assertEquals(code, types.getTypeCode(types.getTypeText(code)));
        }
        // The label 全部 maps to an empty code.
        assertEquals("", types.getTypeCode("全部"));
    }

    @Test
    public void withoutLocationPermissionTheStartOffersTheAppSettings() {
        server();
        LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
        // No location permission is granted here, so LoadingAct asks through a dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(loading.getString(R.string.scan_need_access_coarse_location_permission),
                shadowOf(dialog).getMessage().toString());
        // Nothing may start before the dialog is answered.
        assertNull("nothing opened before the answer", shadowOf(loading).peekNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(loading).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The positive button opens the settings page for this package's details.
        assertEquals("package:" + loading.getPackageName(), settings.getData().toString());
    }
}
