/*
 * Reads an InputStream to its end into a byte array and builds strings from it, and also wraps
 * strings or bytes as in-memory streams; the readString variants log any failure and return ""
 * instead of throwing.
 */
package com.mividor.paybox.util;

import com.mividor.paybox.util2.Logger;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    private static int BUFFER_SIZE = 2 * 1024;

    public static InputStream toInputStream(String content) {
        // Encodes with the platform default charset, the same charset that readString(is) uses to
        // decode.
        return new ByteArrayInputStream(content.getBytes());
    }

    public static InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    public static String readString(InputStream is) {
        return readString(is, null);
    }

    public static String readString(InputStream is, ReadProgressListener listener) {
        String content = "";
        try {
            byte[] bytes = readBytes(is, listener);
            content = new String(bytes);
        } catch (Exception e) {
            Logger.info(String.valueOf(e));
        }
        return content;
    }

    public static String readString(InputStream is, String charset, ReadProgressListener listener) {
        String content = "";
        try {
            byte[] bytes = readBytes(is, listener);
            // An unknown charset name throws UnsupportedEncodingException, which is caught below
            // and gives "".
            content = new String(bytes, charset);
        } catch (Exception e) {
            Logger.info(String.valueOf(e));
        }
        return content;
    }

    public static byte[] readBytes(InputStream is, ReadProgressListener listener) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER_SIZE);
        try {
            for (;;) {
                int n = bis.read(buf);
                if (n == -1)
                    break;

                bos.write(buf, 0, n);

                if (listener != null) {
                    // Reports the cumulative size, not the chunk size: reads of 2048 and then 952
                    // bytes report 2048 and then 3000.
                    listener.onProgress(bos.size());
                }
            }

            return bos.toByteArray();
        } finally {
            // The caller's stream is closed here even when reading fails, so callers must not
            // reuse it.
            bis.close();
            bos.close();

            if (is != null)
                is.close();
        }
    }
}
