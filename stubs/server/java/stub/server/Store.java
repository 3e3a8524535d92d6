package stub.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * State shared by every endpoint of the stand-in server: users by phone, sessions by cookie,
 * the last SMS code sent to each phone, uploaded files and the public reference data. Tests read
 * it (e.g. {@link #lastSmsCode}) and may {@link #reset} it. All access is synchronized on the store.
 */
public final class Store {

    /** One registered user. */
    public static final class User {
        public final String userId;
        public final String phone;
        public String loginPwd;
        /** The bound mobile (user_mobile): the phone signed up with, until c_clientBindMobile changes it. */
        public String mobile;
        /** null until a pay password is set. */
        public String payPwd;
        public String name;
        public String idNumber;
        /** "" never asked, "0" failed, "1" certified, "2" under review. */
        public String realNameStatus = "";
        public BigDecimal balance = BigDecimal.ZERO.setScale(2);
        /** bracelet_activate_state: "1" once the Shenzhen Tong card in the user's bracelet is activated. */
        public String sztActivateState = "0";
        /** The bound bracelet (BraceletApi): serial number, Bluetooth address and the key sent to it; null when none. */
        public String braceletSn, braceletMac, braceletKey;
        /** Real-name certification (CardApi): province and city ids, business address. */
        public String province, city, saleAddress;
        /** Real-name attachments: kind (id_card_positive, bank_card_side ...) to uploaded file name. */
        public final Map<String, String> attachments = new LinkedHashMap<String, String>();

        User(String userId, String phone, String loginPwd) {
            this.userId = userId;
            this.phone = phone;
            this.mobile = phone;
            this.loginPwd = loginPwd;
        }
    }

    /** One cookie session; phone is the signed-in user, or null. */
    public static final class Session {
        public final String id;
        public String phone;
        /** Phone whose SMS code c_findLoginPwd accepted; c_resetLoginPwd uses it once. */
        public String loginPwdResetPhone;
        /** "modify" after c_toModifyPayPwd, "forget" after c_findPayPwd accepted a code; used once. */
        public String payPwdCheck;
        /** Mobile whose code c_quickPaySms accepted; the next c_openQuickPay uses it once. */
        public String quickPaySmsMobile;
        /** Card seq_id c_quickPay sent an activation code for; c_quickPaySMS uses it once. */
        public String quickPayPendingCard;

        Session(String id) {
            this.id = id;
        }
    }

    /** A bank card a user bound (CardApi): withdrawal cards, quick-pay cards, credit cards. */
    public static final class Card {
        public final String seqId;
        /** Owner (user phone). */
        public final String phone;
        public final String accountNo;
        /** bank_no of the {@link Bank}. */
        public final String bankNo;
        /** "1" debit, "2" credit, "3" semi-credit. */
        public final String cardType;
        public boolean defaultCard;
        /** Withdrawal branch: province and city ids, branch name (batch) and CNAPS code. */
        public String province, city, branch, cnaps;
        /** Phone kept at the bank; credit cards: expiry (MM/YY) and CVV. */
        public String mobile, expiryDate, cvv;
        /** Quick pay opened on this card. */
        public boolean quickPay;

        Card(String seqId, String phone, String accountNo, String bankNo, String cardType) {
            this.seqId = seqId;
            this.phone = phone;
            this.accountNo = accountNo;
            this.bankNo = bankNo;
            this.cardType = cardType;
        }
    }

    /** A withdrawal order (CardApi c_webDrawAdd): amount taken from the balance, fee out of it. */
    public static final class Withdrawal {
        public final String orderId;
        public final String phone;
        public final String seqId;
        public final BigDecimal amount;
        public final BigDecimal fee;

        Withdrawal(String orderId, String phone, String seqId, BigDecimal amount, BigDecimal fee) {
            this.orderId = orderId;
            this.phone = phone;
            this.seqId = seqId;
            this.amount = amount;
            this.fee = fee;
        }
    }

    /** A file received in a multipart upload. */
    public static final class Upload {
        public final String name;
        public final String originalName;
        public final String contentType;
        public final byte[] data;

        public Upload(String name, String originalName, String contentType, byte[] data) {
            this.name = name;
            this.originalName = originalName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A bank of the public bank list (pubData "bank" items). */
    public static final class Bank {
        public final String bankNo;
        public final String code;
        public final String name;

        Bank(String bankNo, String code, String name) {
            this.bankNo = bankNo;
            this.code = code;
            this.name = name;
        }
    }

    /**
     * One entry of the trade journal: a trade some job made (recharge, withdrawal, transit card
     * top-up, savings transfer ...). Jobs append with {@link #addTrade}; the trade lists
     * (TradeApi: c_revenue, c_expenditure, c_payout) read it.
     */
    public static final class Trade {
        /** Money in: balance recharge paid by WeChat. */
        public static final String RECHARGE_WECHAT = "recharge_wechat";
        /** Money in: balance recharge paid by Alipay. */
        public static final String RECHARGE_ALIPAY = "recharge_alipay";
        /** Money in: balance recharge paid by bank card / UnionPay. */
        public static final String RECHARGE_CARD = "recharge_card";
        /** Money in: savings (daily profit, time deposit, P2P) paid back to the balance. */
        public static final String SAVINGS_OUT = "savings_out";
        /** Money out: withdrawal to a bank card. */
        public static final String WITHDRAW = "withdraw";
        /** Money out: Shenzhen Tong transit card top-up. */
        public static final String SZT_RECHARGE = "szt_recharge";
        /** Money out: one-yuan snatch. */
        public static final String SNATCH = "snatch";
        /** Money out: phone top-up. */
        public static final String MOBILE_RECHARGE = "mobile_recharge";
        /** Money out: balance moved into savings (daily profit, time deposit, P2P). */
        public static final String SAVINGS_IN = "savings_in";

        public static final String PROCESSING = "processing";
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";

        public final String orderId;
        public final String phone;
        /** One of the type constants above. */
        public final String type;
        public final BigDecimal amount;
        /** Milliseconds since the epoch. */
        public final long time;
        /** {@link #PROCESSING}, {@link #SUCCESS} or {@link #FAILED}. */
        public volatile String status;

        Trade(String orderId, String phone, String type, BigDecimal amount, long time, String status) {
            this.orderId = orderId;
            this.phone = phone;
            this.type = type;
            this.amount = amount;
            this.time = time;
            this.status = status;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong();

    private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    /** The trade journal, oldest first. */
    private final List<Trade> trades = new ArrayList<Trade>();
    /** Savings products (SavingsApi): daily-profit accounts, time deposits, holidays, funded projects. */
    public final Savings savings = new Savings();
    /** Shenzhen Tong cards, recharge orders, WeChat and quick pay orders (SztApi). */
    public final Szt szt = new Szt();
    /** Server notices and prepared Weibo shares (PersonalApi). */
    public final Personal personal = new Personal();
    /** Bound bank cards of every user, in binding order. */
    private final List<Card> cards = new ArrayList<Card>();
    /** Withdrawal orders, oldest first. */
    private final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();

    /** Card-reader payments (RiskApi): holder photos by card number, receipts by trans_id. */
    public final Map<String, List<String>> holderPhotos = new LinkedHashMap<String, List<String>>();
    public final Map<String, Map<String, String>> receipts = new LinkedHashMap<String, Map<String, String>>();
    /**
     * pubData risk control: a swiped payment from this amount needs the holder's photos; checks
     * a card may take a day.
     */
    public BigDecimal riskPhotoAmount = new BigDecimal("5000.00");
    public int riskCheckCount = 3;

    /** Latest app version the server offers; equal to the app's own, so no update is announced. */
    public String appVersion = "1.2.1";
    /** 0 no prompt, 1 suggest, 2 force. */
    public String updateFlag = "0";
    public String updateDesc = "";
    public final List<Bank> banks = new ArrayList<Bank>();
    /** Face values (yuan) of the phone top-up cards offered. */
    public final List<Integer> phoneTopUpValues = new ArrayList<Integer>();
    /** Price paid per yuan of phone top-up. */
    public BigDecimal phoneTopUpRate = new BigDecimal("0.995");
    /** Least and most one withdrawal may take (pubData web_draw_min_amount, t0_draw_max_amout). */
    public BigDecimal drawMinAmount = new BigDecimal("10.00");
    public BigDecimal drawMaxAmount = new BigDecimal("50000.00");
    public final List<String> availableFunctions = new ArrayList<String>();
    /**
     * Latest bracelet firmware the server offers (c_verifyVersion on the firmware path,
     * c_uploadVersion, download): its version, file name and content; none until one is set.
     */
    public String firmwareVersion = "";
    public String firmwareFileName = "";
    public byte[] firmware = new byte[0];

    public Store() {
        seed();
    }

    private void seed() {
        banks.add(new Bank("102", "ICBC", "中国工商银行"));
        banks.add(new Bank("103", "ABC", "中国农业银行"));
        banks.add(new Bank("104", "BOC", "中国银行"));
        banks.add(new Bank("105", "CCB", "中国建设银行"));
        banks.add(new Bank("308", "CMB", "招商银行"));
        Collections.addAll(phoneTopUpValues, 30, 50, 100);
        Collections.addAll(availableFunctions, "szt", "p2p", "regular", "recharge", "withdraw");
    }

    /** Forgets every user, session, SMS code and upload; reference data is seeded again. */
    public synchronized void reset() {
        usersByPhone.clear();
        sessions.clear();
        smsCodes.clear();
        uploads.clear();
        trades.clear();
        savings.clear();
        szt.clear();
        personal.clear();
        cards.clear();
        withdrawals.clear();
        holderPhotos.clear();
        receipts.clear();
        riskPhotoAmount = new BigDecimal("5000.00");
        riskCheckCount = 3;
        banks.clear();
        phoneTopUpValues.clear();
        availableFunctions.clear();
        appVersion = "1.2.1";
        updateFlag = "0";
        updateDesc = "";
        phoneTopUpRate = new BigDecimal("0.995");
        drawMinAmount = new BigDecimal("10.00");
        drawMaxAmount = new BigDecimal("50000.00");
        firmwareVersion = "";
        firmwareFileName = "";
        firmware = new byte[0];
        seed();
    }

    // ---- users ----

    public synchronized User user(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    /** Creates a user; null when the phone is taken. */
    public synchronized User addUser(String phone, String loginPwd) {
        if (usersByPhone.containsKey(phone)) {
            return null;
        }
        User u = new User(String.valueOf(100000 + ids.incrementAndGet()), phone, loginPwd);
        usersByPhone.put(phone, u);
        return u;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(usersByPhone.values());
    }

    // ---- sessions ----

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized Session newSession() {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(ids.incrementAndGet());
        Session s = new Session(id);
        sessions.put(id, s);
        return s;
    }

    // ---- SMS ----

    /** Makes and keeps a new 6-digit code for the phone, replacing the previous one. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void clearSmsCode(String phone) {
        smsCodes.remove(phone);
    }

    // ---- uploads ----

    /** A fresh number for an order or receipt. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Keeps an uploaded file under a new unique name, which is returned. */
    public synchronized String addUpload(String originalName, String contentType, byte[] data) {
        String ext = "";
        if (originalName != null && originalName.lastIndexOf('.') >= 0) {
            ext = originalName.substring(originalName.lastIndexOf('.'));
        }
        String name = "u" + ids.incrementAndGet() + ext;
        uploads.put(name, new Upload(name, originalName, contentType, data));
        return name;
    }

    public synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<Upload>(uploads.values());
    }

    // ---- bank cards and withdrawals ----

    /** Binds a card to the user's phone; it becomes the default when it is the user's first debit card. */
    public synchronized Card addCard(String phone, String accountNo, String bankNo, String cardType) {
        Card c = new Card(String.valueOf(ids.incrementAndGet()), phone, accountNo, bankNo, cardType);
        c.defaultCard = "1".equals(cardType) && defaultCard(phone) == null;
        cards.add(c);
        return c;
    }

    /** The user's cards, in binding order. */
    public synchronized List<Card> cards(String phone) {
        List<Card> out = new ArrayList<Card>();
        for (Card c : cards) {
            if (c.phone.equals(phone)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The user's card with this seq_id, or null. */
    public synchronized Card card(String phone, String seqId) {
        for (Card c : cards) {
            if (c.phone.equals(phone) && c.seqId.equals(seqId)) {
                return c;
            }
        }
        return null;
    }

    /** The user's card with this account number (any user's when phone is null), or null. */
    public synchronized Card cardByNumber(String phone, String accountNo) {
        for (Card c : cards) {
            if ((phone == null || c.phone.equals(phone)) && c.accountNo.equals(accountNo)) {
                return c;
            }
        }
        return null;
    }

    public synchronized Card defaultCard(String phone) {
        for (Card c : cards) {
            if (c.phone.equals(phone) && c.defaultCard) {
                return c;
            }
        }
        return null;
    }

    /** Makes the card the user's only default card. */
    public synchronized void setDefaultCard(Card card) {
        for (Card c : cards) {
            if (c.phone.equals(card.phone)) {
                c.defaultCard = c == card;
            }
        }
    }

    /** Unbinds the card; a removed default passes to the user's first remaining debit card. */
    public synchronized void removeCard(Card card) {
        cards.remove(card);
        if (card.defaultCard) {
            for (Card c : cards) {
                if (c.phone.equals(card.phone) && "1".equals(c.cardType)) {
                    c.defaultCard = true;
                    break;
                }
            }
        }
    }

    public synchronized Withdrawal addWithdrawal(String orderId, String phone, String seqId, BigDecimal amount,
            BigDecimal fee) {
        Withdrawal w = new Withdrawal(orderId, phone, seqId, amount, fee);
        withdrawals.add(w);
        return w;
    }

    /** The user's withdrawal orders, oldest first. */
    public synchronized List<Withdrawal> withdrawals(String phone) {
        List<Withdrawal> out = new ArrayList<Withdrawal>();
        for (Withdrawal w : withdrawals) {
            if (w.phone.equals(phone)) {
                out.add(w);
            }
        }
        return out;
    }

    // ---- trade journal ----

    /** Appends a trade made now to the journal and returns it. */
    public Trade addTrade(String phone, String type, BigDecimal amount, String status) {
        return addTrade(phone, type, amount, status, System.currentTimeMillis());
    }

    /** Appends a trade made at the given time (ms since the epoch) to the journal and returns it. */
    public synchronized Trade addTrade(String phone, String type, BigDecimal amount, String status, long time) {
        Trade t = new Trade(String.format("%d%06d", time, ids.incrementAndGet() % 1000000),
                phone, type, amount.setScale(2, java.math.RoundingMode.HALF_UP), time, status);
        trades.add(t);
        return t;
    }

    /** The user's trades, newest first. */
    public synchronized List<Trade> trades(String phone) {
        List<Trade> out = new ArrayList<Trade>();
        for (int i = trades.size() - 1; i >= 0; i--) {
            if (trades.get(i).phone.equals(phone)) {
                out.add(trades.get(i));
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
        return out;
    }
}
