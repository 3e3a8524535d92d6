/*
 * Runs the real-name screen for a user who is signed in but has no name, ID number or status yet.
 * openAndFill waits for the province list and the busy dialog, then types name and ID number. It
 * picks the picker's offered area and types a street address. takePhoto answers a grid slot's
 * camera request with a written JPEG. One test files the form with an ID photo and checks the
 * user's record and the next screen; the other gives a bad ID number and checks the status stays
 * empty.
 */
package com.mividor.paybox.activity.withdrawal;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.ID_NO;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.LOGIN_PWD;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.NAME;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.Store;

/** Real-name certification: name, ID number, address and an ID photo filed for review. */
@RunWith(RobolectricTestRunner.class)
public class RealNameCertificationTest {

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        // A bare user rather than signedInUser, so no name, ID number or real-name status is on
        // record before the form is filed.
        user = store.addUser(PHONE, LOGIN_PWD);
        CardTestSupport.signIn(PHONE, LOGIN_PWD);
    }

    /**
     * Passes when no dialog has been shown at all, or when the latest one is closed.
     */
    private static void waitForBusyDialogGone() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private RealNameCertification openAndFill(String name, String idNo) {
        RealNameCertification screen = Robolectric.buildActivity(RealNameCertification.class).setup().get();
        // The provinces come from the server after the screen's first request; the area lists
        // may be ready before them.
        waitFor(() -> ReflectionHelpers.getField(screen, "provinceItems") != null);
        // The provinces' request runs behind a busy dialog; typing starts once it is gone.
        waitForBusyDialogGone();
        ((EditText) screen.findViewById(R.id.real_name_et)).setText(name);
        ((EditText) screen.findViewById(R.id.id_card_no_et)).setText(idNo);
        // The address row is clicked only once it is clickable; an earlier click would open no
        // picker.
        waitFor(() -> screen.findViewById(R.id.sale_address_layout).isClickable());
        screen.findViewById(R.id.sale_address_layout).performClick();
        // Confirms the picker's first selection, shown as the three-level area text; the province
        // and city codes are checked in the first test.
        screen.findViewById(R.id.btnSubmit).performClick();
        waitForBusyDialogGone();
        assertEquals("北京市北京市东城区",
                ((TextView) screen.findViewById(R.id.tv_show_sales_address)).getText().toString());
        ((EditText) screen.findViewById(R.id.sale_address)).setText("东长安街1号");
        return screen;
    }

    /** Takes an ID photo: the camera screen is answered with a picture at the path it was given. */
    private static void takePhoto(RealNameCertification screen, int index) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera request goes to RealNamePopupwindow, with the target file as the fileUri
        // extra.
        assertEquals(RealNamePopupwindow.class.getName(), camera.getComponent().getClassName());
        Uri uri = camera.getParcelableExtra("fileUri");
        File file = new File(uri.getPath());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // RESULT_OK with no data: the screen reads the picture from the path it chose, so the file
        // is written first.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void filesCertificationWithPhoto() throws Exception {
        RealNameCertification screen = openAndFill(NAME, ID_NO);
        takePhoto(screen, 0);
        // the upload runs behind a progress dialog
        waitForBusyDialogGone();
        // Confirmed only after the photo upload's dialog closed, so the photo is part of the
        // filing.
        screen.findViewById(R.id.confirm_cer).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_bind_dialog) != null);
        assertEquals("提交成功", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title_bind_dialog)).getText().toString());
        // Status "2" after filing, not the "1" that signedInUser gives a checked user.
        assertEquals("2", user.realNameStatus);
        assertEquals(NAME, user.name);
        assertEquals(ID_NO, user.idNumber);
        // The codes stored for the area picked in openAndFill.
        assertEquals("11", user.province);
        assertEquals("1101", user.city);
        assertEquals("东长安街1号", user.saleAddress);
        // The photo is filed under id_card_positive as an upload ID whose data must not be empty.
        String photo = user.attachments.get("id_card_positive");
        assertNotNull(photo);
        assertTrue(store.upload(photo).data.length > 0);

        // Confirming the success dialog leads on to WithdrawalBankManager.
        CardTestSupport.confirmAttentionDialog();
        Intent next = waitForStarted(screen);
        assertEquals(WithdrawalBankManager.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badIdNumberIsRefused() {
        // ID_NO with another last character; the toast refuses it before filing, and the status
        // stays the empty string a new user has.
        RealNameCertification screen = openAndFill(NAME, "110105194912310021");
        screen.findViewById(R.id.confirm_cer).performClick();
        waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", user.realNameStatus);
    }
}
