// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Trades, orders, payments and records. The trade lists read the {@link Store} trade journal that
 * the other areas' jobs append to ({@link Store#addTrade}):
 * <ul>
 * <li>c_revenue (client/query/revenue.html): the account book's income, money that came in;
 * items order_time, transaction_amount, order_status ("S" done), bank_type ("8" WeChat, "9"
 * Alipay), plus today_trade_money and the counts.</li>
 * <li>c_expenditure (client/query/payout.html): the account book's expense, money that went out;
 * items order_id, paytype ("2" transit card, "4" withdrawal, "5" snatch), transaction_amount,
 * order_time, order_status (withdrawal "1" pending, "3" done, "4" failed; top-ups "10" done).</li>
 * <li>c_payout (client/query/payout.html): the trade history, every trade or those of one
 * tran_type code; paytype and order_status as names.</li>
 * </ul>
 * All are paged (currPage from 1, {@link #PAGE_SIZE} a page, totalPage "0" when empty), newest
 * first, and may be limited to the days begin_date..end_date (yyyy-MM-dd).
 */
final class TradeApi {

    static final int PAGE_SIZE = 10;

    private TradeApi() {
    }

    static void register(StubServer s) {
        s.register("c_revenue", TradeApi::revenue);
        s.register("c_expenditure", TradeApi::expenditure);
        s.register("c_payout", TradeApi::payout);
    }

    // ---- the kinds of trade ----

    static boolean isIncome(String type) {
        return Store.Trade.RECHARGE_WECHAT.equals(type) || Store.Trade.RECHARGE_ALIPAY.equals(type)
                || Store.Trade.RECHARGE_CARD.equals(type) || Store.Trade.SAVINGS_OUT.equals(type);
    }

    static String typeName(String type) {
        if (Store.Trade.RECHARGE_WECHAT.equals(type)) {
            return "微信充值";
        } else if (Store.Trade.RECHARGE_ALIPAY.equals(type)) {
            return "支付宝充值";
        } else if (Store.Trade.RECHARGE_CARD.equals(type)) {
            return "银行卡充值";
        } else if (Store.Trade.SAVINGS_OUT.equals(type)) {
            return "理财转出";
        } else if (Store.Trade.WITHDRAW.equals(type)) {
            return "提现";
        } else if (Store.Trade.SZT_RECHARGE.equals(type)) {
            return "深圳通充值";
        } else if (Store.Trade.SNATCH.equals(type)) {
            return "夺宝";
        } else if (Store.Trade.MOBILE_RECHARGE.equals(type)) {
            return "手机充值";
        } else if (Store.Trade.SAVINGS_IN.equals(type)) {
            return "理财转入";
        }
        return type;
    }

    static String statusName(String status) {
        if (Store.Trade.SUCCESS.equals(status)) {
            return "交易成功";
        } else if (Store.Trade.FAILED.equals(status)) {
            return "交易失败";
        }
        return "处理中";
    }

    /** The tran_type code of c_payout (PayTypeConverter), or null when the type has none. */
    static String payoutCode(String type) {
        if (Store.Trade.MOBILE_RECHARGE.equals(type)) {
            return "21";
        } else if (Store.Trade.SAVINGS_IN.equals(type) || Store.Trade.SAVINGS_OUT.equals(type)) {
            return "25";
        }
        return null;
    }

    /** bank_type of c_revenue: a code where the app has one, else the name. */
    static String revenueType(String type) {
        if (Store.Trade.RECHARGE_WECHAT.equals(type)) {
            return "8";
        } else if (Store.Trade.RECHARGE_ALIPAY.equals(type)) {
            return "9";
        }
        return typeName(type);
    }

    static String revenueStatus(String status) {
        if (Store.Trade.SUCCESS.equals(status)) {
            return "S";
        } else if (Store.Trade.FAILED.equals(status)) {
            return "失败";
        }
        return "处理中";
    }

    /** paytype of c_expenditure: a code where the app has one, else the name. */
    static String expenditureType(String type) {
        if (Store.Trade.SZT_RECHARGE.equals(type)) {
            return "2";
        } else if (Store.Trade.WITHDRAW.equals(type)) {
            return "4";
        } else if (Store.Trade.SNATCH.equals(type)) {
            return "5";
        }
        return typeName(type);
    }

    static String expenditureStatus(Store.Trade t) {
        String status = t.status;
        if (Store.Trade.WITHDRAW.equals(t.type)) {
            return Store.Trade.SUCCESS.equals(status) ? "3" : Store.Trade.FAILED.equals(status) ? "4" : "1";
        }
        if (Store.Trade.SZT_RECHARGE.equals(t.type) || Store.Trade.MOBILE_RECHARGE.equals(t.type)) {
            if (Store.Trade.SUCCESS.equals(status)) {
                return "10";
            }
        }
        return Store.Trade.SUCCESS.equals(status) ? "成功" : Store.Trade.FAILED.equals(status) ? "失败" : "处理中";
    }

    // ---- endpoints ----

    static Reply revenue(Request r) {
        Store.User u = r.requireUser();
        Reply bad = checkQuery(r);
        if (bad != null) {
            return bad;
        }
        List<Store.Trade> income = new ArrayList<Store.Trade>();
        for (Store.Trade t : r.store.trades(u.phone)) {
            if (isIncome(t.type) && inDays(r, t)) {
                income.add(t);
            }
        }
        BigDecimal today = BigDecimal.ZERO.setScale(2);
        int success = 0;
        int fail = 0;
        String todayText = day(System.currentTimeMillis());
        for (Store.Trade t : income) {
            if (Store.Trade.SUCCESS.equals(t.status)) {
                success++;
                if (todayText.equals(day(t.time))) {
                    today = today.add(t.amount);
                }
            } else if (Store.Trade.FAILED.equals(t.status)) {
                fail++;
            }
        }
        int page = Integer.parseInt(r.text("currPage"));
        List<Map<String, Object>> rows = Reply.rows();
        for (Store.Trade t : page(income, page)) {
            rows.add(Reply.row("order_id", t.orderId, "order_time", time(t.time),
                    "transaction_amount", t.amount.toPlainString(),
                    "order_status", revenueStatus(t.status), "bank_type", revenueType(t.type)));
        }
        return Reply.ok().put("currPage", page).put("totalPage", totalPages(income.size()))
                .put("today_trade_money", today.toPlainString())
                .put("trade_total_number", income.size())
                .put("trade_success_number", success)
                .put("trade_fail_number", fail)
                .put("trade_revoke_number", 0)
                .put("trade_reverse_number", 0)
                .items("revenueList", rows);
    }

    static Reply expenditure(Request r) {
        Store.User u = r.requireUser();
        Reply bad = checkQuery(r);
        if (bad != null) {
            return bad;
        }
        String tranType = r.text("tran_type");
        List<Store.Trade> out = new ArrayList<Store.Trade>();
        for (Store.Trade t : r.store.trades(u.phone)) {
            if (!isIncome(t.type) && inDays(r, t)
                    && (tranType.isEmpty() || tranType.equals(expenditureType(t.type)))) {
                out.add(t);
            }
        }
        int page = Integer.parseInt(r.text("currPage"));
        List<Map<String, Object>> rows = Reply.rows();
        for (Store.Trade t : page(out, page)) {
            rows.add(Reply.row("order_id", t.orderId, "paytype", expenditureType(t.type),
                    "transaction_amount", t.amount.toPlainString(), "order_time", time(t.time),
                    "order_status", expenditureStatus(t)));
        }
        return Reply.ok().put("currPage", page).put("totalPage", totalPages(out.size()))
                .items("payoutList", rows);
    }

    static Reply payout(Request r) {
        Store.User u = r.requireUser();
        Reply bad = checkQuery(r);
        if (bad != null) {
            return bad;
        }
        String tranType = r.text("tran_type");
        List<Store.Trade> list = new ArrayList<Store.Trade>();
        for (Store.Trade t : r.store.trades(u.phone)) {
            if (inDays(r, t) && (tranType.isEmpty() || tranType.equals(payoutCode(t.type)))) {
                list.add(t);
            }
        }
        int page = Integer.parseInt(r.text("currPage"));
        List<Map<String, Object>> rows = Reply.rows();
        for (Store.Trade t : page(list, page)) {
            rows.add(Reply.row("order_id", t.orderId, "paytype", typeName(t.type),
                    "transaction_amount", t.amount.toPlainString(), "order_time", time(t.time),
                    "order_status", statusName(t.status)));
        }
        return Reply.ok().put("currPage", page).put("totalPage", totalPages(list.size()))
                .items("payoutList", rows);
    }

    // ---- paging and dates ----

    /** The checks every list makes: a page number from 1, and well-formed, ordered dates. */
    static Reply checkQuery(Request r) {
        int page;
        try {
            page = Integer.parseInt(r.text("currPage"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            return Reply.fail("E401", "页码错误");
        }
        String begin = r.text("begin_date");
        String end = r.text("end_date");
        if (!begin.isEmpty() || !end.isEmpty()) {
            Date b = parseDay(begin);
            Date e = parseDay(end);
            if (b == null || e == null) {
                return Reply.fail("E402", "日期格式错误");
            }
            if (b.after(e)) {
                return Reply.fail("E403", "开始日期不能晚于结束日期");
            }
        }
        return null;
    }

    static boolean inDays(Request r, Store.Trade t) {
        String begin = r.text("begin_date");
        String end = r.text("end_date");
        if (begin.isEmpty() && end.isEmpty()) {
            return true;
        }
        String d = day(t.time);
        return d.compareTo(begin) >= 0 && d.compareTo(end) <= 0;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static int totalPages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    static Date parseDay(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return s.matches("\\d{4}-\\d{2}-\\d{2}") ? f.parse(s) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
