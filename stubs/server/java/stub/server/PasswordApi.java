package stub.server;

/**
 * Passwords and the bound phone (client/base/*.html): forgotten login password (c_findLoginPwd,
 * c_resetLoginPwd), change of login password (c_modifyLoginPwd), pay password set / change /
 * forgotten (c_setPayPwd, c_toModifyPayPwd, c_modifyPayPwd, c_findPayPwd, c_resetPayPwd), binding
 * a new mobile (c_clientBindMobile) and the user info reload the screens do afterwards
 * (c_userInfo). The app sends every password as typed; the stand-in keeps and compares them so.
 * A code check that opens a later step is remembered on the cookie session and used once.
 */
final class PasswordApi {

    private PasswordApi() {
    }

    static void register(StubServer s) {
        s.register("c_findLoginPwd", PasswordApi::findLoginPwd);
        s.register("c_resetLoginPwd", PasswordApi::resetLoginPwd);
        s.register("c_modifyLoginPwd", PasswordApi::modifyLoginPwd);
        s.register("c_setPayPwd", PasswordApi::setPayPwd);
        s.register("c_toModifyPayPwd", PasswordApi::toModifyPayPwd);
        s.register("c_modifyPayPwd", PasswordApi::modifyPayPwd);
        s.register("c_findPayPwd", PasswordApi::findPayPwd);
        s.register("c_resetPayPwd", PasswordApi::resetPayPwd);
        s.register("c_clientBindMobile", PasswordApi::clientBindMobile);
        s.register("c_userInfo", PasswordApi::userInfo);
    }

    /** Login passwords: 6 to 16 letters and digits (what the sign-up and the app's checks ask). */
    static boolean isLoginPwd(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }

    /** Pay passwords: six digits from the grid, or 6 to 16 letters and digits from the text screens. */
    static boolean isPayPwd(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }

    /** Checks the code last sent to the mobile and spends it. */
    private static boolean useCode(Request r, String mobile, String code) {
        if (!AccountApi.codeMatches(r, mobile, code)) {
            return false;
        }
        r.store.clearSmsCode(mobile);
        return true;
    }

    // ---- login password ----

    /** Step 1 of the forgotten login password: the phone's SMS code. */
    static Reply findLoginPwd(Request r) {
        String mobile = r.text("mobile");
        if (!AccountApi.isMobile(mobile)) {
            return Reply.fail("E101", "请输入正确的手机号码");
        }
        if (r.store.user(mobile) == null) {
            return Reply.fail("E103", "该手机号码未注册");
        }
        if (!useCode(r, mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        r.session.loginPwdResetPhone = mobile;
        return Reply.ok();
    }

    /** Step 2: the new login password for the phone step 1 accepted in this session. */
    static Reply resetLoginPwd(Request r) {
        Store.User u = r.store.user(r.session.loginPwdResetPhone);
        if (u == null) {
            return Reply.fail("E201", "请先验证手机短信验证码");
        }
        String pwd = r.get("new_pwd");
        if (!isLoginPwd(pwd)) {
            return Reply.fail("E105", "登录密码须为6-16位字母和数字");
        }
        synchronized (u) {
            u.loginPwd = pwd;
        }
        r.session.loginPwdResetPhone = null;
        return Reply.ok();
    }

    static Reply modifyLoginPwd(Request r) {
        Store.User u = r.requireUser();
        String pwd = r.get("new_pwd");
        synchronized (u) {
            if (!u.loginPwd.equals(r.get("old_pwd"))) {
                return Reply.fail("E202", "原登录密码错误");
            }
            if (!isLoginPwd(pwd)) {
                return Reply.fail("E105", "登录密码须为6-16位字母和数字");
            }
            u.loginPwd = pwd;
        }
        return Reply.ok();
    }

    // ---- pay password ----

    static Reply setPayPwd(Request r) {
        Store.User u = r.requireUser();
        String pwd = r.get("user_pay_pwd");
        synchronized (u) {
            if (u.payPwd != null) {
                return Reply.fail("E203", "支付密码已设置");
            }
            if (!isPayPwd(pwd)) {
                return Reply.fail("E204", "请输入6位数字支付密码");
            }
            u.payPwd = pwd;
        }
        return Reply.ok();
    }

    /** Step 1 of changing the pay password: the code sent to the bound mobile. */
    static Reply toModifyPayPwd(Request r) {
        Store.User u = r.requireUser();
        if (!useCode(r, u.mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        r.session.payPwdCheck = "modify";
        return Reply.ok();
    }

    /**
     * The new pay password, with either the SMS code itself (check_code) or the old pay password
     * after c_toModifyPayPwd accepted the code in this session.
     */
    static Reply modifyPayPwd(Request r) {
        Store.User u = r.requireUser();
        String pwd = r.get("new_pwd");
        if (r.get("check_code") != null) {
            if (!useCode(r, u.mobile, r.text("check_code"))) {
                return Reply.fail("E104", "短信验证码错误");
            }
        } else {
            if (!"modify".equals(r.session.payPwdCheck)) {
                return Reply.fail("E201", "请先验证手机短信验证码");
            }
            synchronized (u) {
                if (u.payPwd == null || !u.payPwd.equals(r.get("old_pwd"))) {
                    return Reply.fail("E205", "原支付密码错误");
                }
            }
        }
        if (!isPayPwd(pwd)) {
            return Reply.fail("E204", "支付密码格式不正确");
        }
        synchronized (u) {
            u.payPwd = pwd;
        }
        r.session.payPwdCheck = null;
        return Reply.ok();
    }

    /** Step 1 of the forgotten pay password: bound mobile, its SMS code and the ID number. */
    static Reply findPayPwd(Request r) {
        Store.User u = r.requireUser();
        String mobile = r.text("mobile");
        if (!mobile.equals(u.mobile)) {
            return Reply.fail("E206", "手机号码与绑定手机不符");
        }
        String idCard = r.text("id_card");
        synchronized (u) {
            if (u.idNumber == null) {
                return Reply.fail("E207", "尚未实名认证");
            }
            if (!u.idNumber.equalsIgnoreCase(idCard)) {
                return Reply.fail("E208", "身份证号码与实名信息不符");
            }
        }
        if (!useCode(r, mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        r.session.payPwdCheck = "forget";
        return Reply.ok();
    }

    /** Step 2: the new pay password after c_findPayPwd in this session. */
    static Reply resetPayPwd(Request r) {
        Store.User u = r.requireUser();
        if (!"forget".equals(r.session.payPwdCheck)) {
            return Reply.fail("E201", "请先验证身份信息");
        }
        String pwd = r.get("new_pwd");
        if (!isPayPwd(pwd)) {
            return Reply.fail("E204", "支付密码格式不正确");
        }
        synchronized (u) {
            u.payPwd = pwd;
        }
        r.session.payPwdCheck = null;
        return Reply.ok();
    }

    // ---- phone ----

    static Reply clientBindMobile(Request r) {
        Store.User u = r.requireUser();
        String mobile = r.text("mobile");
        if (!AccountApi.isMobile(mobile)) {
            return Reply.fail("E101", "请输入正确的手机号码");
        }
        for (Store.User other : r.store.users()) {
            if (other != u && (mobile.equals(other.mobile) || mobile.equals(other.phone))) {
                return Reply.fail("E102", "该手机号码已被绑定");
            }
        }
        if (!useCode(r, mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        synchronized (u) {
            u.mobile = mobile;
        }
        return Reply.ok().put("user_mobile", mobile);
    }

    /** The signed-in user's fields, as c_login answers them. */
    static Reply userInfo(Request r) {
        Store.User u = r.requireUser();
        return AccountApi.userInfo(Reply.ok(), u, r.session);
    }
}
