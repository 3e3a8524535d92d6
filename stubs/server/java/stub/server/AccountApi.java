// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

/**
 * Sign-up and sign-in (client/base/*.html): c_isUserExist, c_regSendSms, c_regSmsCheck, c_reg,
 * c_login, sendUserLogout, and the sign-up agreement c_registeAgreement. SMS codes are not sent anywhere: the last one per phone is kept in
 * the {@link Store} for tests to read.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(StubServer s) {
        s.register("c_isUserExist", AccountApi::isUserExist);
        s.register("c_regSendSms", AccountApi::sendSms);
        s.register("c_regSmsCheck", AccountApi::smsCheck);
        s.register("c_reg", AccountApi::reg);
        s.register("c_login", AccountApi::login);
        s.register("sendUserLogout", AccountApi::logout);
        s.register("c_registeAgreement", AccountApi::registerAgreement);
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static Reply isUserExist(Request r) {
        String mobile = r.text("mobile");
        if (!isMobile(mobile)) {
            return Reply.fail("E101", "请输入正确的手机号码");
        }
        return Reply.ok().put("is_exist", r.store.user(mobile) != null);
    }

    /** sms_code_type "register" needs a new phone; the others an existing user. */
    static Reply sendSms(Request r) {
        String mobile = r.text("mobile");
        String type = r.text("sms_code_type");
        if (!isMobile(mobile)) {
            return Reply.fail("E101", "请输入正确的手机号码");
        }
        boolean exists = r.store.user(mobile) != null;
        if ("register".equals(type) && exists) {
            return Reply.fail("E102", "该手机号码已注册");
        }
        if (!"register".equals(type) && !exists && r.user() == null) {
            return Reply.fail("E103", "该手机号码未注册");
        }
        r.store.newSmsCode(mobile);
        return Reply.ok().put("mobile", mobile);
    }

    static Reply smsCheck(Request r) {
        String mobile = r.text("mobile");
        if (!codeMatches(r, mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        return Reply.ok();
    }

    static boolean codeMatches(Request r, String mobile, String code) {
        String last = r.store.lastSmsCode(mobile);
        return last != null && last.equals(code);
    }

    static Reply reg(Request r) {
        String mobile = r.text("mobile");
        String pwd = r.get("login_pwd");
        if (!isMobile(mobile)) {
            return Reply.fail("E101", "请输入正确的手机号码");
        }
        if (!codeMatches(r, mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        if (pwd == null || pwd.length() < 6) {
            return Reply.fail("E105", "登录密码至少6位");
        }
        Store.User u = r.store.addUser(mobile, pwd);
        if (u == null) {
            return Reply.fail("E102", "该手机号码已注册");
        }
        r.store.clearSmsCode(mobile);
        return Reply.ok().put("user_id", u.userId).put("user_mobile", u.phone);
    }

    static Reply login(Request r) {
        String name = r.text("user_name");
        Store.User u = r.store.user(name);
        if (u == null || !u.loginPwd.equals(r.get("login_pwd"))) {
            return Reply.fail("E106", "用户名或密码错误");
        }
        r.session.phone = u.phone;
        return userInfo(Reply.ok(), u, r.session);
    }

    /** The user fields UserInfoParser2 reads into the "login" session entry. */
    static Reply userInfo(Reply reply, Store.User u, Store.Session session) {
        synchronized (u) {
            return reply.put("user_id", u.userId)
                    .put("user_name", u.phone)
                    .put("user_mobile", u.mobile)
                    .put("user_real_name", u.name == null ? "" : u.name)
                    .put("user_id_card", u.idNumber == null ? "" : u.idNumber)
                    .put("user_card_flag", u.realNameStatus)
                    .put("user_pwd_flag", u.payPwd == null ? "0" : "1")
                    .put("user_avail_money", u.balance.toPlainString())
                    .put("merchant_no", u.userId)
                    .put("quick_flag", "0")
                    .put("user_status", "1")
                    .put("bracelet_activate_state", u.sztActivateState)
                    .put("bracelet_sn", u.braceletSn == null ? "" : u.braceletSn)
                    .put("bracelet_bluetooth_mac", u.braceletMac == null ? "" : u.braceletMac)
                    .put("redis_user_session_cookie", session.id);
        }
    }

    static Reply logout(Request r) {
        r.session.phone = null;
        return Reply.ok();
    }

    /** The sign-up agreement of the channel named in the query (client/agreement/registe.html?channel=). */
    static Reply registerAgreement(Request r) {
        String channel = r.text("channel");
        if (channel.isEmpty()) {
            return Reply.fail("E107", "缺少渠道编号");
        }
        return Reply.page("钱包用户注册服务协议\n"
                + "一、用户以本人手机号码注册，注册时须通过短信验证码验证。\n"
                + "二、用户应妥善保管登录密码和支付密码，因泄露造成的损失由用户承担。\n"
                + "三、本协议适用于渠道 " + channel + " 的全部用户。");
    }
}
