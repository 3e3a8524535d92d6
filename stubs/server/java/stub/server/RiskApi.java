// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Card-reader payments: client/riskControl/checkBankcardFour.html c_checkBankcardFour (the card
 * holder's card number, name, ID number and mobile, with the SMS code c_regSendSms sent to it; a
 * card bound in the store must match its owner), c_checkBankcardIdcardImage (whether the holder's
 * photos are on file), client/riskControl/uploadBankcardIdcardImage.html
 * c_uploadBankcardIdcardImage (files the four uploaded photos of the card), client/biz/receipt.html
 * (no tradeId: the receipt of the swiped payment, card_no and money, paid to the merchant's
 * balance) and client/biz/uploadSignImg.html c_uploadSignImg (the signed slips of a receipt).
 * State in {@link Store#holderPhotos} and {@link Store#receipts}.
 */
final class RiskApi {

    static final String RECEIPT_PATH = "/client/biz/receipt.html";

    private RiskApi() {
    }

    static void register(StubServer s) {
        s.register("c_checkBankcardFour", RiskApi::checkBankcardFour);
        s.register("c_checkBankcardIdcardImage", RiskApi::checkBankcardIdcardImage);
        s.register("c_uploadBankcardIdcardImage", RiskApi::uploadBankcardIdcardImage);
        s.register(RECEIPT_PATH, RiskApi::receipt);
        s.register("c_uploadSignImg", RiskApi::uploadSignImg);
    }

    static Reply checkBankcardFour(Request r) {
        r.requireUser();
        String cardNo = r.text("card_no");
        String name = r.text("name");
        String idNo = r.text("id_no");
        String mobile = r.text("mobile");
        if (!AccountApi.codeMatches(r, mobile, r.text("verify_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        String msg = null;
        if (CardApi.bin(cardNo) == null) {
            msg = "银行卡号不正确";
        } else if (!CardApi.isChineseName(name)) {
            msg = "持卡人姓名不正确";
        } else if (!CardApi.isIdNumber(idNo)) {
            msg = "身份证号码不正确";
        } else {
            Store.Card card = r.store.cardByNumber(null, cardNo);
            Store.User owner = card == null ? null : r.store.user(card.phone);
            if (owner != null) {
                String mismatch = CardApi.identityMismatch(owner, name, idNo);
                if (mismatch != null) {
                    msg = mismatch;
                } else if (!mobile.equals(card.mobile == null ? owner.phone : card.mobile)) {
                    msg = "手机号与银行预留手机号不一致";
                }
            }
        }
        return msg == null ? Reply.ok().put("resultCode", "1").put("resultMsg", "验证一致")
                : Reply.ok().put("resultCode", "0").put("resultMsg", msg);
    }

    static Reply checkBankcardIdcardImage(Request r) {
        r.requireUser();
        boolean exists;
        synchronized (r.store) {
            exists = r.store.holderPhotos.containsKey(r.text("card_no"));
        }
        return Reply.ok().put("bankcardIdcardImageExists", exists ? "true" : "false");
    }

    static Reply uploadBankcardIdcardImage(Request r) {
        r.requireUser();
        List<String> photos = Arrays.asList(r.text("idcard_front_image"), r.text("idcard_back_image"),
                r.text("bankcard_front_image"), r.text("bankcard_back_image"));
        for (String p : photos) {
            if (r.store.upload(p) == null) {
                return Reply.ok().put("resultCode", "0").put("resultMsg", "证件照片不完整，请重新上传");
            }
        }
        synchronized (r.store) {
            r.store.holderPhotos.put(r.text("card_no"), photos);
        }
        return Reply.ok().put("resultCode", "1").put("resultMsg", "审核通过");
    }

    static Reply receipt(Request r) {
        Store.User u = r.requireUser();
        String cardNo = r.text("card_no");
        String[] bin = CardApi.bin(cardNo);
        BigDecimal amount = CardApi.money(r.get("money"));
        if (bin == null || amount == null || amount.signum() <= 0) {
            return Reply.fail("E801", "交易信息不正确");
        }
        Map<String, String> receipt = new LinkedHashMap<String, String>();
        synchronized (r.store) {
            String id = r.store.newId();
            u.balance = u.balance.add(amount);
            receipt.put("merchant_name", u.name == null || u.name.isEmpty() ? u.phone : u.name);
            receipt.put("merchant_no", u.phone);
            receipt.put("terminal_no", "T0000001");
            receipt.put("account_no", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4));
            receipt.put("card_type", bin[2]);
            receipt.put("trans_type", "消费");
            receipt.put("trans_amount", amount.toPlainString());
            receipt.put("trans_id", "P" + id);
            receipt.put("trade_no", "N" + id);
            receipt.put("trans_ts", LocalDateTime.now().withNano(0).format(SavingsApi.DATE_TIME));
            receipt.put("sign_img", r.text("sign_img"));
            r.store.receipts.put("P" + id, receipt);
        }
        Reply reply = Reply.ok();
        for (Map.Entry<String, String> e : receipt.entrySet()) {
            reply.put(e.getKey(), e.getValue());
        }
        return reply;
    }

    static Reply uploadSignImg(Request r) {
        r.requireUser();
        synchronized (r.store) {
            Map<String, String> receipt = r.store.receipts.get(r.text("trans_id"));
            if (receipt == null) {
                return Reply.fail("E802", "交易不存在");
            }
            receipt.put("sign_img", r.text("sign_img"));
            receipt.put("merchant_sign_img", r.text("merchant_sign_img"));
        }
        return Reply.ok().put("err_code", "0");
    }
}
