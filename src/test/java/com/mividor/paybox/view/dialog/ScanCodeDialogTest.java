/*
 * Shows a ScanCodeDialog on a bare Activity with a QR bitmap from BitmapUtils.createQrCode and an
 * amount, then checks what it displays and how it closes. The image is read back from the
 * ImageView and decoded with ZXing's QRCodeReader. This proves the dialog shows a bitmap that
 * still scans to the same URL, not merely that some image is set.
 */
package com.mividor.paybox.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mividor.paybox.util2.BitmapUtils;
import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeDialogTest {

    @Test
    public void showsAScannableCodeAndTheAmountUntilClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ScanCodeDialog dialog = new ScanCodeDialog(activity);
        String payUrl = "https://m.service.example/qrpay?order=20240101001&amount=12.50";
        dialog.setQrBitmap(BitmapUtils.createQrCode(payUrl));
        dialog.setMoney("12.50");
        dialog.setCloseClickListener(v -> dialog.dismiss());
        dialog.show();

        // Copies the displayed bitmap's ARGB pixels, width times height entries in row order, into
        // the int array that RGBLuminanceSource takes.
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        RGBLuminanceSource luminance = new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels);
        assertEquals(payUrl, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText());
        assertEquals("12.50", ((TextView) dialog.findViewById(R.id.tv_code_money)).getText().toString());

        assertTrue(dialog.isShowing());
        // Closing depends on the listener set above, which dismisses the dialog when close_bt is
        // clicked.
        dialog.findViewById(R.id.close_bt).performClick();
        assertFalse(dialog.isShowing());
    }
}
