// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shenzhen Tong (transit card in the bracelet) and in-app payment (client/bracelet/*.html,
 * client/biz/weChatAppPay.html):
 * activation c_szt_activateRequest / c_szt_activateInitResponse / c_szt_activateResponse;
 * recharge c_szt_queryUnfinishedOrder, c_szt_createOrder, c_szt_payOrder (from the account balance),
 * c_szt_rechargeRequest, c_szt_rechargeInitResponse, c_szt_rechargeResult; unfinished orders
 * c_szt_queryRechargeResult and c_szt_refund; card records c_syncSztTradeRecord; WeChat prepay
 * weChatAppCode. State is in {@link Store#szt}.
 *
 * The card is driven with APDUs the server hands out and whose answers the app sends back. The
 * card and this issuer share one key per card ({@link #mac}): the server checks the card's MAC1
 * and TAC and signs its own commands (external authentication, activation flag, credit for load).
 */
final class SztApi {

    /** Terminal id the server loads cards with (6 bytes, hex). */
    static final String TERMINAL = "440300000001";
    /** Transaction type of a load in the card's records. */
    static final String TYPE_LOAD = "02";

    static final String SELECT_SZT = "00A40000021001";
    static final String READ_CARD_NO = "00B0950C08";
    static final String GET_CHALLENGE = "0084000004";
    static final String READ_ISSUER_FILE = "00B0960020";
    static final String READ_HOLDER_FILE = "00B0970030";
    static final String UPDATE_ACTIVATION = "04D6951D05";

    /** The pay gateway (AppConfig.partnerPayUrl), asked without tradeId. */
    static final String PARTNER_PAY_PATH = "/center/proxy/partner/v1/pay.jsp";
    static final String PARTNER_ID = "880000000000101";
    /** The merchant key the quick pay orders are signed with; the app only carries its index. */
    private static final String PARTNER_SECRET = "stub-partner-secret";

    private SztApi() {
    }

    static void register(StubServer s) {
        s.register("c_szt_activateRequest", SztApi::activateRequest);
        s.register("c_szt_activateInitResponse", SztApi::activateInitResponse);
        s.register("c_szt_activateResponse", SztApi::activateResponse);
        s.register("c_szt_queryUnfinishedOrder", SztApi::queryUnfinishedOrder);
        s.register("c_szt_createOrder", SztApi::createOrder);
        s.register("c_szt_payOrder", SztApi::payOrder);
        s.register("c_szt_rechargeRequest", SztApi::rechargeRequest);
        s.register("c_szt_rechargeInitResponse", SztApi::rechargeInitResponse);
        s.register("c_szt_rechargeResult", SztApi::rechargeResult);
        s.register("c_szt_queryRechargeResult", SztApi::queryRechargeResult);
        s.register("c_szt_refund", SztApi::refund);
        s.register("c_syncSztTradeRecord", SztApi::syncTradeRecord);
        s.register("weChatAppCode", SztApi::weChatAppCode);
        s.register("quickPayInsertOrder", SztApi::quickPayInsertOrder);
        s.register(PARTNER_PAY_PATH, SztApi::partnerPay);
    }

    // ---- the key shared by issuer and card ----

    /** MAC of the hex data under the card's key: 4 bytes of HMAC-SHA256, as 8 upper-case hex digits. */
    static String mac(String cardNo, String hexData) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(("SZT" + cardNo.toUpperCase()).getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            byte[] out = m.doFinal(hexData.toUpperCase().getBytes(StandardCharsets.US_ASCII));
            return hex(out).substring(0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The data of a card answer whose status word is 9000, upper case; null otherwise. */
    static String dataOf(String rapdu) {
        if (rapdu == null) {
            return null;
        }
        String r = rapdu.trim().toUpperCase();
        if (r.length() < 4 || !r.endsWith("9000") || !r.matches("[0-9A-F]*")) {
            return null;
        }
        return r.substring(0, r.length() - 4);
    }

    // ---- activation ----

    /** Asks the card for its number and a challenge; "00" when the user's card is active already. */
    static Reply activateRequest(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            if ("1".equals(u.sztActivateState)) {
                return Reply.ok().put("retCode", "00");
            }
            szt.activations.put(u.phone, new Szt.Activation());
        }
        return Reply.ok().put("retCode", "30")
                .put("apdu01", SELECT_SZT)
                .put("apdu02", READ_CARD_NO)
                .put("apdu03", GET_CHALLENGE);
    }

    /**
     * rapdu01 the card's file control information, rapdu02 its number, rapdu03 its challenge.
     * Answers the external authentication and the activation flag update, both under the card's key.
     */
    static Reply activateInitResponse(Request r) {
        Store.User u = r.requireUser();
        String fci = dataOf(r.get("rapdu01"));
        String cardNo = dataOf(r.get("rapdu02"));
        String challenge = dataOf(r.get("rapdu03"));
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Activation a = szt.activations.get(u.phone);
            if (a == null) {
                return Reply.fail("E701", "请先发起激活请求");
            }
            if (fci == null || cardNo == null || cardNo.length() != 16 || challenge == null
                    || challenge.length() != 8 || !fci.contains(cardNo)) {
                szt.activations.remove(u.phone);
                return Reply.ok().put("retCode", "99");
            }
            Szt.Card card = szt.card(cardNo);
            if (card != null && card.activated && !u.phone.equals(card.ownerPhone)) {
                szt.activations.remove(u.phone);
                return Reply.fail("E702", "该深圳通卡已被其他用户激活");
            }
            a.cardNo = cardNo;
            a.challenge = challenge;
        }
        String auth = "0082000004" + mac(cardNo, challenge);
        String flag = UPDATE_ACTIVATION + "01" + mac(cardNo, challenge + UPDATE_ACTIVATION + "01");
        return Reply.ok().put("retCode", "30").put("apdu01", auth).put("apdu02", flag).put("cardno", cardNo);
    }

    /** rapdu01 / rapdu02: the status words of the two commands; both 9000 activate the card. */
    static Reply activateResponse(Request r) {
        Store.User u = r.requireUser();
        String sn = r.text("bracelet_sn");
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Activation a = szt.activations.remove(u.phone);
            if (a == null || a.cardNo == null) {
                return Reply.fail("E701", "请先发起激活请求");
            }
            if (!"9000".equals(r.text("rapdu01")) || !"9000".equals(r.text("rapdu02"))) {
                return Reply.ok().put("retCode", "99");
            }
            Szt.Card card = szt.addCard(a.cardNo);
            card.activated = true;
            card.ownerPhone = u.phone;
            card.braceletSn = sn.isEmpty() ? card.braceletSn : sn;
        }
        synchronized (u) {
            u.sztActivateState = "1";
        }
        return Reply.ok().put("retCode", "00");
    }

    // ---- orders ----

    static Reply queryUnfinishedOrder(Request r) {
        Store.User u = r.requireUser();
        Szt.Order o = r.store.szt.unfinishedOrder(u.phone);
        return Reply.ok().put("order_no", o == null ? "" : o.orderNo);
    }

    /** amount: whole yuan; dev_sn: the bracelet whose activated card is to be loaded. */
    static Reply createOrder(Request r) {
        Store.User u = r.requireUser();
        String sn = r.text("dev_sn");
        int amount;
        try {
            amount = Integer.parseInt(r.text("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return Reply.fail("E711", "充值金额不正确");
        }
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Card card = szt.cardOfBracelet(sn);
            if (card == null || !card.activated || !u.phone.equals(card.ownerPhone)) {
                return Reply.fail("E712", "手环中的深圳通卡未激活");
            }
            if (szt.unfinishedOrder(u.phone) != null) {
                return Reply.fail("E713", "您有未完成的充值订单，请先继续充值");
            }
            Szt.Order o = szt.addOrder(u.phone, sn, amount);
            o.cardNo = card.cardNo;
            return Reply.ok().put("order_no", o.orderNo).put("amount", amount);
        }
    }

    /** Pays the order from the account balance. */
    static Reply payOrder(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Order o = ownOrder(szt, u, r.text("order_no"));
            if (o == null) {
                return Reply.fail("E714", "充值订单不存在");
            }
            if (!Szt.CREATED.equals(o.state)) {
                return Reply.fail("E715", "订单已支付");
            }
            BigDecimal amount = new BigDecimal(o.amount);
            synchronized (u) {
                if (u.balance.compareTo(amount) < 0) {
                    return Reply.fail("E716", "账户余额不足");
                }
                u.balance = u.balance.subtract(amount).setScale(2);
            }
            o.state = Szt.PAID;
            o.trade = r.store.addTrade(u.phone, Store.Trade.SZT_RECHARGE, amount, Store.Trade.PROCESSING);
            return Reply.ok().put("order_no", o.orderNo).put("pay_result", "success");
        }
    }

    private static Szt.Order ownOrder(Szt szt, Store.User u, String orderNo) {
        Szt.Order o = szt.order(orderNo);
        return o != null && o.phone.equals(u.phone) ? o : null;
    }

    /**
     * balance: the card's balance in fen as the app read it. A paid order gets the reads and the
     * INITIALIZE FOR LOAD (apdu02..apdu06); an order whose load was issued but not confirmed gets
     * the ten record reads (apdu02..apdu11) that show whether the card took it.
     */
    static Reply rechargeRequest(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Order o = ownOrder(szt, u, r.text("order_no"));
            if (o == null) {
                return Reply.fail("E714", "充值订单不存在");
            }
            if (Szt.CREATED.equals(o.state)) {
                return Reply.fail("E717", "订单未支付");
            }
            if (Szt.REFUNDED.equals(o.state)) {
                return Reply.fail("E718", "订单已退款");
            }
            if (Szt.FINISHED.equals(o.state)) {
                return Reply.ok().put("retCode", "00");
            }
            Reply reply = Reply.ok().put("retCode", "30");
            if (Szt.LOADING.equals(o.state)) {
                for (int i = 1; i <= 10; i++) {
                    reply.put(String.format("apdu%02d", i + 1), readRecord(i));
                }
                return reply;
            }
            long balance;
            try {
                balance = Long.parseLong(r.text("balance"));
            } catch (NumberFormatException e) {
                return Reply.fail("E719", "卡余额不正确");
            }
            if (balance < 0 || balance + o.amount * 100L > szt.cardMaxBalance) {
                return Reply.ok().put("retCode", "99");
            }
            o.requested = true;
            String initForLoad = "805000020B01" + String.format("%08X", o.amount * 100L) + TERMINAL;
            return reply.put("apdu02", READ_CARD_NO)
                    .put("apdu03", readRecord(1))
                    .put("apdu04", READ_ISSUER_FILE)
                    .put("apdu05", READ_HOLDER_FILE)
                    .put("apdu06", initForLoad);
        }
    }

    static String readRecord(int n) {
        return String.format("00B2%02XC417", n);
    }

    /**
     * rapdu01..05 the card's reads, rapdu06 its answer to INITIALIZE FOR LOAD (balance, online
     * counter, key version, algorithm, random, MAC1). A good MAC1 gets the CREDIT FOR LOAD with MAC2.
     */
    static Reply rechargeInitResponse(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Order o = szt.requestedOrder(u.phone);
            if (o == null) {
                return Reply.fail("E720", "没有待圈存的充值订单");
            }
            String cardNo = dataOf(r.get("rapdu02"));
            String init = dataOf(r.get("rapdu06"));
            if (cardNo == null || !cardNo.equalsIgnoreCase(o.cardNo) || init == null || init.length() != 32) {
                return Reply.ok().put("retCode", "99");
            }
            String balance = init.substring(0, 8);
            String atc = init.substring(8, 12);
            String random = init.substring(16, 24);
            String mac1 = init.substring(24, 32);
            String amount = String.format("%08X", o.amount * 100L);
            if (!mac1.equals(mac(cardNo, random + atc + balance + amount + TYPE_LOAD + TERMINAL))) {
                return Reply.ok().put("retCode", "99");
            }
            Date now = new Date();
            o.balanceBefore = Long.parseLong(balance, 16);
            o.onlineAtc = atc;
            o.random = random;
            o.loadDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
            o.loadTime = new SimpleDateFormat("HHmmss", Locale.CHINA).format(now);
            o.state = Szt.LOADING;
            String mac2 = mac(cardNo, random + atc + amount + TYPE_LOAD + TERMINAL + o.loadDate + o.loadTime);
            return Reply.ok().put("retCode", "30")
                    .put("apdu01", "805200000B" + o.loadDate + o.loadTime + mac2);
        }
    }

    /**
     * rapdu01: the card's TAC and status word after the credit. errorCode 00 done, 03 the card's
     * answer does not prove the load, 05 not paid, 06 refunded.
     */
    static Reply rechargeResult(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Order o = ownOrder(szt, u, r.text("order_no"));
            if (o == null) {
                return Reply.fail("E714", "充值订单不存在");
            }
            if (Szt.CREATED.equals(o.state)) {
                return Reply.ok().put("errorCode", "05");
            }
            if (Szt.REFUNDED.equals(o.state)) {
                return Reply.ok().put("errorCode", "06");
            }
            if (Szt.FINISHED.equals(o.state)) {
                return Reply.ok().put("errorCode", "00");
            }
            String tac = dataOf(r.get("rapdu01"));
            if (!Szt.LOADING.equals(o.state) || tac == null) {
                return Reply.ok().put("errorCode", "03");
            }
            long after = o.balanceBefore + o.amount * 100L;
            String expected = mac(o.cardNo, String.format("%08X", after) + o.onlineAtc
                    + String.format("%08X", o.amount * 100L) + TYPE_LOAD + TERMINAL + o.loadDate + o.loadTime);
            if (!expected.equals(tac)) {
                return Reply.ok().put("errorCode", "03");
            }
            finish(szt, o, after);
            return Reply.ok().put("errorCode", "00");
        }
    }

    private static void finish(Szt szt, Szt.Order o, long balanceAfter) {
        o.state = Szt.FINISHED;
        if (o.trade != null) {
            o.trade.status = Store.Trade.SUCCESS;
        }
        Szt.Card card = szt.card(o.cardNo);
        if (card != null) {
            card.balance = balanceAfter;
        }
    }

    /**
     * rapdu01 the card's file control information, rapdu02..rapdu11 its records 1 to 10. A load
     * record of this order (type 02, amount, terminal, date and time) means the card took it: 00.
     * Otherwise 99, and the order is known not to have reached the card.
     */
    static Reply queryRechargeResult(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Order o = null;
            for (Szt.Order each : szt.orders.values()) {
                if (each.phone.equals(u.phone) && Szt.LOADING.equals(each.state)) {
                    o = each;
                }
            }
            if (o == null) {
                return Reply.fail("E721", "没有待确认的充值订单");
            }
            String amount = String.format("%08X", o.amount * 100L);
            for (int i = 2; i <= 11; i++) {
                String rec = dataOf(r.get(String.format("rapdu%02d", i)));
                if (rec == null || rec.length() != 46) {
                    continue;
                }
                if (rec.substring(10, 18).equals(amount) && TYPE_LOAD.equals(rec.substring(18, 20))
                        && TERMINAL.equals(rec.substring(20, 32))
                        && (o.loadDate + o.loadTime).equals(rec.substring(32, 46))) {
                    finish(szt, o, o.balanceBefore + o.amount * 100L);
                    return Reply.ok().put("retCode", "00");
                }
            }
            o.verifiedNotLoaded = true;
            return Reply.ok().put("retCode", "99");
        }
    }

    /** Gives the order's amount back to the account, unless the card may hold it. */
    static Reply refund(Request r) {
        Store.User u = r.requireUser();
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Order o = ownOrder(szt, u, r.text("order_no"));
            if (o == null) {
                return Reply.fail("E714", "充值订单不存在");
            }
            if (Szt.REFUNDED.equals(o.state)) {
                return Reply.fail("E722", "订单已退款");
            }
            if (Szt.FINISHED.equals(o.state)) {
                return Reply.fail("E723", "订单已充值成功，不能退款");
            }
            if (Szt.CREATED.equals(o.state)) {
                return Reply.fail("E717", "订单未支付");
            }
            if (Szt.LOADING.equals(o.state) && !o.verifiedNotLoaded) {
                return Reply.fail("E724", "充值结果未确认，暂不能退款");
            }
            o.state = Szt.REFUNDED;
            if (o.trade != null) {
                o.trade.status = Store.Trade.FAILED;
            }
            synchronized (u) {
                u.balance = u.balance.add(new BigDecimal(o.amount)).setScale(2);
            }
            return Reply.ok().put("order_no", o.orderNo);
        }
    }

    // ---- card records ----

    private static final Pattern JSON_OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern JSON_PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.]+)");

    /** bracelet_sn and szt_trade_record, a JSON array of {terminalNo, tradeAmount, tradeTime, tradeType}. */
    static Reply syncTradeRecord(Request r) {
        Store.User u = r.requireUser();
        String json = r.text("szt_trade_record");
        if (!json.startsWith("[")) {
            return Reply.fail("E731", "交易记录格式不正确");
        }
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        Matcher obj = JSON_OBJECT.matcher(json);
        while (obj.find()) {
            Map<String, String> rec = new LinkedHashMap<String, String>();
            Matcher pair = JSON_PAIR.matcher(obj.group(1));
            while (pair.find()) {
                rec.put(pair.group(1), pair.group(3) != null ? pair.group(3) : pair.group(2));
            }
            records.add(rec);
        }
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.Card card = szt.cardOfBracelet(r.text("bracelet_sn"));
            if (card == null || !u.phone.equals(card.ownerPhone)) {
                return Reply.fail("E732", "手环未激活深圳通卡");
            }
            card.uploadedRecords.clear();
            card.uploadedRecords.addAll(records);
        }
        return Reply.ok().put("count", records.size());
    }

    // ---- WeChat ----

    /** goods and amount (yuan): a prepay order for the WeChat app; WeChat's answer never reaches this stand-in. */
    static Reply weChatAppCode(Request r) {
        Store.User u = r.requireUser();
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.text("amount"));
        } catch (NumberFormatException e) {
            return Reply.fail("E741", "请输入正确的金额");
        }
        Szt szt = r.store.szt;
        Szt.WxOrder o;
        synchronized (szt) {
            if (amount.signum() <= 0 || amount.scale() > 2) {
                return Reply.fail("E741", "请输入正确的金额");
            }
            if (amount.compareTo(new BigDecimal(szt.wechatPayMinAmount)) < 0) {
                return Reply.fail("E742", "单笔金额不能低于" + szt.wechatPayMinAmount + "元");
            }
            if (amount.compareTo(new BigDecimal(szt.wechatPayMaxAmount)) > 0) {
                return Reply.fail("E743", "单笔金额不能超过" + szt.wechatPayMaxAmount + "元");
            }
            o = szt.addWxOrder(u.phone, r.text("goods"), amount);
        }
        String appId = "wxstubappid0001";
        String partnerId = "1900000109";
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String pkg = "Sign=WXPay";
        String toSign = "appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partnerId
                + "&prepayid=" + o.prepayId + "&timestamp=" + timestamp;
        String sign;
        try {
            sign = hex(MessageDigest.getInstance("MD5").digest(toSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Reply.ok().put("state", "0")
                .put("appid", appId)
                .put("partnerid", partnerId)
                .put("prepayid", o.prepayId)
                .put("noncestr", nonce)
                .put("timestamp", timestamp)
                .put("package", pkg)
                .put("sign", sign)
                .put("order_id", o.orderId);
    }

    // ---- quick pay (UnionPay) ----

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String quickPaySign(String orderId, String amountFen, String cardNo, String expTime) {
        return md5("orderId=" + orderId + "&amount=" + amountFen + "&cardNo=" + cardNo + "&expTime=" + expTime
                + "&key=" + PARTNER_SECRET);
    }

    /**
     * card_no (one of the user's cards with quick pay opened), amount (yuan), bankmobile,
     * expiryDate and cvv (credit cards): a quick pay order, answered with the fields the app hands
     * to the pay gateway, signed.
     */
    static Reply quickPayInsertOrder(Request r) {
        Store.User u = r.requireUser();
        Store.Card card = r.store.cardByNumber(u.phone, r.text("card_no"));
        if (card == null) {
            return Reply.fail("E751", "银行卡未绑定");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.text("amount"));
        } catch (NumberFormatException e) {
            return Reply.fail("E752", "支付金额不正确");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return Reply.fail("E752", "支付金额不正确");
        }
        synchronized (r.store) {
            if (!card.quickPay) {
                return Reply.fail("E753", "该卡未开通快捷支付");
            }
            if ("2".equals(card.cardType) && (!r.text("expiryDate").equals(card.expiryDate)
                    || !r.text("cvv").equals(card.cvv))) {
                return Reply.fail("E754", "信用卡有效期或CVV2不正确");
            }
        }
        String amountFen = amount.movePointRight(2).setScale(0).toPlainString();
        String expTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 30 * 60 * 1000L));
        Szt.QuickPayOrder o = r.store.szt.addQuickPayOrder(u.phone, card.accountNo, amount);
        String sign = quickPaySign(o.orderId, amountFen, card.accountNo, expTime);
        String host = r.host == null ? "m.service.example" : r.host;
        synchronized (u) {
            return Reply.ok().put("version", "1.0.0")
                    .put("partnerId", PARTNER_ID)
                    .put("orderId", o.orderId)
                    .put("goods", "深圳通充值")
                    .put("amount", amountFen)
                    .put("expTime", expTime)
                    .put("notifyUrl", "https://" + host + "/client/biz/quickPayNotify.html")
                    .put("pageUrl", "https://" + host + "/client/biz/quickPayPage.html")
                    .put("reserve", "")
                    .put("extendInfo", "")
                    .put("payMode", "quick")
                    .put("bankId", card.bankNo)
                    .put("creditType", card.cardType)
                    .put("custno", u.userId)
                    .put("holderName", u.name == null ? "" : u.name)
                    .put("idNo", u.idNumber == null ? "" : u.idNumber)
                    .put("mobile", r.text("bankmobile"))
                    .put("key", "1")
                    .put("sign", sign)
                    .put("cardNo", card.accountNo)
                    .put("expiryDate", r.text("expiryDate"))
                    .put("cvv", r.text("cvv"));
        }
    }

    /**
     * The pay gateway: checks the order's sign, amount and expiry and answers
     * {"code":"0000","orderId":transaction number} for the UnionPay plug-in, else code and msg.
     */
    static Reply partnerPay(Request r) {
        String orderId = r.text("orderId");
        String amount = r.text("amount");
        String expTime = r.text("expTime");
        Szt szt = r.store.szt;
        synchronized (szt) {
            Szt.QuickPayOrder o = szt.quickPayOrders.get(orderId);
            if (o == null) {
                return json("1001", "订单不存在", null);
            }
            if (!quickPaySign(orderId, amount, r.text("cardNo"), expTime).equals(r.text("sign"))
                    || !o.cardNo.equals(r.text("cardNo"))
                    || !o.amount.movePointRight(2).setScale(0).toPlainString().equals(amount)) {
                return json("1002", "签名错误", null);
            }
            if (expTime.compareTo(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())) < 0) {
                return json("1003", "订单已过期", null);
            }
            if (o.tn == null) {
                o.tn = String.format("%021d", Math.abs(Long.parseLong(orderId.replaceAll("\\D", "")) % 1000000000000000000L));
            }
            return json("0000", "成功", o.tn);
        }
    }

    private static Reply json(String code, String msg, String tn) {
        return Reply.text("application/json; charset=UTF-8", "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\""
                + (tn == null ? "" : ",\"orderId\":\"" + tn + "\"") + "}");
    }
}
