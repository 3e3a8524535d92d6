// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.util.List;
import java.util.Map;

/**
 * Personal centre: the real-name check c_verifyIdentity (client/base/verifyIdentity.html), the
 * server notices c_notice (client/query/pubData.html, read by ServerPushService) and the Weibo
 * share text weiboShare (services/weiboShare.do, read by WeiboShareHelper through PackageParser).
 */
final class PersonalApi {

    /** Weights of the first 17 digits of an 18-digit ID number, and the check characters by sum mod 11. */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    private PersonalApi() {
    }

    static void register(StubServer s) {
        s.register("c_verifyIdentity", PersonalApi::verifyIdentity);
        s.register("c_notice", PersonalApi::notice);
        s.register("weiboShare", PersonalApi::weiboShare);
    }

    /**
     * Checks the signed-in user's name and ID number and records them as certified ("1"). A user
     * already certified can only confirm the same identity; one ID number certifies one account.
     */
    static Reply verifyIdentity(Request r) {
        Store.User u = r.requireUser();
        String name = r.text("user_real_name");
        String id = r.text("user_id_card").toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return Reply.fail("E801", "请输入正确的真实姓名");
        }
        if (!validIdNumber(id)) {
            return Reply.fail("E802", "身份证号码有误");
        }
        synchronized (r.store) {
            for (Store.User other : r.store.users()) {
                if (other != u && id.equals(other.idNumber) && "1".equals(other.realNameStatus)) {
                    return Reply.fail("E803", "该身份证号码已被其他账户认证");
                }
            }
            synchronized (u) {
                if ("1".equals(u.realNameStatus) && !(name.equals(u.name) && id.equals(u.idNumber))) {
                    return Reply.fail("E804", "您已完成实名认证，身份信息不能更改");
                }
                u.name = name;
                u.idNumber = id;
                u.realNameStatus = "1";
                return Reply.ok().put("user_real_name", u.name).put("user_id_card", u.idNumber)
                        .put("user_card_flag", u.realNameStatus);
            }
        }
    }

    /** 18 digits (last may be X) with a matching check character, a real birth date. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        try {
            java.time.LocalDate birth = java.time.LocalDate.of(year, month, day);
            if (year < 1900 || birth.isAfter(java.time.LocalDate.now())) {
                return false;
            }
        } catch (java.time.DateTimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECKS.charAt(sum % 11) == id.charAt(17);
    }

    /** The notices still announced, as {@code <items id="notice">} rows with id, title, content. */
    static Reply notice(Request r) {
        List<Map<String, Object>> rows = Reply.rows();
        for (Personal.Notice n : r.store.personal.activeNotices()) {
            rows.add(Reply.row("id", n.id, "title", n.title, "content", n.content));
        }
        return Reply.ok().items("notice", rows);
    }

    /**
     * Prepares the text a Weibo account shares: the app's invitation with the download address of
     * this server, signed with the user's phone (masked) when someone is signed in.
     */
    static Reply weiboShare(Request r) {
        String sinaId = r.text("sinaId");
        if (!sinaId.matches("\\d{5,20}")) {
            return Reply.fail("E811", "微博账号无效，请重新授权");
        }
        String host = r.host == null ? "m.service.example" : r.host;
        StringBuilder text = new StringBuilder("我正在用示例应用，手环支付、理财随时随地！下载：https://")
                .append(host).append("/download/app.apk");
        Store.User u = r.user();
        if (u != null) {
            text.append(" 来自").append(u.phone.substring(0, 3)).append("****")
                    .append(u.phone.substring(u.phone.length() - 4));
        }
        Personal.WeiboShare share = r.store.personal.addWeiboShare(sinaId, text.toString());
        return Reply.ok().put("title", share.text);
    }
}
