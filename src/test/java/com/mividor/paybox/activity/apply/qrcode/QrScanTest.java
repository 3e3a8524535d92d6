/*
 * Places a QR code inside the viewfinder frame of a synthetic NV21 preview and decodes only the
 * crop under that frame through PlanarYuvCropSource. The reader is given a
 * ViewfinderResultCallback, so the points it finds reach the ViewfinderView. The test then checks
 * the decoded text, the cropped bitmap's pixels, and that drawing the viewfinder puts circles
 * inside the frame. A second test checks that a crop extending past the preview's edge is
 * rejected.
 */
package com.mividor.paybox.activity.apply.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Decoding a camera preview frame the way a scanner screen does: only the part under the
 * viewfinder's frame is read, and the points the decoder finds are drawn on the viewfinder.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * Preview size. An NV21 buffer is WIDTH*HEIGHT*3/2 bytes: 307200 luma bytes plus 153600 chroma
     * bytes, 460800 in all.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Test
    public void codeUnderTheFrameIsDecodedAndItsPointsShown() throws Exception {
        // The activity serves only as the view's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewfinderView viewfinder = new ViewfinderView(activity);
        // Measuring and laying out at 640×480 gives the viewfinder a size, from which getFrame
        // places its frame.
        viewfinder.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        viewfinder.layout(0, 0, WIDTH, HEIGHT);
        // The frame is copied so the crop and the checks use fixed values.
        Rect frame = new Rect(viewfinder.getFrame());

        String url = "https://m.service.example/pay?order=20240101001";
        // The code's image starts 50 pixels right of and below the frame's corner, so it lies
        // under the frame.
        byte[] preview = frameWithCode(url, frame.left + 50, frame.top + 50);
        // The source exposes only the frame's rectangle of the preview to the decoder.
        PlanarYuvCropSource source = new PlanarYuvCropSource(preview, WIDTH, HEIGHT,
                frame.left, frame.top, frame.width(), frame.height());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The reader reports each point it finds to this callback, which passes it to the
        // viewfinder.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(viewfinder));
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        assertEquals(url, result.getText());

        // the cropped picture starts at the frame's corner: white there, black at the code's first module
        Bitmap cropped = source.renderCroppedGreyscaleBitmap();
        assertEquals(frame.width(), cropped.getWidth());
        // The corner of the crop is white, because the code starts 50 pixels inside the frame.
        assertEquals(0xFFFFFFFF, cropped.getPixel(0, 0));
        int first = firstBlack(preview);
        // The preview index is turned into x = i % WIDTH and y = i / WIDTH, then shifted by the
        // frame's origin. For example, index 64300 is (300, 100); with the frame at (200, 80),
        // that becomes (100, 20) in the crop.
        assertEquals(0xFF000000, cropped.getPixel(first % WIDTH - frame.left, first / WIDTH - frame.top));

        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        viewfinder.draw(canvas);
        int circles = shadowOf(canvas).getCirclePaintHistoryCount();
        // A QR code has three finder patterns, so at least three points are expected.
        assertTrue("found points drawn", circles >= 3);
        // The first circle's centre must fall inside the frame horizontally, so points are drawn
        // in view coordinates and not in crop coordinates.
        float firstX = shadowOf(canvas).getDrawnCircle(0).centerX;
        assertTrue(firstX > frame.left && firstX < frame.right);
    }

    @Test
    public void cropOutsideThePreviewIsRefused() {
        // The contents do not matter here; only the bounds are tested.
        byte[] preview = new byte[WIDTH * HEIGHT * 3 / 2];
        try {
            // The left edge of 540 plus a width of 200 reaches 740, past the 640-pixel width.
            new PlanarYuvCropSource(preview, WIDTH, HEIGHT, WIDTH - 100, 0, 200, 200);
            fail("crop beyond the right edge accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("does not fit"));
        }
    }

    private static int firstBlack(byte[] preview) {
        // Only the luma plane, the first WIDTH*HEIGHT bytes, is scanned; index order is row-major.
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            if (preview[i] == 0) {
                return i;
            }
        }
        throw new AssertionError("no code in the frame");
    }

    /** An NV21 preview frame, white, with the QR code's modules black from (left, top). */
    private static byte[] frameWithCode(String text, int left, int top) throws Exception {
        // The 200×200 matrix includes the code's blank margin, so its first black module lies
        // inside that square and not at its corner.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 0xFF makes every pixel white.
        Arrays.fill(yuv, 0, WIDTH * HEIGHT, (byte) 0xFF);
        // A chroma value of 0x80 means no colour, so the frame is pure greyscale.
        Arrays.fill(yuv, WIDTH * HEIGHT, yuv.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Each black module is written row-major at the offset position, so left + 200
                    // must stay within WIDTH and top + 200 within HEIGHT.
                    yuv[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        return yuv;
    }
}
