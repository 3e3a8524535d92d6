// Stand-in for the vendor BLE SDK's hex converter (short name com.ble.api.a): a(String) parses hex text,
// a(byte[]) formats bytes; both hand the work to the project's own com.mividor.paybox.codec.HexUtil.
package com.ble.api;

import com.mividor.paybox.codec.HexUtil;

public class a_2 {

    public static byte[] a(String hex) {
        return HexUtil.fromHex(hex);
    }

    public static String a(byte[] bytes) {
        return bytes == null ? "" : HexUtil.toHex(bytes);
    }
}
