// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State of the savings products, kept in {@link Store#savings}: the daily-profit product (活期宝)
 * and each user's movements in and out of it, the time-deposit product (定期宝) and its orders,
 * the merchant withdrawals the daily-profit fund finances (its "projects"), and the holidays.
 * Balances, incomes and due dates are computed from the stored movements and the dates; nothing
 * is kept as a running total. Guarded by the Store's lock.
 */
public final class Savings {

    /** A savings product as the app shows it. */
    public static final class Product {
        public final String financId;
        public final String name;
        /** Yearly rate in percent, e.g. 4.50. */
        public BigDecimal rate;
        /** Smallest amount accepted. */
        public BigDecimal minPurchase;
        /** Term in months (time deposits only). */
        public int months;

        Product(String financId, String name, String rate, String minPurchase, int months) {
            this.financId = financId;
            this.name = name;
            this.rate = new BigDecimal(rate);
            this.minPurchase = new BigDecimal(minPurchase);
            this.months = months;
        }
    }

    /** One transfer into (in = true) or out of a daily-profit account. */
    public static final class Movement {
        public final LocalDateTime time;
        public final BigDecimal amount;
        public final boolean in;
        /** The bank card that paid a transfer in, or "" when it came from the balance. */
        public final String cardNo;
        /** Transfers out: paid to the balance already. */
        public boolean settled;
        /** The journal entry of this transfer, or null. */
        public Store.Trade trade;

        public Movement(LocalDateTime time, BigDecimal amount, boolean in, String cardNo) {
            this.time = time;
            this.amount = amount.setScale(2, RoundingMode.HALF_UP);
            this.in = in;
            this.cardNo = cardNo == null ? "" : cardNo;
        }
    }

    /** A user's daily-profit account. */
    public static final class DailyAccount {
        public final List<Movement> movements = new ArrayList<Movement>();
        /** Balance moved into daily profit automatically (c_dynamicAutoBuySetting). */
        public boolean autoBuy;
    }

    /** A time-deposit order. */
    public static final class RegularOrder {
        /** Paid in, earning until due. */
        public static final String HOLDING = "2";
        /** The payment failed. */
        public static final String FAILED = "1";
        /** Paid back to the balance. */
        public static final String PAID_BACK = "3";

        public final String orderId;
        public final String financId;
        public final LocalDateTime time;
        public final BigDecimal amount;
        public final int months;
        public final BigDecimal expectPayBack;
        public BigDecimal actualPayBack;
        public String state;
        public final String cardNo;

        RegularOrder(String orderId, Product product, LocalDateTime time, BigDecimal amount, String cardNo) {
            this.orderId = orderId;
            this.financId = product.financId;
            this.time = time;
            this.amount = amount.setScale(2, RoundingMode.HALF_UP);
            this.months = product.months;
            this.expectPayBack = this.amount.add(this.amount.multiply(product.rate)
                    .multiply(new BigDecimal(product.months))
                    .divide(new BigDecimal(1200), 2, RoundingMode.HALF_UP));
            this.state = HOLDING;
            this.cardNo = cardNo == null ? "" : cardNo;
        }
    }

    /** A merchant's same-day withdrawal financed by the daily-profit fund. */
    public static final class Project {
        public final LocalDateTime createDate;
        public final BigDecimal money;
        public final String merchantNo;
        public final String mobile;
        public final String name;
        public final String idNo;
        /** The card payments the merchant took that day, which back the withdrawal. */
        public final List<PosTrade> trades = new ArrayList<PosTrade>();

        public Project(LocalDateTime createDate, String money, String merchantNo, String mobile,
                String name, String idNo) {
            this.createDate = createDate;
            this.money = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
            this.merchantNo = merchantNo;
            this.mobile = mobile;
            this.name = name;
            this.idNo = idNo;
        }

        /** Adds a card payment of the merchant and returns this project. */
        public Project trade(LocalDateTime time, String cardType, String accountNo, String amount, String signImg) {
            trades.add(new PosTrade(time, cardType, accountNo, new BigDecimal(amount), signImg));
            return this;
        }
    }

    /** One card payment taken at a merchant's POS terminal. */
    public static final class PosTrade {
        public final LocalDateTime time;
        public final String cardType;
        public final String accountNo;
        public final BigDecimal amount;
        public final String signImg;

        PosTrade(LocalDateTime time, String cardType, String accountNo, BigDecimal amount, String signImg) {
            this.time = time;
            this.cardType = cardType;
            this.accountNo = accountNo;
            this.amount = amount.setScale(2, RoundingMode.HALF_UP);
            this.signImg = signImg;
        }
    }

    /** What a daily-profit account holds at one moment (the c_dynamicAccountInfo fields). */
    public static final class Snapshot {
        /** Transferred in, not earning yet (before its value date). */
        public BigDecimal temp = zero();
        /** Transferred in and earning, less what was paid out. */
        public BigDecimal money = zero();
        /** Incomes, less what was paid out beyond the principal. */
        public BigDecimal revenue = zero();
        /** Asked out, not paid to the balance yet. */
        public BigDecimal notOut = zero();
        /** Income per day, oldest first; days without income are left out. */
        public final Map<LocalDate, BigDecimal> incomes = new LinkedHashMap<LocalDate, BigDecimal>();

        /** temp + money + revenue - notOut. */
        public BigDecimal total() {
            return temp.add(money).add(revenue).subtract(notOut);
        }

        /** What may be asked out now: everything but the money that is not earning yet. */
        public BigDecimal withdrawable() {
            return money.add(revenue).subtract(notOut);
        }

        public BigDecimal incomeTotal() {
            BigDecimal sum = zero();
            for (BigDecimal v : incomes.values()) {
                sum = sum.add(v);
            }
            return sum;
        }
    }

    /** Hour of the day a transfer out reaches the balance on its due day. */
    public static final int PAY_OUT_HOUR = 18;

    /** Statutory holidays on fixed dates: New Year, Labour Day, National Day. */
    private static final Set<MonthDay> FIXED_HOLIDAYS = new HashSet<MonthDay>(Arrays.asList(
            MonthDay.of(1, 1), MonthDay.of(5, 1), MonthDay.of(5, 2), MonthDay.of(5, 3),
            MonthDay.of(10, 1), MonthDay.of(10, 2), MonthDay.of(10, 3), MonthDay.of(10, 4),
            MonthDay.of(10, 5), MonthDay.of(10, 6), MonthDay.of(10, 7)));

    public final Product daily = new Product("HQB0001", "活期宝", "4.50", "100.00", 0);
    public final Product regular = new Product("DQB0003", "定期宝3个月", "6.00", "1000.00", 3);
    /** pubData include_debit_card / include_credit_card: "1" when savings may be paid by that kind of card. */
    public String includeDebitCard = "1";
    public String includeCreditCard = "1";
    /** Holidays beyond weekends and the fixed-date ones (e.g. the Spring Festival of a year). */
    public final Set<LocalDate> extraHolidays = new HashSet<LocalDate>();
    public final Map<String, DailyAccount> accounts = new LinkedHashMap<String, DailyAccount>();
    public final Map<String, List<RegularOrder>> regularOrders = new LinkedHashMap<String, List<RegularOrder>>();
    public final List<Project> projects = new ArrayList<Project>();

    public final String dailyAgreement = "活期宝服务协议\n一、用户通过本服务将账户余额或银行卡资金转入活期宝，"
            + "资金用于平台商户T0、D0提现的资金需求项目。\n二、转入资金T+1个工作日起息，按日计息，收益每日计入活期宝。\n"
            + "三、转出资金T+1个工作日（节假日顺延）18:00前到达账户余额。";
    public final String autoAgreement = "余额自动转入活期宝协议\n一、开通后，账户余额将自动转入活期宝。\n"
            + "二、自动转入的资金与手动转入的资金享有相同的收益规则。\n三、用户可随时关闭自动转入。";
    public final String regularAgreement = "定期理财服务协议\n一、定期理财为固定期限的理财产品，期限内资金不可转出。\n"
            + "二、转入次日起息，到期后本金和收益于到期日次日（节假日顺延）18:00前回到账户余额。";

    private long orderSeq;

    void clear() {
        daily.rate = new BigDecimal("4.50");
        daily.minPurchase = new BigDecimal("100.00");
        regular.rate = new BigDecimal("6.00");
        regular.minPurchase = new BigDecimal("1000.00");
        regular.months = 3;
        includeDebitCard = "1";
        includeCreditCard = "1";
        extraHolidays.clear();
        accounts.clear();
        regularOrders.clear();
        projects.clear();
    }

    static BigDecimal zero() {
        return BigDecimal.ZERO.setScale(2);
    }

    // ---- dates ----

    /** Weekends, the fixed-date statutory holidays and the extra holidays. */
    public boolean isHoliday(LocalDate date) {
        DayOfWeek d = date.getDayOfWeek();
        return d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY
                || FIXED_HOLIDAYS.contains(MonthDay.from(date)) || extraHolidays.contains(date);
    }

    /** The first working day after the date (T+1, holidays skipped). */
    public LocalDate nextWorkingDay(LocalDate date) {
        LocalDate d = date.plusDays(1);
        while (isHoliday(d)) {
            d = d.plusDays(1);
        }
        return d;
    }

    /** The day a transfer in starts earning. */
    public LocalDate valueDate(Movement m) {
        return nextWorkingDay(m.time.toLocalDate());
    }

    /** When a transfer out reaches the balance. */
    public LocalDateTime payOutTime(Movement m) {
        return LocalDateTime.of(nextWorkingDay(m.time.toLocalDate()), LocalTime.of(PAY_OUT_HOUR, 0));
    }

    /** When a time deposit is paid back: the working day after the term's end. */
    public LocalDateTime payBackTime(RegularOrder o) {
        LocalDate end = o.time.toLocalDate().plusMonths(o.months);
        return LocalDateTime.of(nextWorkingDay(end), LocalTime.of(PAY_OUT_HOUR, 0));
    }

    // ---- accounts ----

    public DailyAccount account(String phone) {
        DailyAccount a = accounts.get(phone);
        if (a == null) {
            a = new DailyAccount();
            accounts.put(phone, a);
        }
        return a;
    }

    public List<RegularOrder> regularOrders(String phone) {
        List<RegularOrder> list = regularOrders.get(phone);
        if (list == null) {
            list = new ArrayList<RegularOrder>();
            regularOrders.put(phone, list);
        }
        return list;
    }

    public RegularOrder newRegularOrder(String phone, LocalDateTime time, BigDecimal amount, String cardNo) {
        RegularOrder o = new RegularOrder("R" + time.toLocalDate().toString().replace("-", "")
                + String.format("%06d", ++orderSeq), regular, time, amount, cardNo);
        regularOrders(phone).add(o);
        return o;
    }

    /**
     * The account at the given moment. Each day from the first value date up to yesterday earns
     * rate/365 on what was earning that day (principal in by its value date plus earlier incomes,
     * less what was asked out before that day), cut to the cent. Paid-out transfers come off the
     * principal; what they take beyond it comes off the incomes.
     */
    public Snapshot snapshot(DailyAccount account, LocalDateTime now) {
        Snapshot s = new Snapshot();
        LocalDate today = now.toLocalDate();
        BigDecimal maturedIn = zero();
        BigDecimal paidOut = zero();
        LocalDate first = null;
        for (Movement m : account.movements) {
            if (m.in) {
                LocalDate v = valueDate(m);
                if (v.isAfter(today)) {
                    s.temp = s.temp.add(m.amount);
                } else {
                    maturedIn = maturedIn.add(m.amount);
                }
                if (first == null || v.isBefore(first)) {
                    first = v;
                }
            } else if (m.settled) {
                paidOut = paidOut.add(m.amount);
            } else {
                s.notOut = s.notOut.add(m.amount);
            }
        }
        if (first != null) {
            BigDecimal earned = zero();
            for (LocalDate d = first; d.isBefore(today); d = d.plusDays(1)) {
                BigDecimal base = earned;
                for (Movement m : account.movements) {
                    if (m.in && !valueDate(m).isAfter(d)) {
                        base = base.add(m.amount);
                    } else if (!m.in && m.time.toLocalDate().isBefore(d)) {
                        base = base.subtract(m.amount);
                    }
                }
                if (base.signum() > 0) {
                    BigDecimal income = base.multiply(daily.rate).divide(new BigDecimal(36500), 2, RoundingMode.DOWN);
                    if (income.signum() > 0) {
                        s.incomes.put(d, income);
                        earned = earned.add(income);
                    }
                }
            }
            s.revenue = earned;
        }
        BigDecimal excess = paidOut.subtract(maturedIn);
        if (excess.signum() <= 0) {
            s.money = excess.negate();
        } else {
            BigDecimal fromRevenue = excess.min(s.revenue);
            s.revenue = s.revenue.subtract(fromRevenue);
            s.temp = s.temp.subtract(excess.subtract(fromRevenue));
        }
        return s;
    }
}
