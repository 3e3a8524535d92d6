// Stand-in for the vendor BLE SDK's hex helper (com.ble.api.HexUtils): hands the work to the project's own
// HexUtil classes (com.mividor.paybox.codec.HexUtil for APDU text, com.telvitor.ble_bracelet_sim.util.HexUtil).
package com.ble.api;

import com.mividor.paybox.codec.HexUtil;

public class HexUtils {

    /** Hex text (upper or lower case) to bytes. */
    public static byte[] hexStringToBytes(String hex) {
        return com.telvitor.ble_bracelet_sim.util.HexUtil.hexStringToBytes(hex);
    }

    /** Hex text to bytes; null or empty gives null (callers test a missing command with == null). */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        return HexUtil.fromHex(hex);
    }

    /** Bytes to upper-case hex text, two digits per byte. */
    public static String bytesToHex(byte[] bytes) {
        return bytes == null ? "" : HexUtil.toHex(bytes);
    }
}
