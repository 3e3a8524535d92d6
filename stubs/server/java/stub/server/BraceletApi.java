package stub.server;

import java.security.SecureRandom;

/**
 * Bracelet binding: c_bindBracelet ties a bracelet (serial number and Bluetooth address, read from
 * it by ScanActivity) to the signed-in user and hands out the user id and a 16-byte key the app
 * writes into the bracelet; c_unbindBracelet undoes it. c_login reports the bound bracelet
 * (bracelet_sn, bracelet_bluetooth_mac) from the same {@link Store.User} fields.
 */
final class BraceletApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private BraceletApi() {
    }

    static void register(StubServer s) {
        s.register("c_bindBracelet", BraceletApi::bind);
        s.register("c_unbindBracelet", BraceletApi::unbind);
    }

    static Reply bind(Request r) {
        Store.User u = r.requireUser();
        String sn = r.text("bracelet_sn");
        String mac = r.text("bracelet_bluetooth_mac");
        if (sn.isEmpty() || mac.isEmpty()) {
            return Reply.fail("E301", "手环信息不完整");
        }
        for (Store.User other : r.store.users()) {
            synchronized (other) {
                if (other != u && sn.equals(other.braceletSn)) {
                    return Reply.fail("E302", "该手环已被其他用户绑定");
                }
            }
        }
        synchronized (u) {
            if (u.braceletSn != null && !u.braceletSn.equals(sn)) {
                return Reply.fail("E303", "您已绑定其他手环，请先解绑");
            }
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            u.braceletSn = sn;
            u.braceletMac = mac;
            u.braceletKey = hex.toString();
            return Reply.ok().put("user_id", u.userId).put("secret_key", u.braceletKey);
        }
    }

    static Reply unbind(Request r) {
        Store.User u = r.requireUser();
        String sn = r.text("bracelet_sn");
        synchronized (u) {
            if (u.braceletSn == null || !u.braceletSn.equalsIgnoreCase(sn)) {
                return Reply.fail("E304", "您未绑定该手环");
            }
            u.braceletSn = null;
            u.braceletMac = null;
            u.braceletKey = null;
            return Reply.ok();
        }
    }
}
