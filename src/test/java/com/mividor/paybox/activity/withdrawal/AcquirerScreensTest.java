/*
 * Robolectric tests of the card-reader result screens and of AcquirerFrameLayout. Before each
 * test, setUp empties the session and parses a successful receipt reply with ReceiptParser. The
 * success test also writes a PNG slip to the cache directory and puts its path in the session
 * before it builds the screen. The frame test measures, lays out and draws the view to show that
 * the size it reports comes from drawing, not from layout.
 */
package com.mividor.paybox.activity.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.view.acquirer.AcquirerFrameLayout;
import com.mividor.paybox.xml.ReceiptParser;
import com.torrenia.ddp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Card-reader receipts, started as UploadCredentialsActivity / CertificateInfoActivity start them:
 * the success screen after the receipt reply was parsed and its slip saved under "filePath", the
 * failure screen with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class AcquirerScreensTest {

    @Before
    public void setUp() {
        // Clearing first drops any filePath that a previous test stored.
        SessionHolder.getInstance().getSession().clear();
        // A minimal reply: a head with succeed true, and a body holding only merchant name, amount
        // and trade number.
        ReceiptParser.getInstance().parseReceipt("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message><head>"
                + "<succeed>true</succeed></head><body><merchant_name>shop</merchant_name>"
                + "<trans_amount>100.00</trans_amount><trade_no>T0001</trade_no></body></message>");
    }

    @Test
    public void successShowsSavedSlipAndBackGoesHome() throws Exception {
        File slip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slip.png");
        // A blank 40 by 20 image is enough, since the test checks only that the image view gets a
        // drawable from the file.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(slip);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The success screen finds the slip through this session key; the intent it is started
        // with is empty.
        SessionHolder.getInstance().getSession().set("filePath", slip.getAbsolutePath());

        AcquirerSuccessActivity screen = Robolectric.buildActivity(AcquirerSuccessActivity.class,
                new Intent()).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.img_sign)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.acquirer_layout).getVisibility());
        // no withdraw flag in the receipt: the user may withdraw at once
        assertEquals(View.VISIBLE, screen.findViewById(R.id.withdraw_immediately_btn).getVisibility());

        screen.findViewById(R.id.head_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failShowsServerMessageAndBackKeyGoesHome() {
        Intent intent = new Intent().putExtra("errorMsg", "银行卡信息不一致");
        AcquirerFailActivity screen = Robolectric.buildActivity(AcquirerFailActivity.class, intent).setup().get();
        assertEquals("银行卡信息不一致", ((TextView) screen.findViewById(R.id.trade_fail)).getText().toString());
        // onKeyDown returns true, so the screen handles the back key itself and finishes.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acquirerFrameKeepsSizeOfLastDraw() {
        AcquirerFrameLayout frame = new AcquirerFrameLayout(RuntimeEnvironment.getApplication());
        frame.setBackgroundColor(Color.WHITE);
        frame.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 120, 80);
        // The width still reads 0 although the frame is already laid out at 120 by 80.
        assertEquals("nothing drawn yet", 0, frame.getLayoutWidth());
        // Drawing records the current size: after one draw, the getters return the laid-out 120
        // and 80.
        frame.draw(new Canvas(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
        assertEquals(120, frame.getLayoutWidth());
        assertEquals(80, frame.getLayoutHeight());
    }
}
