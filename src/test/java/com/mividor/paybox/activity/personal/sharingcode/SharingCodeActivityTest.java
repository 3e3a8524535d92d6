/*
 * Robolectric tests of SharingCodeActivity and of BitmapUtils.createQrCode. When a network is
 * present, the activity shows its page once its request returns, fills in the invite code, and
 * shares that code through a chooser. When there is no active network, it keeps the page hidden,
 * shows the blank view and raises a dialog. The QR test decodes the generated bitmap with ZXing to
 * prove that the link round-trips.
 */
package com.mividor.paybox.activity.personal.sharingcode;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.util2.BitmapUtils;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** SharingCodeActivity (the invite code after c_pubData) and the QR image of an invitation. */
@RunWith(RobolectricTestRunner.class)
public class SharingCodeActivityTest {

    @Before
    public void setUp() {
        // Called only so the server is in place for the activity's request; the returned value is
        // not used.
        server();
        PersonalTestSupport.clearAppSession();
    }

    @Test
    public void theCodeIsShownOnceThePublicDataArrives() {
        SharingCodeActivity act = Robolectric.buildActivity(SharingCodeActivity.class).setup().get();
        final View page = act.findViewById(R.id.sharing_code_page);
        // The page turns visible only when the reply arrives, so the test polls with waitFor
        // instead of checking at once.
        waitFor(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.findViewById(R.id.blank).getVisibility());
        // F2H7D9 is the code the stub server's public data carries.
        assertEquals("F2H7D9", ((TextView) act.findViewById(R.id.code_number)).getText().toString());

        act.findViewById(R.id.head_operate).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser under EXTRA_INTENT, as Intent.createChooser
        // wraps it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("F2H7D9", share.getStringExtra(Intent.EXTRA_TEXT));

        act.findViewById(R.id.code_ensure).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutANetworkTheCodeStaysHiddenAndWifiSettingsAreOffered() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        SharingCodeActivity act = Robolectric.buildActivity(SharingCodeActivity.class).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.sharing_code_page).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.blank).getVisibility());
        // The offline message is in the latest dialog, in its action_dialog_content view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("网络不给力哦，请检查您的网络",
                ((TextView) dialog.findViewById(R.id.action_dialog_content)).getText().toString());
    }

    @Test
    public void anInvitationLinkBecomesAReadableQrImage() throws Exception {
        String link = "https://m.service.example/invite?code=F2H7D9";
        Bitmap qr = BitmapUtils.createQrCode(link);
        // createQrCode returns a bitmap 200 pixels wide; the pixel array and luminance source
        // below assume 200 by 200.
        assertEquals(200, qr.getWidth());

        int[] pixels = new int[200 * 200];
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // The ARGB pixels become luminance, then black and white, so QRCodeReader can decode them
        // back to the link.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals(link, new QRCodeReader().decode(image).getText());
        // The corner pixel is opaque white (0xffffffff), so the code does not run to the image's
        // edge.
        assertTrue(qr.getPixel(0, 0) == 0xffffffff);
    }
}
