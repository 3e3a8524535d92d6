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
        /** null until a pay password is set. */
        public String payPwd;
        public String name;
        public String idNumber;
        /** "0" not certified / failed, "1" certified, "2" under review. */
        public String realNameStatus = "0";
        public BigDecimal balance = BigDecimal.ZERO.setScale(2);

        User(String userId, String phone, String loginPwd) {
            this.userId = userId;
            this.phone = phone;
            this.loginPwd = loginPwd;
        }
    }

    /** One cookie session; phone is the signed-in user, or null. */
    public static final class Session {
        public final String id;
        public String phone;

        Session(String id) {
            this.id = id;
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

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong();

    private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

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
    public final List<String> availableFunctions = new ArrayList<String>();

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
        banks.clear();
        phoneTopUpValues.clear();
        availableFunctions.clear();
        appVersion = "1.2.1";
        updateFlag = "0";
        updateDesc = "";
        phoneTopUpRate = new BigDecimal("0.995");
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
}
