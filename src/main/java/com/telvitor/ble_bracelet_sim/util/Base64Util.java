/*
 * Converts text to and from Base64, using UTF-8 for both the text and the encoded form, and
 * returns null instead of throwing when input is null, empty or cannot be converted.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

    //編碼
    public static String encode(String str) {
        // Null or empty input yields null, so callers must check the result.
        if (str == null || str.length() == 0)
            return null;
        String result = null;
        // Base64.DEFAULT wraps long output into lines and ends it with a line break, so the result
        // is not a single-line token.
        try {
            byte[] data = str.getBytes("UTF-8");
            //base64
            result = new String(Base64.encode(data, 0, data.length, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //解碼
    public static String decode(String code) {
        if (code == null || code.length() == 0)
            return null;
        String result = null;
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is caught
        // below so the method returns null; decoded bytes that are not valid UTF-8 still produce a
        // string, with replacement characters.
        try {
            byte[] data = code.getBytes("UTF-8");
            //base64
            result = new String(Base64.decode(data, 0, data.length, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
