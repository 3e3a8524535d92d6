// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Bracelet binding: c_bindBracelet ties a bracelet (serial number and Bluetooth address, read from
 * it by ScanActivity) to the signed-in user and hands out the user id and a 16-byte key the app
 * writes into the bracelet; c_unbindBracelet undoes it. c_login reports the bound bracelet
 * (bracelet_sn, bracelet_bluetooth_mac) from the same {@link Store.User} fields.
 * Firmware: c_verifyVersion on the firmware path offers {@link Store#firmwareVersion} when it is
 * newer than the bracelet's, c_uploadVersion gives that version's file name and download address,
 * and the download address serves the file's bytes.
 */
final class BraceletApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private BraceletApi() {
    }

    static void register(StubServer s) {
        s.register("c_bindBracelet", BraceletApi::bind);
        s.register("c_unbindBracelet", BraceletApi::unbind);
        s.register("c_uploadVersion", BraceletApi::firmwareVersion);
        s.register(DOWNLOAD_PATH, BraceletApi::downloadFirmware);
    }

    private static final String DOWNLOAD_PATH = "/client/firmware/download.html";

    /** The bracelet's firmware check (reached through PubApi's c_verifyVersion on the firmware path). */
    static Reply verifyFirmware(Request r) {
        String version = r.text("version");
        if (version.isEmpty()) {
            return Reply.fail("E201", "缺少版本号");
        }
        Store st = r.store;
        synchronized (st) {
            if (st.firmwareVersion.isEmpty() || PubApi.compareVersions(st.firmwareVersion, version) <= 0) {
                return Reply.fail("E202", "当前已是最新版本");
            }
            return Reply.ok().put("newVersion", st.firmwareVersion);
        }
    }

    /** The file name and download address of the firmware version asked for. */
    static Reply firmwareVersion(Request r) throws UnsupportedEncodingException {
        String version = r.text("newVersion");
        Store st = r.store;
        synchronized (st) {
            if (version.isEmpty() || st.firmwareVersion.isEmpty()
                    || PubApi.compareVersions(st.firmwareVersion, version) != 0) {
                return Reply.fail("E305", "没有该版本的固件");
            }
            String host = r.host == null ? "m.service.example" : r.host;
            return Reply.ok().put("fileName", st.firmwareFileName)
                    .put("downloadPath", "https://" + host + DOWNLOAD_PATH + "?fileName="
                            + URLEncoder.encode(st.firmwareFileName, "UTF-8"));
        }
    }

    /** The firmware file's bytes, or a failure envelope for an unknown file. */
    static Reply downloadFirmware(Request r) {
        Store st = r.store;
        synchronized (st) {
            if (st.firmwareFileName.isEmpty() || !st.firmwareFileName.equals(r.text("fileName"))) {
                return Reply.fail("E306", "文件不存在");
            }
            return Reply.bytes("application/octet-stream", st.firmware.clone());
        }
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
