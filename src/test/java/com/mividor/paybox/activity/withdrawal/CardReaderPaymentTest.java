/*
 * Drives the two screens that follow a card-reader swipe. The setup has a signed-in merchant, a
 * second user who owns the swiped card, and the session values the card-reader screen leaves
 * behind. checkHolder fills the four-element form and clicks next. The tests then read which
 * screen the app starts: the failure screen on a name mismatch, the photo screen for 6000.00, or
 * the success screen straight away for 100.00. The photo test starts UploadCredentialsActivity
 * itself and answers each camera or card-scan request. It then checks the stored photos, the
 * receipt in the session and the merchant's balance.
 */
package com.mividor.paybox.activity.withdrawal;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.requestSmsCode;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mividor.paybox.bean.ReceiptData;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.torrenia.ddp.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/**
 * A swiped card's holder check and photos, started with the extras the card-reader screen gives:
 * CertificateInfoActivity (four elements with an SMS code; a large payment needs the holder's
 * photos) and UploadCredentialsActivity (the photos, then the receipt of the payment).
 */
@RunWith(RobolectricTestRunner.class)
// card.io's classes carry no stack map frames, which the JVM's verifier needs: Robolectric's
// instrumentation writes them
@Config(instrumentedPackages = "io.card")
public class CardReaderPaymentTest {

    /**
     * The card is bound to HOLDER_MOBILE, not to the merchant, so the holder check runs against
     * the second user's name and ID number. The number is also the session key for the day's check
     * count.
     */
    private static final String CARD = "6222021234567890123";
    private static final String HOLDER_MOBILE = "13911112222";

    private Store store;
    private Store.User merchant;
    /**
     * Passed as the putParams extra. The first test compares it by content with what the photo
     * screen receives, so any change made to it before checkHolder is part of the expectation.
     */
    private HashMap<String, String> payment;

    @Before
    public void setUp() throws Exception {
        store = server().store();
        merchant = signedInUser(store);
        // The holder's name set here is the one the form must match: any other typed name ends on
        // the failure screen.
        Store.User holder = store.addUser(HOLDER_MOBILE, "abc123");
        holder.name = "王五";
        holder.idNumber = CardTestSupport.ID_NO;
        // addCard returns the stored card, and its mobile is set to the holder's number, the
        // number the SMS code is later sent to and read back from.
        store.addCard(HOLDER_MOBILE, CARD, "102", "1").mobile = HOLDER_MOBILE;
        payment = new HashMap<String, String>();
        payment.put("card_no", CARD);
        // Matches the 6000.0 money extra of the first and third tests; the small-payment test
        // overwrites it so map and extra agree.
        payment.put("money", "6000.00");
        // A decodable 64x48 JPEG is written to the cache directory, and its absolute path goes
        // into the session under voucherPath.
        File voucher = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voucher.png");
        writePicture(voucher);
        SessionHolder.getInstance().getSession().set("voucherPath", voucher.getAbsolutePath());
        // the card-reader screen keeps the checks each card took today
        SessionHolder.getInstance().getSession().set(CARD, 1);
    }

    /**
     * Compresses a blank ARGB bitmap as JPEG at quality 90 into the file, replacing what was
     * there.
     */
    private static void writePicture(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Builds CertificateInfoActivity with the card number, money as a double and the payment map.
     * With 1 stored under CARD in setUp, the remaining-check label must end in "2". It then fills
     * name, ID number and mobile, gets a real code and clicks next. It returns at once, so callers
     * wait on the screen it starts.
     */
    private CertificateInfoActivity checkHolder(String name, double money) {
        Intent intent = new Intent().putExtra("cardNo", CARD).putExtra("money", money)
                .putExtra("putParams", payment);
        CertificateInfoActivity screen = Robolectric.buildActivity(CertificateInfoActivity.class, intent)
                .setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.leftCheckCount)).getText().toString().endsWith("2"));
        ((EditText) screen.findViewById(R.id.et_card_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_id_card)).setText(CardTestSupport.ID_NO);
        ((EditText) screen.findViewById(R.id.et_phone_num)).setText(HOLDER_MOBILE);
        // requestSmsCode returns only after the send reply has been handled, because that reply's
        // end cancels the screen's other requests; the next click would otherwise be lost.
        String code = requestSmsCode(screen.findViewById(R.id.chaptch_btn), store, HOLDER_MOBILE);
        ((EditText) screen.findViewById(R.id.et_verification_code)).setText(code);
        screen.findViewById(R.id.next_btn).performClick();
        return screen;
    }

    @Test
    public void holderCheckFailsOnOtherNameAndLargePaymentAsksForPhotos() {
        // The typed name differs from the holder's, so the check starts AcquirerFailActivity with
        // the mismatch message as errorMsg and nothing else.
        Intent failed = waitForStarted(checkHolder("李四", 6000.0d));
        assertEquals(AcquirerFailActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("持卡人姓名与实名信息不一致", failed.getStringExtra("errorMsg"));

        // A fresh screen with the matching name: 6000.0 leads to UploadCredentialsActivity, which
        // gets the same card number and the same payment map.
        Intent photos = waitForStarted(checkHolder("王五", 6000.0d));
        assertEquals(UploadCredentialsActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(CARD, photos.getStringExtra("cardNo"));
        assertEquals(payment, photos.getSerializableExtra("putParams"));
    }

    @Test
    public void smallPaymentUploadsItsSlipsAndEndsOnTheSuccessScreenOnce() throws Exception {
        // The map and the money extra both say 100, so the screen and the server see one amount.
        payment.put("money", "100.00");
        CertificateInfoActivity screen = checkHolder("王五", 100.0d);

        // No photo step for 100: the success screen starts directly, and the merchant's balance
        // then reads exactly 100.00.
        Intent done = waitForStarted(screen);
        assertEquals(AcquirerSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("100.00", merchant.balance.toPlainString());
        // Only the first stored receipt is read, as a single payment was made; each of its two
        // signature IDs must resolve to an upload, and they must differ.
        Map<String, String> receipt = store.receipts.values().iterator().next();
        assertNotNull(store.upload(receipt.get("sign_img")));
        assertNotNull(store.upload(receipt.get("merchant_sign_img")));
        assertNotEquals(receipt.get("sign_img"), receipt.get("merchant_sign_img"));

        // uploads already on their way land; none starts after (the timer ticks every 2 s)
        idleFor(1000);
        // Counted after 1 s of waiting. Then 3 s follow, longer than the 2 s tick, and the count
        // must not grow, nor may a second screen start.
        int uploads = store.uploads().size();
        idleFor(3000);
        assertEquals(uploads, store.uploads().size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Runs posted main-thread work in 50 ms steps of looper time, with 10 ms of real sleep between
     * steps, until millis of wall-clock time have passed. Background threads thus get real time.
     * For 1000 ms there are at most 100 rounds, so the looper's clock moves by up to 5 s.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Answers the camera screen of the slot with a picture at the path it was given. */
    private static void takePhoto(UploadCredentialsActivity screen, Intent camera) throws Exception {
        // Each slot's camera request goes to RealNamePopupwindow and carries the target file as
        // the fileUri extra.
        assertEquals(RealNamePopupwindow.class.getName(), camera.getComponent().getClassName());
        Uri uri = camera.getParcelableExtra("fileUri");
        // The picture must exist at that path before the result arrives, since the result carries
        // no data.
        writePicture(new File(uri.getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // the upload runs behind a progress dialog
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photosOfHolderAndScannedCardThenReceipt() throws Exception {
        // Started with the holder's name directly, as the check screen would hand it on, so no SMS
        // step is needed here.
        Intent intent = new Intent().putExtra("cardNo", CARD).putExtra("name", "王五").putExtra("putParams", payment);
        UploadCredentialsActivity screen = Robolectric.buildActivity(UploadCredentialsActivity.class, intent)
                .setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // Slots 0 to 3 in order, each answered before the next click.
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // Pops the oldest request started for a result, so each click's own request is read.
            Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
            // Slot 2 first opens card.io; the scan result must carry CARD, and only after
            // RESULT_CARD_INFO does the camera request for that slot follow.
            if (i == 2) {
                // the card front is scanned first and must be the swiped card
                assertEquals(CardIOActivity.class.getName(), next.getComponent().getClassName());
                Intent scan = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                        new CreditCard(CARD, 0, 0, null, null, null));
                shadowOf(screen).receiveResult(next, CardIOActivity.RESULT_CARD_INFO, scan);
                next = shadowOf(screen).getNextStartedActivityForResult().intent;
            }
            takePhoto(screen, next);
        }
        // getNextStartedActivity pops one record per call, so this empties the queue;
        // waitForStarted after the upload then sees only what the upload starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the camera screens, answered above
        }
        screen.findViewById(R.id.btn_upload).performClick();

        Intent done = waitForStarted(screen);
        assertEquals(AcquirerSuccessActivity.class.getName(), done.getComponent().getClassName());
        // Four photos stored under the card number; index 2, the scanned card front, must resolve
        // to an upload.
        assertEquals(4, store.holderPhotos.get(CARD).size());
        assertNotNull(store.upload(store.holderPhotos.get(CARD).get(2)));
        // The receipt object is read from the session under "receipt"; amount and balance both
        // equal the 6000.00 in the payment map.
        ReceiptData receipt = (ReceiptData) SessionHolder.getInstance().getSession().get("receipt");
        assertEquals("6000.00", receipt.getTransAmount());
        assertEquals("6000.00", merchant.balance.toPlainString());
    }
}
