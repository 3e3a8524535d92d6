// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bank cards, quick pay, withdrawal cards and withdrawals. Cards are kept per user in the
 * {@link Store} ({@link Store.Card}), withdrawals as {@link Store.Withdrawal} orders with their
 * fee and as WITHDRAW trades of the journal; money comes from {@link Store.User#balance}.
 * <ul>
 * <li>client/withdraw/withdraw.html: c_getBindCard (withdraw "1": the debit cards money can be
 * drawn to, else every card), c_bindDefCard, c_delBankCard, c_queryAvailDrawMoney,
 * c_calculateDrawFee, c_webDrawAdd, c_getAjaxCnaps (branches), c_pWebDrawBankAdd (a withdrawal
 * card with its branch).</li>
 * <li>c_pubData asked at client/query/cardBin.html (banks with bankid), province.html and city.html
 * (province_id); any other path is the public data of {@link PubApi}.</li>
 * <li>client/base/checkPayPwd.html c_checkUserPayPwd; client/bankCheck/bankCheckResult.html
 * c_checkCardFourStates; client/bankCheck/bankFourResult.html c_validateCardFour (card number,
 * name, ID number and the user's mobile); client/quick/queryCardBin.html c_queryCardBin;
 * c_queryQuikPayState.</li>
 * <li>Quick pay: c_quickPaySms (the SMS code of the opening form), c_openQuickPay (binds the card
 * with quick pay, sets the pay password when one is sent), client/quick/bindingCredit.html
 * c_bindingCredit, client/quick/quickPayment.html c_quickPay and c_creditPay (send a payment
 * code to the card's phone), client/quick/quickPaySMS.html c_quickPaySMS (checks it and opens
 * quick pay on the card).</li>
 * <li>server/agreement/serviceAgreement.do c_quickPayAgreement: the quick-pay agreement page.</li>
 * <li>Real-name certification: client/base/attachmentInfo.html c_attachment_info (what the user
 * filed), client/withdraw/withdraw.html c_addPersonRealInfo_with_attachment (name, ID number,
 * province, city, business address and the uploaded photos; puts the user under review) and
 * c_upateAttachment (photos filed later).</li>
 * </ul>
 * Pay passwords come as typed (the app encrypts none) and are compared so. SMS codes are the
 * store's last code of the mobile.
 */
final class CardApi {

    /** Key of the c_webDrawAdd sign: md5(tradeId + seq_id + payPwd + amount + key), lower-case hex. */
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** Fixed fee of every withdrawal. */
    static final BigDecimal DRAW_FEE = new BigDecimal("2.00");
    /** Fee rate of the immediate (T+0) processing, at least {@link #MIN_IMMEDIATE_FEE}. */
    static final BigDecimal IMMEDIATE_RATE = new BigDecimal("0.005");
    static final BigDecimal MIN_IMMEDIATE_FEE = new BigDecimal("1.00");

    /** Card BIN table: prefix, bank_no, card type ("1" debit, "2" credit, "3" semi-credit), card name. */
    static final String[][] BINS = {
            {"622202", "102", "1", "牡丹灵通卡"},
            {"625330", "102", "2", "牡丹信用卡"},
            {"622848", "103", "1", "金穗借记卡"},
            {"621661", "104", "1", "长城电子借记卡"},
            {"622760", "104", "3", "长城准贷记卡"},
            {"621700", "105", "1", "龙卡储蓄卡"},
            {"436742", "105", "2", "龙卡信用卡"},
            {"622588", "308", "1", "一卡通"},
            {"622575", "308", "2", "招商银行信用卡"},
    };

    /** Provinces: id, name, then its cities as id, name pairs (names as in the app's area file). */
    static final String[][] PROVINCES = {
            {"11", "北京市", "1101", "北京市"},
            {"31", "上海市", "3101", "上海市"},
            {"32", "江苏省", "3201", "南京市", "3205", "苏州市"},
            {"33", "浙江省", "3301", "杭州市", "3302", "宁波市"},
            {"44", "广东省", "4401", "广州市", "4403", "深圳市", "4406", "佛山市"},
            {"51", "四川省", "5101", "成都市"},
    };

    /** Branch places per city id: every bank has a 营业部 and one branch per place. */
    static final String[][] BRANCH_PLACES = {
            {"1101", "东城", "西城", "朝阳", "海淀"},
            {"3101", "黄浦", "徐汇", "浦东"},
            {"3201", "玄武", "秦淮", "鼓楼"},
            {"3205", "虎丘", "吴中", "姑苏"},
            {"3301", "上城", "西湖", "滨江"},
            {"3302", "海曙", "鄞州"},
            {"4401", "荔湾", "越秀", "天河"},
            {"4403", "罗湖", "福田", "南山", "宝安", "龙岗"},
            {"4406", "禅城", "南海", "顺德"},
            {"5101", "锦江", "青羊", "武侯"},
    };

    private CardApi() {
    }

    static void register(StubServer s) {
        s.register("c_pubData", CardApi::pubData);
        s.register("c_getBindCard", CardApi::getBindCard);
        s.register("c_bindDefCard", CardApi::bindDefCard);
        s.register("c_delBankCard", CardApi::delBankCard);
        s.register("c_queryAvailDrawMoney", CardApi::queryAvailDrawMoney);
        s.register("c_calculateDrawFee", CardApi::calculateDrawFee);
        s.register("c_webDrawAdd", CardApi::webDrawAdd);
        s.register("c_getAjaxCnaps", CardApi::getAjaxCnaps);
        s.register("c_pWebDrawBankAdd", CardApi::webDrawBankAdd);
        s.register("c_checkUserPayPwd", CardApi::checkUserPayPwd);
        s.register("c_checkCardFourStates", CardApi::checkCardFourStates);
        s.register("c_validateCardFour", CardApi::validateCardFour);
        s.register("c_queryCardBin", CardApi::queryCardBin);
        s.register("c_queryQuikPayState", CardApi::queryQuickPayState);
        s.register("c_quickPaySms", CardApi::quickPaySms);
        s.register("c_openQuickPay", CardApi::openQuickPay);
        s.register("c_bindingCredit", CardApi::bindingCredit);
        s.register("c_quickPay", CardApi::quickPay);
        s.register("c_creditPay", CardApi::creditPay);
        s.register("c_quickPaySMS", CardApi::quickPaySmsCheck);
        StubServer.Handler agreement = r -> Reply.page("快捷支付服务协议\n"
                + "一、开通快捷支付后，用户可凭支付密码和短信验证码使用已绑定的银行卡付款。\n"
                + "二、银行卡须为用户本人名下的卡，预留手机号须与注册手机号一致。\n"
                + "三、用户可随时删除已绑定的银行卡以关闭快捷支付。");
        s.register("c_quickPayAgreement", agreement);
        // AgreementAct loads the same page by its address, with no tradeId
        s.register("/server/agreement/serviceAgreement.do", agreement);
        s.register("c_attachment_info", CardApi::attachmentInfo);
        s.register("c_addPersonRealInfo_with_attachment", CardApi::addPersonRealInfo);
        s.register("c_upateAttachment", CardApi::updateAttachment);
    }

    // ---- reference data ----

    /** The BIN row of the card number, or null. */
    static String[] bin(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,20}")) {
            return null;
        }
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) {
                return b;
            }
        }
        return null;
    }

    static Store.Bank bankByNo(Store st, String bankNo) {
        synchronized (st) {
            for (Store.Bank b : st.banks) {
                if (b.bankNo.equals(bankNo)) {
                    return b;
                }
            }
        }
        return null;
    }

    static Store.Bank bankByName(Store st, String name) {
        synchronized (st) {
            for (Store.Bank b : st.banks) {
                if (b.name.equals(name)) {
                    return b;
                }
            }
        }
        return null;
    }

    static Store.Bank bankByCode(Store st, String code) {
        synchronized (st) {
            for (Store.Bank b : st.banks) {
                if (b.code.equals(code)) {
                    return b;
                }
            }
        }
        return null;
    }

    static String[] province(String id) {
        for (String[] p : PROVINCES) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The city's name when the city id lies in the province, else null. */
    static String cityName(String provinceId, String cityId) {
        String[] p = province(provinceId);
        if (p != null) {
            for (int i = 2; i + 1 < p.length; i += 2) {
                if (p[i].equals(cityId)) {
                    return p[i + 1];
                }
            }
        }
        return null;
    }

    static String cityName(String cityId) {
        for (String[] p : PROVINCES) {
            String name = cityName(p[0], cityId);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /** Every branch of the bank in the city: {name, CNAPS code}. */
    static List<String[]> branches(Store.Bank bank, String cityId) {
        List<String[]> out = new ArrayList<String[]>();
        String city = cityName(cityId);
        if (city == null) {
            return out;
        }
        String cityShort = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        out.add(new String[] {bank.name + cityShort + "分行营业部", cnaps(bank, cityId, 0)});
        for (String[] places : BRANCH_PLACES) {
            if (places[0].equals(cityId)) {
                for (int i = 1; i < places.length; i++) {
                    out.add(new String[] {bank.name + cityShort + places[i] + "支行", cnaps(bank, cityId, i)});
                }
            }
        }
        return out;
    }

    /** 12-digit CNAPS code: bank number, city id, 0, two-digit branch number, check digit. */
    static String cnaps(Store.Bank bank, String cityId, int n) {
        String body = bank.bankNo + cityId + "0" + String.format("%02d", n);
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return body + ((10 - sum % 10) % 10);
    }

    // ---- checks ----

    static boolean isChineseName(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5]{2,15}");
    }

    /** 18-digit resident ID number with a valid check character. */
    static boolean isIdNumber(String id) {
        if (id == null || !id.toUpperCase().matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String codes = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return codes.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Non-negative money with at most two decimals, or null. */
    static BigDecimal money(String s) {
        if (s == null || !s.trim().matches("\\d+(\\.\\d{0,2})?")) {
            return null;
        }
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.UNNECESSARY);
    }

    /** null when the pay password is right, else the failure to answer. */
    static Reply payPwdFailure(Store.User u, String payPwd) {
        String stored;
        synchronized (u) {
            stored = u.payPwd;
        }
        if (stored == null) {
            return Reply.fail("E301", "请先设置支付密码");
        }
        if (!stored.equals(payPwd)) {
            return Reply.fail("E302", "支付密码错误");
        }
        return null;
    }

    /** Checks the code last sent to the mobile and spends it. */
    static boolean useCode(Request r, String mobile, String code) {
        if (mobile == null || code == null || code.isEmpty() || !AccountApi.codeMatches(r, mobile, code)) {
            return false;
        }
        r.store.clearSmsCode(mobile);
        return true;
    }

    static String mobileOf(Store.User u) {
        synchronized (u) {
            return u.mobile;
        }
    }

    /**
     * null when name and ID number may be the user's: they match the identity the user already
     * has, or the user has none yet; else the failure text.
     */
    static String identityMismatch(Store.User u, String name, String idNo) {
        if (!isChineseName(name)) {
            return "持卡人姓名不正确";
        }
        if (!isIdNumber(idNo)) {
            return "身份证号码不正确";
        }
        synchronized (u) {
            if (u.name != null && !u.name.isEmpty() && !u.name.equals(name)) {
                return "持卡人姓名与实名信息不一致";
            }
            if (u.idNumber != null && !u.idNumber.isEmpty() && !u.idNumber.equalsIgnoreCase(idNo)) {
                return "身份证号码与实名信息不一致";
            }
        }
        return null;
    }

    /** Keeps the checked identity when the user had none. */
    static void learnIdentity(Store.User u, String name, String idNo) {
        synchronized (u) {
            if (u.name == null || u.name.isEmpty()) {
                u.name = name;
            }
            if (u.idNumber == null || u.idNumber.isEmpty()) {
                u.idNumber = idNo.toUpperCase();
            }
        }
    }

    static boolean hasIdentity(Store.User u) {
        synchronized (u) {
            return u.name != null && !u.name.isEmpty() && u.idNumber != null && !u.idNumber.isEmpty();
        }
    }

    // ---- public data at the card paths ----

    static Reply pubData(Request r) {
        String path = r.path == null ? "" : r.path;
        if (path.endsWith("/cardBin.html")) {
            List<Map<String, Object>> rows = Reply.rows();
            synchronized (r.store) {
                for (Store.Bank b : r.store.banks) {
                    rows.add(Reply.row("bankid", b.bankNo, "abname", b.name, "bank_code", b.code, "logo", ""));
                }
            }
            return Reply.ok().items("bank", rows);
        }
        if (path.endsWith("/province.html")) {
            List<Map<String, Object>> rows = Reply.rows();
            for (String[] p : PROVINCES) {
                rows.add(Reply.row("province_id", p[0], "province_name", p[1]));
            }
            return Reply.ok().items("province", rows);
        }
        if (path.endsWith("/city.html")) {
            // no province chosen yet: no cities
            String provinceId = r.text("province_id");
            String[] p = province(provinceId);
            if (p == null && !provinceId.isEmpty()) {
                return Reply.fail("E501", "请选择省份");
            }
            List<Map<String, Object>> rows = Reply.rows();
            for (int i = 2; p != null && i + 1 < p.length; i += 2) {
                rows.add(Reply.row("city_id", p[i], "city_name", p[i + 1]));
            }
            return Reply.ok().items("city", rows);
        }
        return PubApi.pubData(r);
    }

    // ---- cards ----

    static Map<String, Object> cardRow(Store st, Store.Card c) {
        Store.Bank bank = bankByNo(st, c.bankNo);
        synchronized (st) {
            return Reply.row("seq_id", c.seqId, "bank_id", c.bankNo, "abname", bank == null ? "" : bank.name,
                    "account_no", c.accountNo, "account_card_type", c.cardType,
                    "def_card_status", c.defaultCard ? "1" : "0", "logo", "",
                    "status", c.quickPay ? "1" : "0", "yzf_signid", c.quickPay ? "S" + c.seqId : "",
                    "mobile", c.mobile == null ? "" : c.mobile,
                    "expiry_date", c.expiryDate == null ? "" : c.expiryDate,
                    "cvv", c.cvv == null ? "" : c.cvv);
        }
    }

    static Reply getBindCard(Request r) {
        Store.User u = r.requireUser();
        boolean withdrawOnly = "1".equals(r.text("withdraw"));
        List<Map<String, Object>> rows = Reply.rows();
        for (Store.Card c : r.store.cards(u.phone)) {
            if (!withdrawOnly || "1".equals(c.cardType)) {
                rows.add(cardRow(r.store, c));
            }
        }
        return Reply.ok().items("bankList", rows);
    }

    static Reply bindDefCard(Request r) {
        Store.User u = r.requireUser();
        Store.Card c = r.store.card(u.phone, r.text("seq_id"));
        if (c == null) {
            return Reply.fail("E601", "银行卡不存在");
        }
        if (!"1".equals(c.cardType)) {
            return Reply.fail("E602", "该类卡不能设置为默认提现卡");
        }
        r.store.setDefaultCard(c);
        return Reply.ok();
    }

    static Reply delBankCard(Request r) {
        Store.User u = r.requireUser();
        Store.Card c = r.store.card(u.phone, r.text("seq_id"));
        if (c == null) {
            return Reply.fail("E601", "银行卡不存在");
        }
        r.store.removeCard(c);
        return Reply.ok();
    }

    // ---- withdrawal ----

    static Reply queryAvailDrawMoney(Request r) {
        Store.User u = r.requireUser();
        synchronized (u) {
            return Reply.ok().put("money", u.balance.toPlainString());
        }
    }

    static BigDecimal immediateFee(BigDecimal amount) {
        return amount.multiply(IMMEDIATE_RATE).setScale(2, RoundingMode.UP).max(MIN_IMMEDIATE_FEE);
    }

    static Reply calculateDrawFee(Request r) {
        r.requireUser();
        BigDecimal amount = money(r.get("amount"));
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("E701", "请输入正确的提现金额");
        }
        BigDecimal immediate = immediateFee(amount);
        return Reply.ok().put("immediateProcessFee", immediate.toPlainString())
                .put("totalFee", immediate.add(DRAW_FEE).toPlainString());
    }

    static String md5Hex(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static Reply webDrawAdd(Request r) throws Exception {
        Store.User u = r.requireUser();
        String seqId = r.text("seq_id");
        String payPwd = r.get("payPwd");
        String amountText = r.text("amount");
        String sign = md5Hex("c_webDrawAdd" + seqId + payPwd + amountText + SIGN_KEY);
        if (!sign.equalsIgnoreCase(r.text("sign"))) {
            return Reply.fail("E702", "签名错误");
        }
        Reply bad = payPwdFailure(u, payPwd);
        if (bad != null) {
            return bad;
        }
        Store.Card card = r.store.card(u.phone, seqId);
        if (card == null || !"1".equals(card.cardType)) {
            return Reply.fail("E703", "请选择提现储蓄卡");
        }
        BigDecimal amount = money(amountText);
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("E701", "请输入正确的提现金额");
        }
        BigDecimal min;
        BigDecimal max;
        synchronized (r.store) {
            min = r.store.drawMinAmount;
            max = r.store.drawMaxAmount;
        }
        if (amount.compareTo(min) < 0) {
            return Reply.fail("E704", "提现金额不能小于" + min.toPlainString() + "元");
        }
        if (amount.compareTo(max) > 0) {
            return Reply.fail("E705", "提现金额不能大于" + max.toPlainString());
        }
        BigDecimal fee = immediateFee(amount).add(DRAW_FEE);
        if (amount.compareTo(fee) <= 0) {
            return Reply.fail("E706", "提现金额不足以支付手续费");
        }
        BigDecimal left;
        synchronized (u) {
            if (u.balance.compareTo(amount) < 0) {
                return Reply.fail("E707", "可提现余额不足");
            }
            u.balance = u.balance.subtract(amount);
            left = u.balance;
        }
        Store.Trade t = r.store.addTrade(u.phone, Store.Trade.WITHDRAW, amount, Store.Trade.PROCESSING);
        r.store.addWithdrawal(t.orderId, u.phone, seqId, amount, fee);
        return Reply.ok().put("order_id", t.orderId).put("fee", fee.toPlainString())
                .put("user_avail_money", left.toPlainString());
    }

    // ---- withdrawal card ----

    static Reply getAjaxCnaps(Request r) {
        r.requireUser();
        Store.Bank bank = bankByName(r.store, r.text("bank_name"));
        if (bank == null) {
            return Reply.fail("E801", "请选择开户银行");
        }
        String cityId = r.text("city");
        if (cityName(cityId) == null) {
            return Reply.fail("E802", "请先选择城市");
        }
        String keyword = r.text("batch");
        List<Map<String, Object>> rows = Reply.rows();
        for (String[] b : branches(bank, cityId)) {
            if (b[0].contains(keyword)) {
                rows.add(Reply.row("batch", b[0], "cnaps", b[1]));
            }
        }
        if (rows.isEmpty()) {
            return Reply.fail("E803", "没有找到符合条件的支行");
        }
        return Reply.ok().items("cnapsList", rows);
    }

    static Reply webDrawBankAdd(Request r) {
        Store.User u = r.requireUser();
        Reply bad = payPwdFailure(u, r.get("payPwd"));
        if (bad != null) {
            return bad;
        }
        if (!useCode(r, mobileOf(u), r.text("validate_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        if (!hasIdentity(u)) {
            return Reply.fail("E804", "请先完成实名认证");
        }
        Store.Bank bank = bankByNo(r.store, r.text("bank_id"));
        String accountNo = r.text("account_no");
        String[] bin = bin(accountNo);
        if (bank == null || bin == null || !bin[1].equals(bank.bankNo)) {
            return Reply.fail("E805", "卡号与开户银行不符");
        }
        if (!"1".equals(bin[2])) {
            return Reply.fail("E806", "提现卡须为储蓄卡");
        }
        String province = r.text("province");
        String city = r.text("city");
        if (cityName(province, city) == null) {
            return Reply.fail("E807", "开户城市不正确");
        }
        String branch = r.text("batch");
        String cnaps = r.text("cnaps");
        boolean known = false;
        for (String[] b : branches(bank, city)) {
            known |= b[0].equals(branch) && b[1].equals(cnaps);
        }
        if (!known) {
            return Reply.fail("E808", "开户支行不正确");
        }
        synchronized (r.store) {
            if (r.store.cardByNumber(u.phone, accountNo) != null) {
                return Reply.fail("E809", "该银行卡已绑定");
            }
            Store.Card c = r.store.addCard(u.phone, accountNo, bank.bankNo, "1");
            c.province = province;
            c.city = city;
            c.branch = branch;
            c.cnaps = cnaps;
            c.mobile = mobileOf(u);
            return Reply.ok().put("seq_id", c.seqId);
        }
    }

    // ---- checks of the pay password, the card and the holder ----

    static Reply checkUserPayPwd(Request r) {
        Store.User u = r.requireUser();
        Reply bad = payPwdFailure(u, r.get("payPwd"));
        return bad != null ? bad : Reply.ok();
    }

    /** Whether the user's name and ID number were checked (real-name certified or a card's four elements). */
    static Reply checkCardFourStates(Request r) {
        Store.User u = r.requireUser();
        synchronized (u) {
            boolean checked = hasIdentity(u);
            return Reply.ok().put("checkCardFourResult", checked ? "true" : "false")
                    .put("real_name", checked ? u.name : "")
                    .put("id_number", checked ? u.idNumber : "");
        }
    }

    /** The bank's four-element check: retCode "00" when card, name, ID number and mobile agree. */
    static Reply validateCardFour(Request r) {
        Store.User u = r.requireUser();
        String cardNo = r.text("card_no");
        String name = r.text("name");
        String idNo = r.text("id_no");
        String retMsg = null;
        if (bin(cardNo) == null) {
            retMsg = "银行卡号不正确";
        } else if (!r.text("mobile").equals(mobileOf(u))) {
            retMsg = "手机号与银行预留手机号不一致";
        } else {
            retMsg = identityMismatch(u, name, idNo);
        }
        if (retMsg != null) {
            return Reply.ok().put("retCode", "01").put("retMsg", retMsg);
        }
        learnIdentity(u, name, idNo);
        return Reply.ok().put("retCode", "00").put("retMsg", "验证一致");
    }

    static Reply queryCardBin(Request r) {
        String[] bin = bin(r.text("card_no"));
        Store.Bank bank = bin == null ? null : bankByNo(r.store, bin[1]);
        if (bank == null) {
            return Reply.fail("E901", "查询卡bin信息失败");
        }
        return Reply.ok().put("card_type", bin[2]).put("card_name", bin[3]).put("bank_name", bank.name)
                .put("bank_code", bank.code);
    }

    static Reply queryQuickPayState(Request r) {
        Store.User u = r.requireUser();
        boolean open = false;
        for (Store.Card c : r.store.cards(u.phone)) {
            synchronized (r.store) {
                open |= c.quickPay;
            }
        }
        return Reply.ok().put("quick_flag", open ? "1" : "0");
    }

    // ---- quick pay ----

    /** The SMS code of the quick-pay opening form, sent to the user's mobile. */
    static Reply quickPaySms(Request r) {
        Store.User u = r.requireUser();
        String mobile = r.text("mobile");
        if (!mobile.equals(mobileOf(u)) || !useCode(r, mobile, r.text("check_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        r.session.quickPaySmsMobile = mobile;
        return Reply.ok();
    }

    static Reply openQuickPay(Request r) {
        Store.User u = r.requireUser();
        if (!mobileOf(u).equals(r.session.quickPaySmsMobile)) {
            return Reply.fail("E1001", "请先验证短信验证码");
        }
        Store.Bank bank = bankByCode(r.store, r.text("deposit_bank_code"));
        if (bank == null) {
            return Reply.fail("E1002", "请选择开户银行");
        }
        String cardType = r.text("card_type");
        String cardNo = r.text("deposit_card_no");
        String[] bin = bin(cardNo);
        if (bin == null || !bin[1].equals(bank.bankNo)) {
            return Reply.fail("E805", "卡号与开户银行不符");
        }
        if (!bin[2].equals(cardType) && !("2".equals(cardType) && "3".equals(bin[2]))) {
            return Reply.fail("E1003", "卡号与卡类型不符");
        }
        String name = r.text("deposit_name");
        String idNo = r.text("user_id_card");
        String mismatch = identityMismatch(u, name, idNo);
        if (mismatch != null) {
            return Reply.fail("E1004", mismatch);
        }
        String tel = r.text("deposit_bank_tel");
        if (!AccountApi.isMobile(tel)) {
            return Reply.fail("E101", "请输入正确的手机号码");
        }
        String expiry = r.text("validity_year");
        String cvv = r.text("cvvno");
        if (!"1".equals(cardType) && (!expiry.matches("\\d{4}") || !cvv.matches("\\d{3}"))) {
            return Reply.fail("E1005", "信用卡有效期或CVV2不正确");
        }
        String payPwd = r.get("pay_pwd");
        synchronized (u) {
            if (payPwd != null) {
                if (!PasswordApi.isPayPwd(payPwd)) {
                    return Reply.fail("E303", "支付密码格式不正确");
                }
            } else if (u.payPwd == null) {
                return Reply.fail("E301", "请先设置支付密码");
            }
        }
        synchronized (r.store) {
            Store.Card c = r.store.cardByNumber(u.phone, cardNo);
            if (c != null && c.quickPay) {
                return Reply.fail("E1006", "该卡已开通快捷支付");
            }
            if (c == null) {
                c = r.store.addCard(u.phone, cardNo, bank.bankNo, bin[2]);
            }
            c.mobile = tel;
            if (!"1".equals(cardType)) {
                c.expiryDate = expiry.substring(0, 2) + "/" + expiry.substring(2);
                c.cvv = cvv;
            }
            c.quickPay = true;
        }
        learnIdentity(u, name, idNo);
        if (payPwd != null) {
            synchronized (u) {
                u.payPwd = payPwd;
            }
        }
        r.session.quickPaySmsMobile = null;
        return Reply.ok();
    }

    /** Binds a credit card with its expiry (MM/YY), CVV and the code sent to the user's mobile. */
    static Reply bindingCredit(Request r) {
        Store.User u = r.requireUser();
        String mobile = r.text("mobile");
        if (!mobile.equals(mobileOf(u))) {
            return Reply.fail("E1101", "手机号与账户手机号不一致");
        }
        if (!useCode(r, mobile, r.text("validate_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        if (!hasIdentity(u)) {
            return Reply.fail("E804", "请先完成实名认证");
        }
        String cardNo = r.text("card_no");
        String[] bin = bin(cardNo);
        if (bin == null || "1".equals(bin[2])) {
            return Reply.fail("E1102", "请输入正确的信用卡号");
        }
        String expiry = r.text("expiryDate");
        String cvv = r.text("cvv");
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            return Reply.fail("E1103", "信用卡有效期不正确");
        }
        if (!cvv.matches("\\d{3}")) {
            return Reply.fail("E1104", "CVV码不正确");
        }
        synchronized (r.store) {
            if (r.store.cardByNumber(u.phone, cardNo) != null) {
                return Reply.fail("E809", "该银行卡已绑定");
            }
            Store.Card c = r.store.addCard(u.phone, cardNo, bin[1], bin[2]);
            c.mobile = mobile;
            c.expiryDate = expiry;
            c.cvv = cvv;
            return Reply.ok().put("seq_id", c.seqId);
        }
    }

    /**
     * The user's bound credit card whose expiry and CVV match; null and the failure in out[0]
     * otherwise.
     */
    static Store.Card creditCard(Request r, Store.User u, String cardNo, String expiry, String cvv, Reply[] out) {
        Store.Card c = r.store.cardByNumber(u.phone, cardNo);
        if (c == null || "1".equals(c.cardType)) {
            out[0] = Reply.fail("E1201", "请先绑定该信用卡");
            return null;
        }
        synchronized (r.store) {
            if (!normExpiry(expiry).equals(normExpiry(c.expiryDate)) || !cvv.equals(c.cvv)) {
                out[0] = Reply.fail("E1202", "信用卡有效期或CVV码不正确");
                return null;
            }
        }
        return c;
    }

    static String normExpiry(String s) {
        return s == null ? "" : s.replace("/", "");
    }

    /** Sends the activation (payment) code of a bound credit card to the phone kept at the bank. */
    static Reply quickPay(Request r) {
        Store.User u = r.requireUser();
        Reply[] bad = new Reply[1];
        Store.Card c = creditCard(r, u, r.text("card_no"), r.text("expiryDate"), r.text("cvv"), bad);
        if (c == null) {
            return bad[0];
        }
        String mobile = r.text("mobile");
        synchronized (r.store) {
            if (!mobile.equals(c.mobile)) {
                return Reply.fail("E1203", "手机号与银行预留手机号不一致");
            }
        }
        BigDecimal amount = money(r.get("amount"));
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("E701", "金额不正确");
        }
        r.store.newSmsCode(mobile);
        r.session.quickPayPendingCard = c.seqId;
        return Reply.ok().put("code", "1");
    }

    /** Sends the payment code of a credit-card payment to the phone kept at the bank. */
    static Reply creditPay(Request r) {
        Store.User u = r.requireUser();
        Reply[] bad = new Reply[1];
        Store.Card c = creditCard(r, u, r.text("card_no"), r.text("expiry_date"), r.text("cvv"), bad);
        if (c == null) {
            return bad[0];
        }
        String mobile = r.text("mobile");
        synchronized (r.store) {
            if (!mobile.equals(c.mobile)) {
                return Reply.fail("E1203", "手机号与银行预留手机号不一致");
            }
        }
        BigDecimal amount = money(r.get("amount"));
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("E701", "金额不正确");
        }
        r.store.newSmsCode(mobile);
        return Reply.ok();
    }

    /** Checks the activation code c_quickPay sent and opens quick pay on that card. */
    static Reply quickPaySmsCheck(Request r) {
        Store.User u = r.requireUser();
        if (!u.userId.equals(r.text("merchant_no"))) {
            return Reply.fail("E1301", "商户号不正确");
        }
        Store.Card c = r.session.quickPayPendingCard == null ? null
                : r.store.card(u.phone, r.session.quickPayPendingCard);
        if (c == null) {
            return Reply.fail("E1302", "请先获取短信验证码");
        }
        String mobile;
        synchronized (r.store) {
            mobile = c.mobile;
        }
        if (!useCode(r, mobile, r.text("verifyCode"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        synchronized (r.store) {
            c.quickPay = true;
        }
        r.session.quickPayPendingCard = null;
        return Reply.ok().put("code", "1");
    }

    // ---- real-name certification ----

    /** The attachment kinds, as the app names its parameters attachment_KIND. */
    static final String[] ATTACHMENTS = {"id_card_positive", "id_card_side", "identification",
            "bank_card_positive", "bank_card_side", "business_license", "other"};

    static Reply attachmentInfo(Request r) {
        Store.User u = r.requireUser();
        if (!u.userId.equals(r.text("merchant_no"))) {
            return Reply.fail("E1301", "商户号不正确");
        }
        synchronized (u) {
            Reply reply = Reply.ok().put("user_real_name", u.name).put("user_id_card", u.idNumber)
                    .put("province", u.province).put("city", u.city).put("sale_address", u.saleAddress)
                    .put("version", "new");
            for (String kind : ATTACHMENTS) {
                String name = u.attachments.get(kind);
                reply.put("attachment_" + kind, name == null ? "" : "/upload/" + name + ",");
            }
            return reply;
        }
    }

    /** The attachments of the request that name an upload; null (and the failure in out[0]) for an unknown one. */
    static Map<String, String> attachments(Request r, Reply[] out) {
        Map<String, String> found = new java.util.LinkedHashMap<String, String>();
        for (String kind : ATTACHMENTS) {
            String name = r.text("attachment_" + kind);
            if (name.isEmpty() || "none".equals(name)) {
                continue;
            }
            if (r.store.upload(name) == null) {
                out[0] = Reply.fail("E1401", "附件不存在，请重新上传");
                return null;
            }
            found.put(kind, name);
        }
        return found;
    }

    static Reply addPersonRealInfo(Request r) {
        Store.User u = r.requireUser();
        synchronized (u) {
            if ("1".equals(u.realNameStatus)) {
                return Reply.fail("E1402", "已通过实名认证");
            }
            if ("2".equals(u.realNameStatus)) {
                return Reply.fail("E1403", "实名认证审核中");
            }
        }
        String name = r.text("name");
        String idNo = r.text("indentity");
        String mismatch = identityMismatch(u, name, idNo);
        if (mismatch != null) {
            return Reply.fail("E1004", mismatch);
        }
        String province = r.text("province");
        String city = r.text("city");
        if (cityName(province, city) == null) {
            return Reply.fail("E807", "请选择省份城市");
        }
        String address = r.text("sale_address");
        if (address.isEmpty()) {
            return Reply.fail("E1404", "请输入详细的经营地址");
        }
        Reply[] bad = new Reply[1];
        Map<String, String> files = attachments(r, bad);
        if (files == null) {
            return bad[0];
        }
        synchronized (u) {
            u.name = name;
            u.idNumber = idNo.toUpperCase();
            u.province = province;
            u.city = city;
            u.saleAddress = address;
            u.attachments.putAll(files);
            u.realNameStatus = "2";
        }
        return Reply.ok();
    }

    static Reply updateAttachment(Request r) {
        Store.User u = r.requireUser();
        synchronized (u) {
            if (!"1".equals(u.realNameStatus) && !"2".equals(u.realNameStatus)) {
                return Reply.fail("E1405", "请先提交实名认证");
            }
        }
        Reply[] bad = new Reply[1];
        Map<String, String> files = attachments(r, bad);
        if (files == null) {
            return bad[0];
        }
        if (files.isEmpty()) {
            return Reply.fail("E1406", "请选择要上传的资料");
        }
        synchronized (u) {
            u.attachments.putAll(files);
        }
        return Reply.ok();
    }
}
