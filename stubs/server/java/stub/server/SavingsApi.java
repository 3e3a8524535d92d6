// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Savings products, state in {@link Store#savings} ({@link Savings}).
 * <ul>
 * <li>client/biz/p2pOperaction.html, daily profit (活期宝): c_dynamicInvestment (the product),
 * c_dynamicAccountInfo, c_incomeTotal, c_incomeRecords, c_withdrawalsRecords and c_querySignViews
 * (the merchant withdrawals the fund finances and their card payments), c_dynamicIn (from the
 * balance, or from a bound card: a credit card with the code c_creditPay of CardApi sent, a debit
 * card with quick pay), c_dynamicOut (paid to the balance on the next working day at 18:00),
 * c_dynamicAutoBuySetting.</li>
 * <li>client/biz/regularTreasureOperaction.html, time deposits (定期宝): c_queryRegularInfo,
 * c_regularInRecords, c_regularIn; a deposit is paid back with its interest on the working day
 * after its term.</li>
 * <li>client/biz/isHoliday.html c_isHoliday: weekends, fixed-date statutory holidays and
 * {@link Savings#extraHolidays}.</li>
 * <li>Agreements: c_dynamicAgreement, c_dynamicAutoAgreement, c_timeDepositAgreement.</li>
 * </ul>
 * Transfers due to the balance are paid when any savings request of the user comes after their
 * time. Pay passwords and card checks are CardApi's.
 */
final class SavingsApi {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** c_isHoliday dates come as the app builds them from a Calendar: "2016-3-5". */
    static final DateTimeFormatter LOOSE_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");

    private SavingsApi() {
    }

    static void register(StubServer s) {
        s.register("c_dynamicInvestment", SavingsApi::dynamicInvestment);
        s.register("c_dynamicAccountInfo", SavingsApi::dynamicAccountInfo);
        s.register("c_incomeTotal", SavingsApi::incomeTotal);
        s.register("c_incomeRecords", SavingsApi::incomeRecords);
        s.register("c_withdrawalsRecords", SavingsApi::withdrawalsRecords);
        s.register("c_querySignViews", SavingsApi::querySignViews);
        s.register("c_dynamicIn", SavingsApi::dynamicIn);
        s.register("c_dynamicOut", SavingsApi::dynamicOut);
        s.register("c_dynamicAutoBuySetting", SavingsApi::autoBuySetting);
        s.register("c_dynamicAgreement", r -> agreement(r.store.savings.dailyAgreement));
        s.register("c_dynamicAutoAgreement", r -> agreement(r.store.savings.autoAgreement));
        s.register("c_timeDepositAgreement", r -> agreement(r.store.savings.regularAgreement));
        s.register("c_isHoliday", SavingsApi::isHoliday);
        s.register("c_queryRegularInfo", SavingsApi::queryRegularInfo);
        s.register("c_regularInRecords", SavingsApi::regularInRecords);
        s.register("c_regularIn", SavingsApi::regularIn);
    }

    // ---- daily profit ----

    static Reply dynamicInvestment(Request r) {
        r.requireUser();
        Savings.Product p = r.store.savings.daily;
        synchronized (r.store) {
            return Reply.ok().put("financ_id", p.financId)
                    .put("financ_name", p.name)
                    .put("financ_payback", p.rate.toPlainString())
                    .put("interval_purchase_min", p.minPurchase.toPlainString());
        }
    }

    static Reply dynamicAccountInfo(Request r) {
        Store.User u = r.requireUser();
        Savings.Snapshot s = snapshot(r, u);
        return Reply.ok().put("usable_dynamic_temp_money", s.temp.toPlainString())
                .put("usable_dynamic_money", s.money.toPlainString())
                .put("usable_dynamic_revenue_money", s.revenue.toPlainString())
                .put("not_in_accounted", "0.00")
                .put("not_out_accounted", s.notOut.toPlainString());
    }

    static Reply incomeTotal(Request r) {
        Store.User u = r.requireUser();
        return Reply.ok().put("income_total", snapshot(r, u).incomeTotal().toPlainString());
    }

    /** Incomes of the days from log_time_start to log_time_end (yyyy-MM-dd, both included), newest first. */
    static Reply incomeRecords(Request r) {
        Store.User u = r.requireUser();
        LocalDate from = date(r.text("log_time_start"));
        LocalDate to = date(r.text("log_time_end"));
        if (from == null || to == null) {
            return Reply.fail("E901", "查询日期不正确");
        }
        Savings.Snapshot s = snapshot(r, u);
        List<LocalDate> days = new ArrayList<LocalDate>(s.incomes.keySet());
        StringBuilder xml = new StringBuilder("<income_records>");
        for (int i = days.size() - 1; i >= 0; i--) {
            LocalDate d = days.get(i);
            if (!d.isBefore(from) && !d.isAfter(to)) {
                xml.append("<income_record log_date=\"").append(d.atStartOfDay().format(DATE_TIME))
                        .append("\" money=\"").append(s.incomes.get(d).toPlainString()).append("\"/>");
            }
        }
        return Reply.ok().raw(xml.append("</income_records>").toString());
    }

    /** The financed merchant withdrawals made from log_time_start to log_time_end (yyyy-MM-dd HH:mm:ss), newest first. */
    static Reply withdrawalsRecords(Request r) {
        r.requireUser();
        LocalDateTime from = dateTime(r.text("log_time_start"));
        LocalDateTime to = dateTime(r.text("log_time_end"));
        if (from == null || to == null) {
            return Reply.fail("E901", "查询日期不正确");
        }
        StringBuilder xml = new StringBuilder("<withdrawals_records>");
        synchronized (r.store) {
            List<Savings.Project> projects = r.store.savings.projects;
            for (int i = projects.size() - 1; i >= 0; i--) {
                Savings.Project p = projects.get(i);
                if (!p.createDate.isBefore(from) && !p.createDate.isAfter(to)) {
                    xml.append("<record money=\"").append(p.money.toPlainString())
                            .append("\" create_date=\"").append(p.createDate.format(DATE_TIME))
                            .append("\" merchant_no=\"").append(Reply.escape(p.merchantNo))
                            .append("\" mobile=\"").append(Reply.escape(p.mobile))
                            .append("\" name=\"").append(Reply.escape(p.name))
                            .append("\" id_no=\"").append(Reply.escape(p.idNo)).append("\"/>");
                }
            }
        }
        return Reply.ok().raw(xml.append("</withdrawals_records>").toString());
    }

    /** The card payments behind the merchant's financed withdrawals, newest first; none for an unknown merchant. */
    static Reply querySignViews(Request r) {
        r.requireUser();
        String merchantNo = r.text("merchant_no");
        StringBuilder xml = new StringBuilder("<merchant_pos_trans>");
        synchronized (r.store) {
            for (Savings.Project p : r.store.savings.projects) {
                if (!p.merchantNo.equals(merchantNo)) {
                    continue;
                }
                for (int i = p.trades.size() - 1; i >= 0; i--) {
                    Savings.PosTrade t = p.trades.get(i);
                    xml.append("<pos_trans sign_img=\"").append(Reply.escape(t.signImg))
                            .append("\" card_type=\"").append(Reply.escape(t.cardType))
                            .append("\" account_no=\"").append(Reply.escape(t.accountNo))
                            .append("\" trans_amount=\"").append(t.amount.toPlainString())
                            .append("\" merchant_no=\"").append(Reply.escape(p.merchantNo))
                            .append("\" create_time=\"").append(t.time.format(DATE_TIME)).append("\"/>");
                }
            }
        }
        return Reply.ok().raw(xml.append("</merchant_pos_trans>").toString());
    }

    /** Transfer in: financ_id, money, payPwd; card_no (with mobile, cvv, expiry_date, verify_code) or "" for the balance. */
    static Reply dynamicIn(Request r) {
        Store.User u = r.requireUser();
        Savings sv = r.store.savings;
        Reply bad = productAndAmount(r, sv.daily, "转入");
        if (bad != null) {
            return bad;
        }
        BigDecimal amount = CardApi.money(r.get("money"));
        bad = CardApi.payPwdFailure(u, r.get("payPwd"));
        if (bad != null) {
            return bad;
        }
        String cardNo = r.text("card_no");
        if (cardNo.isEmpty()) {
            bad = takeFromBalance(u, amount);
            if (bad != null) {
                return bad;
            }
        } else {
            bad = cardPayment(r, u, cardNo, amount);
            if (bad != null) {
                return bad;
            }
        }
        Savings.Movement m = new Savings.Movement(LocalDateTime.now(), amount, true, cardNo);
        if (cardNo.isEmpty()) {
            m.trade = r.store.addTrade(u.phone, Store.Trade.SAVINGS_IN, amount, Store.Trade.SUCCESS);
        }
        synchronized (r.store) {
            sv.account(u.phone).movements.add(m);
            return Reply.ok().put("financ_id", sv.daily.financId).put("money", amount.toPlainString())
                    .put("value_date", sv.valueDate(m).format(DATE));
        }
    }

    /** Transfer out: financ_id, money, payPwd. Money transferred in is not withdrawable before its value date. */
    static Reply dynamicOut(Request r) {
        Store.User u = r.requireUser();
        Savings sv = r.store.savings;
        String financId = r.text("financ_id");
        if (!sv.daily.financId.equals(financId)) {
            return Reply.fail("E902", "理财产品不存在");
        }
        BigDecimal amount = CardApi.money(r.get("money"));
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("E701", "转出金额不正确");
        }
        Reply bad = CardApi.payPwdFailure(u, r.get("payPwd"));
        if (bad != null) {
            return bad;
        }
        Savings.Snapshot s = snapshot(r, u);
        synchronized (r.store) {
            BigDecimal can = s.withdrawable().max(Savings.zero());
            if (amount.compareTo(can) > 0) {
                return Reply.fail("E903", "可转出金额不足，当日转入的资金不可转出，本次最多可转出" + can.toPlainString() + "元");
            }
            Savings.Movement m = new Savings.Movement(LocalDateTime.now(), amount, false, "");
            m.trade = r.store.addTrade(u.phone, Store.Trade.SAVINGS_OUT, amount, Store.Trade.PROCESSING);
            sv.account(u.phone).movements.add(m);
            return Reply.ok().put("financ_id", financId).put("money", amount.toPlainString())
                    .put("arrive_time", sv.payOutTime(m).format(DATE_TIME));
        }
    }

    /** setting "1" turns the automatic transfer of the balance into daily profit on, "0" off. */
    static Reply autoBuySetting(Request r) {
        Store.User u = r.requireUser();
        String setting = r.text("setting");
        if (!"1".equals(setting) && !"0".equals(setting)) {
            return Reply.fail("E904", "设置参数不正确");
        }
        synchronized (r.store) {
            r.store.savings.account(u.phone).autoBuy = "1".equals(setting);
        }
        return Reply.ok().put("setting", setting);
    }

    // ---- time deposits ----

    static Reply queryRegularInfo(Request r) {
        r.requireUser();
        Savings.Product p = r.store.savings.regular;
        synchronized (r.store) {
            return Reply.ok().put("financ_id", p.financId)
                    .put("financ_name", p.name)
                    .put("interval_purchase_min", p.minPurchase.toPlainString())
                    .put("financ_payback", p.rate.toPlainString())
                    .put("financ_limited_number", p.months)
                    .put("financ_limited_unit", "M");
        }
    }

    static Reply regularInRecords(Request r) {
        Store.User u = r.requireUser();
        payDue(r, u);
        StringBuilder xml = new StringBuilder("<t_regular_treasure_logs>");
        synchronized (r.store) {
            List<Savings.RegularOrder> orders = r.store.savings.regularOrders(u.phone);
            for (int i = orders.size() - 1; i >= 0; i--) {
                Savings.RegularOrder o = orders.get(i);
                xml.append("<t_regular_treasure_log order_id=\"").append(o.orderId)
                        .append("\" req_time=\"").append(o.time.format(DATE_TIME))
                        .append("\" purchase_amount=\"").append(o.amount.toPlainString())
                        .append("\" expect_pay_back=\"").append(o.expectPayBack.toPlainString())
                        .append("\" actual_pay_back=\"")
                        .append(o.actualPayBack == null ? "" : o.actualPayBack.toPlainString())
                        .append("\" state=\"").append(o.state)
                        .append("\" financ_id=\"").append(o.financId)
                        .append("\" limited=\"").append(o.months)
                        .append("\" unit=\"M\"/>");
            }
        }
        return Reply.ok().raw(xml.append("</t_regular_treasure_logs>").toString());
    }

    /** Buys a time deposit: financ_id, money, payPwd; card_no with mobile (and verify_code) or "" for the balance. */
    static Reply regularIn(Request r) {
        Store.User u = r.requireUser();
        Savings sv = r.store.savings;
        Reply bad = productAndAmount(r, sv.regular, "购买");
        if (bad != null) {
            return bad;
        }
        BigDecimal amount = CardApi.money(r.get("money"));
        bad = CardApi.payPwdFailure(u, r.get("payPwd"));
        if (bad != null) {
            return bad;
        }
        String cardNo = r.text("card_no");
        bad = cardNo.isEmpty() ? takeFromBalance(u, amount) : cardPayment(r, u, cardNo, amount);
        if (bad != null) {
            return bad;
        }
        Savings.RegularOrder o;
        synchronized (r.store) {
            o = sv.newRegularOrder(u.phone, LocalDateTime.now(), amount, cardNo);
        }
        if (cardNo.isEmpty()) {
            r.store.addTrade(u.phone, Store.Trade.SAVINGS_IN, amount, Store.Trade.SUCCESS);
        }
        return Reply.ok().put("order_id", o.orderId).put("expect_pay_back", o.expectPayBack.toPlainString());
    }

    // ---- holidays, agreements ----

    static Reply isHoliday(Request r) {
        String text = r.text("date");
        LocalDate d;
        try {
            d = LocalDate.parse(text, LOOSE_DATE);
        } catch (DateTimeParseException e) {
            return Reply.fail("E901", "日期不正确");
        }
        synchronized (r.store) {
            return Reply.ok().put("date", d.format(DATE)).put("isHoliday", r.store.savings.isHoliday(d));
        }
    }

    static Reply agreement(String text) {
        return Reply.page(text);
    }

    // ---- shared ----

    /** The account now, after paying what is due to the balance. */
    static Savings.Snapshot snapshot(Request r, Store.User u) {
        payDue(r, u);
        synchronized (r.store) {
            return r.store.savings.snapshot(r.store.savings.account(u.phone), LocalDateTime.now());
        }
    }

    /** Pays transfers out and time deposits whose time has come to the balance. */
    static void payDue(Request r, Store.User u) {
        LocalDateTime now = LocalDateTime.now();
        BigDecimal due = Savings.zero();
        synchronized (r.store) {
            Savings sv = r.store.savings;
            for (Savings.Movement m : sv.account(u.phone).movements) {
                if (!m.in && !m.settled && !sv.payOutTime(m).isAfter(now)) {
                    m.settled = true;
                    due = due.add(m.amount);
                    if (m.trade != null) {
                        m.trade.status = Store.Trade.SUCCESS;
                    }
                }
            }
            for (Savings.RegularOrder o : sv.regularOrders(u.phone)) {
                if (Savings.RegularOrder.HOLDING.equals(o.state) && !sv.payBackTime(o).isAfter(now)) {
                    o.state = Savings.RegularOrder.PAID_BACK;
                    o.actualPayBack = o.expectPayBack;
                    due = due.add(o.expectPayBack);
                    r.store.addTrade(u.phone, Store.Trade.SAVINGS_OUT, o.expectPayBack, Store.Trade.SUCCESS);
                }
            }
        }
        if (due.signum() > 0) {
            synchronized (u) {
                u.balance = u.balance.add(due);
            }
        }
    }

    /** The product id must be the product's, the amount a sum of money of at least its minimum. */
    static Reply productAndAmount(Request r, Savings.Product p, String verb) {
        synchronized (r.store) {
            if (!p.financId.equals(r.text("financ_id"))) {
                return Reply.fail("E902", "理财产品不存在");
            }
            BigDecimal amount = CardApi.money(r.get("money"));
            if (amount == null || amount.signum() <= 0) {
                return Reply.fail("E701", verb + "金额不正确");
            }
            if (amount.compareTo(p.minPurchase) < 0) {
                return Reply.fail("E905", verb + "金额不能低于起投金额" + p.minPurchase.toPlainString() + "元");
            }
        }
        return null;
    }

    static Reply takeFromBalance(Store.User u, BigDecimal amount) {
        synchronized (u) {
            if (u.balance.compareTo(amount) < 0) {
                return Reply.fail("E702", "账户余额不足");
            }
            u.balance = u.balance.subtract(amount);
        }
        return null;
    }

    /**
     * A payment from a bound card: a credit card with its expiry, CVV and the code c_creditPay sent
     * to the card's mobile; a debit card with quick pay open, paid without a code.
     */
    static Reply cardPayment(Request r, Store.User u, String cardNo, BigDecimal amount) {
        Store.Card c = r.store.cardByNumber(u.phone, cardNo);
        if (c == null) {
            return Reply.fail("E1201", "请先绑定该银行卡");
        }
        String mobile;
        boolean quickPay;
        synchronized (r.store) {
            mobile = c.mobile;
            quickPay = c.quickPay;
        }
        if (!r.text("mobile").equals(mobile)) {
            return Reply.fail("E1203", "手机号与银行预留手机号不一致");
        }
        if ("1".equals(c.cardType)) {
            return quickPay ? null : Reply.fail("E1204", "该银行卡未开通快捷支付");
        }
        Reply[] bad = new Reply[1];
        if (CardApi.creditCard(r, u, cardNo, r.text("expiry_date"), r.text("cvv"), bad) == null) {
            return bad[0];
        }
        if (!CardApi.useCode(r, mobile, r.text("verify_code"))) {
            return Reply.fail("E104", "短信验证码错误");
        }
        return null;
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static LocalDateTime dateTime(String s) {
        try {
            return LocalDateTime.parse(s, DATE_TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
