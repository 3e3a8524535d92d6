// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the server keeps about Shenzhen Tong transport cards (held in bracelets) and the app's
 * in-app payments: cards by card number as the server last saw them, recharge orders, pending
 * activations per user, WeChat prepay orders and UnionPay (quick pay) orders. Held by
 * {@link Store#szt}; endpoints in {@link SztApi}. All access is synchronized on this object.
 */
public final class Szt {

    /** Recharge order states. */
    public static final String CREATED = "created";
    /** Paid from the account balance; no load issued to the card yet. */
    public static final String PAID = "paid";
    /** The credit for load (MAC2) was issued; whether the card applied it is not known. */
    public static final String LOADING = "loading";
    public static final String FINISHED = "finished";
    public static final String REFUNDED = "refunded";

    /** One transport card as the server sees it. */
    public static final class Card {
        public final String cardNo;
        public String braceletSn;
        /** Phone of the user who activated it. */
        public String ownerPhone;
        public boolean activated;
        /** Balance in fen, as last confirmed by a load (or reported by the app). */
        public long balance;
        /** The records last uploaded by c_syncSztTradeRecord (terminalNo, tradeAmount, tradeTime, tradeType). */
        public final List<Map<String, String>> uploadedRecords = new ArrayList<Map<String, String>>();

        Card(String cardNo) {
            this.cardNo = cardNo;
        }
    }

    /** One recharge order. */
    public static final class Order {
        public final String orderNo;
        public final String phone;
        public final String braceletSn;
        /** Whole yuan. */
        public final int amount;
        public String state = CREATED;
        /** True once c_szt_rechargeRequest handed out the load commands for this order. */
        public boolean requested;
        /** Set when the card's records showed that an issued load did not reach the card. */
        public boolean verifiedNotLoaded;
        public String cardNo;
        /** Balance (fen) before the load, from the card's answer to INITIALIZE FOR LOAD. */
        public long balanceBefore;
        /** From the card's answer to INITIALIZE FOR LOAD, hex. */
        public String onlineAtc;
        public String random;
        /** Date (yyyyMMdd) and time (HHmmss) the load was issued with. */
        public String loadDate;
        public String loadTime;
        /** The journal entry written when the order was paid. */
        public Store.Trade trade;

        public Order(String orderNo, String phone, String braceletSn, int amount) {
            this.orderNo = orderNo;
            this.phone = phone;
            this.braceletSn = braceletSn;
            this.amount = amount;
        }
    }

    /** An activation under way for one user. */
    public static final class Activation {
        public String cardNo;
        public String challenge;
    }

    /** A WeChat prepay order; WeChat never tells this stand-in of a payment, so it stays unpaid. */
    public static final class WxOrder {
        public final String orderId;
        public final String phone;
        public final String goods;
        public final BigDecimal amount;
        public final String prepayId;
        public boolean paid;

        WxOrder(String orderId, String phone, String goods, BigDecimal amount, String prepayId) {
            this.orderId = orderId;
            this.phone = phone;
            this.goods = goods;
            this.amount = amount;
            this.prepayId = prepayId;
        }
    }

    /** A quick pay (UnionPay) order; the UnionPay stand-in never pays, so it stays unpaid. */
    public static final class QuickPayOrder {
        public final String orderId;
        public final String phone;
        public final String cardNo;
        public final BigDecimal amount;
        /** The UnionPay transaction number handed out by the gateway, or null. */
        public String tn;
        public boolean paid;

        QuickPayOrder(String orderId, String phone, String cardNo, BigDecimal amount) {
            this.orderId = orderId;
            this.phone = phone;
            this.cardNo = cardNo;
            this.amount = amount;
        }
    }

    private final AtomicLong ids = new AtomicLong();

    public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    public final Map<String, Activation> activations = new LinkedHashMap<String, Activation>();
    public final Map<String, WxOrder> wxOrders = new LinkedHashMap<String, WxOrder>();
    public final Map<String, QuickPayOrder> quickPayOrders = new LinkedHashMap<String, QuickPayOrder>();

    /** Public data wechat_pay_min_amount / wechat_pay_max_amount (yuan). */
    public String wechatPayMinAmount = "0.01";
    public String wechatPayMaxAmount = "5000";
    /** Most a card may hold after a load, in fen. */
    public long cardMaxBalance = 100000;

    public synchronized void clear() {
        cards.clear();
        orders.clear();
        activations.clear();
        wxOrders.clear();
        quickPayOrders.clear();
        wechatPayMinAmount = "0.01";
        wechatPayMaxAmount = "5000";
        cardMaxBalance = 100000;
    }

    String newId(String prefix) {
        return prefix + System.currentTimeMillis() + String.format("%04d", ids.incrementAndGet() % 10000);
    }

    public synchronized Card card(String cardNo) {
        return cardNo == null ? null : cards.get(cardNo.toUpperCase());
    }

    /** The card of the bracelet, or null. */
    public synchronized Card cardOfBracelet(String braceletSn) {
        if (braceletSn == null) {
            return null;
        }
        for (Card c : cards.values()) {
            if (braceletSn.equalsIgnoreCase(c.braceletSn)) {
                return c;
            }
        }
        return null;
    }

    /** Adds (or returns) the card with this number. */
    public synchronized Card addCard(String cardNo) {
        String key = cardNo.toUpperCase();
        Card c = cards.get(key);
        if (c == null) {
            c = new Card(key);
            cards.put(key, c);
        }
        return c;
    }

    /** A new order in state {@link #CREATED}. */
    public synchronized Order addOrder(String phone, String braceletSn, int amount) {
        Order o = new Order(newId("SZT"), phone, braceletSn, amount);
        orders.put(o.orderNo, o);
        return o;
    }

    public synchronized Order order(String orderNo) {
        return orderNo == null ? null : orders.get(orderNo);
    }

    /** The user's latest order that was paid but is neither loaded nor refunded, or null. */
    public synchronized Order unfinishedOrder(String phone) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.phone.equals(phone) && (PAID.equals(o.state) || LOADING.equals(o.state))) {
                found = o;
            }
        }
        return found;
    }

    /** The user's order whose load commands were handed out and which waits for the card's answer. */
    public synchronized Order requestedOrder(String phone) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.phone.equals(phone) && PAID.equals(o.state) && o.requested) {
                found = o;
            }
        }
        return found;
    }

    synchronized WxOrder addWxOrder(String phone, String goods, BigDecimal amount) {
        WxOrder o = new WxOrder(newId("WX"), phone, goods, amount, newId("wx"));
        wxOrders.put(o.orderId, o);
        return o;
    }

    synchronized QuickPayOrder addQuickPayOrder(String phone, String cardNo, BigDecimal amount) {
        QuickPayOrder o = new QuickPayOrder(newId("QP"), phone, cardNo, amount);
        quickPayOrders.put(o.orderId, o);
        return o;
    }
}
