/*
 * Bitmap helpers for a preview image and a QR code. buildPreviewImage decodes a background
 * resource and stretches it to 640 × 725 dp through scaleBitmap. It then draws seven text lines
 * onto a mutable copy and pastes an image loaded from a file path below them. createQrCode turns a
 * string into a 200 × 200 black-and-white QR bitmap with ZXing. toPngBytes and encodeBase64
 * serialize any bitmap as PNG, the first to raw bytes and the second to a Base64 string.
 */
package com.mividor.paybox.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BitmapUtils {
    public static double WIDTH_RATIO = 167;
    public static double SCALE_RATIO = 1000;
    public static double UNIT_SCALE = 1;
    /** 坐标点 */
    public static List<Map<String, Integer>> POINTS = new ArrayList<>();

    static {
        // Each point is a map with keys "x" and "y". The list ends with seven entries: (163, 248),
        // then x = 400 with y at 370, 485, 600, 715, 845 and 971.
        Map<String, Integer> point = new HashMap<>();
        point.put("x", 163);
        point.put("y", 248);
        POINTS.add(point);

        // A fresh map is needed before each add; reusing the previous one would make the earlier
        // list entry change as well.
        point = new HashMap<>();
        point.put("x", 400);
        point.put("y", 370);
        POINTS.add(point);

        point = new HashMap<>();
        point.put("x", 400);
        point.put("y", 485);
        POINTS.add(point);

        point = new HashMap<>();
        point.put("x", 400);
        point.put("y", 600);
        POINTS.add(point);

        point = new HashMap<>();
        point.put("x", 400);
        point.put("y", 715);
        POINTS.add(point);

        point = new HashMap<>();
        point.put("x", 400);
        point.put("y", 845);
        POINTS.add(point);
        point = new HashMap<>();
        point.put("x", 400);
        point.put("y", 971);
        POINTS.add(point);
    }

    /**
     * All eight strings must be non-null, because each one's length is read. line8 is a file path,
     * not text.
     */
    public static Bitmap buildPreviewImage(Context context,  int bgRes, String line1, String line2, String line3, String line4, String line5, String line6, String line7, String line8) {
        Resources resource = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resource, bgRes);
        float dpi = resource.getDisplayMetrics().density;
        // Sizes are dp converted to pixels; at density 2.0 the background becomes 1280 × 1450 px
        // and the text size is 60 px.
        double width = 640 * dpi;
        double height = 725 * dpi;
        bmp = BitmapUtils.scaleBitmap(bmp, width, height);

        Bitmap.Config bitmapConfig = bmp.getConfig();
        // getConfig can return null for some bitmap formats, and copy needs a concrete config, so
        // ARGB_8888 is the fallback.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // A Canvas can only draw into a mutable bitmap, so the scaled image is copied with mutable
        // set to true.
        Bitmap overlay = bmp.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);

        paint.setTextSize((int) (30 * dpi));
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect bounds = new Rect();
        paint.getTextBounds(line1, 0, line1.length(), bounds);
        canvas.drawText(line1,
                80 * dpi, 150 * dpi, paint);

        paint.getTextBounds(line2, 0, line2.length(), bounds);
        canvas.drawText(line2,
                200 * dpi, 210 * dpi, paint);

        paint.getTextBounds(line3, 0, line3.length(), bounds);
        canvas.drawText(line3,
                200 * dpi, 270 * dpi, paint);

        paint.getTextBounds(line4, 0, line4.length(), bounds);
        canvas.drawText(line4,
                200 * dpi, 330 * dpi, paint);

        // 长于6位时只显示前6位和后4位，中间以*号隐藏
        StringBuilder sb = new StringBuilder();
        // Example: "6222021234567890" (16 chars) becomes "622202******7890". "12345678" (8 chars)
        // becomes "123456******" with no tail, since the last four are added only above 10 chars.
        if (line5.length() > 6) {
            sb.append(line5.substring(0, 6));
            sb.append("******");
            if (line5.length() > 10) {
                sb.append(line5.substring(line5.length() - 4));
            }
        } else {
            sb.append(line5);
        }
        paint.getTextBounds(sb.toString(), 0, sb.toString().length(), bounds);
        canvas.drawText(sb.toString(),
                200 * dpi, 390 * dpi, paint);

        paint.getTextBounds(line6, 0, line6.length(), bounds);
        canvas.drawText(line6,
                200 * dpi, 450 * dpi, paint);

        paint.getTextBounds(line7, 0, line7.length(), bounds);
        canvas.drawText(line7,
                200 * dpi, 510 * dpi, paint);


        // The decoded image is drawn at its own pixel size with its top-left corner at (30, 540)
        // dp, under the last text line.
        Bitmap qrBmp = BitmapFactory.decodeFile(line8);
        canvas.drawBitmap(qrBmp, 30 * dpi, dpi * 540, paint);

        return overlay;
    }

    /** dx 目标宽度，dy 目标高度 */
    public static Bitmap scaleBitmap(Bitmap bitmap, double dx, double dy) {
        // Returns the input unchanged when either target is 0 or the bitmap is null.
        if (dx != 0 && dy != 0 && bitmap != null) {
            int mwidth = bitmap.getWidth();
            int mheight = bitmap.getHeight();

            Matrix matrix = new Matrix();
            // Scale factors are target over source per axis, so the aspect ratio is not kept. A
            // 640 × 480 source with targets 1280 and 1450 scales by 2.0 and about 3.02.
            matrix.postScale((float) (dx/mwidth), (float) (dy/mheight));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (mwidth), (int) (mheight), matrix, true);
        }
        return bitmap;
    }

    public static Bitmap createQrCode(String url) {
        Bitmap bitmap = null;
        try {
            // Both the matrix and the bitmap are fixed at 200 × 200 px whatever the input length.
            int QR_WIDTH = 200, QR_HEIGHT = 200;
            //创建参数
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            //设置字符集编码类型
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //编码成二维矩阵
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // Pixels are stored row by row: (x, y) maps to index y * 200 + x, so (3, 2) is index
            // 403.
            int[] mPixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {

                    // Where bitMatrix.get(x, y) is true the pixel is opaque black, otherwise opaque
                    // white.
                    if (bitMatrix.get(x, y)) {
                        mPixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        mPixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Stride equals the width, matching the row-major layout of mPixels.
            bitmap.setPixels(mPixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Null when ZXing cannot encode the input, for example when it is too long for a QR code.
        return bitmap;
    }

    /**
     * The PNG bytes are fully written to the stream before any recycle. With recycle true, the
     * caller must not touch the bitmap afterwards.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if(recycle) {
            bitmap.recycle();
        }
        byte[] ret = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Base64.DEFAULT inserts line breaks into long output, so callers needing a single-line string
     * must strip them.
     */
    public static String encodeBase64(Bitmap bitmap,int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
