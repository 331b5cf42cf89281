/*
 * Stand-in server's state (see StandInServer): users and their sessions, the SMS codes it
 * "sent", the RSA key pair the app encrypts passwords with and the keys of its sensitive fields.
 */
package backend;

import com.rennemex.security.JFSecurity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class Store {

    public static class User {
        public final long id;
        public final String mobile;
        public String password;
        public String realName = "";
        public String certPid = "";
        public String email = "";
        public String validDate = "";
        public String referrer = "";
        /** Session: the gateway token, the key its requests are signed with, the shop's token. */
        public String token = "";
        public String signKey = "";
        public String bbcToken = "";

        User(long id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final RSAPrivateKey passwordKey;
    private long nextId = 1;

    Store() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            KeyPair pair = generator.generateKeyPair();
            passwordKey = (RSAPrivateKey) pair.getPrivate();
            // The app encrypts passwords with the modulus this setting names (utils.RSAHelper).
            System.setProperty("dianshua.rsa.modulus",
                    ((RSAPublicKey) pair.getPublic()).getModulus().toString(16).toUpperCase());
            // Sensitive fields (JFSecurity) and the device uuid (the native library's 3DES) are
            // encrypted under keys this server shares with the app through these settings.
            System.setProperty(JFSecurity.KEY_PROPERTY, hex(16).toUpperCase());
            System.setProperty("dianshua.3des.key", hex(24).toUpperCase());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized User addUser(String mobile, String password) {
        User user = new User(nextId++, mobile, password);
        users.put(mobile, user);
        return user;
    }

    public User byToken(String token) {
        for (User user : users.values()) {
            if (!user.token.isEmpty() && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public User byBbcToken(String token) {
        for (User user : users.values()) {
            if (!user.bbcToken.isEmpty() && user.bbcToken.equals(token)) {
                return user;
            }
        }
        return null;
    }

    /** A new session: fresh tokens and sign key. */
    public void logIn(User user) {
        user.token = hex(16);
        user.signKey = hex(16).toUpperCase();
        user.bbcToken = hex(16);
    }

    /** Sends (prints) a new 4-digit code to the mobile. */
    public String sendCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS to " + mobile + ": " + code);
        return code;
    }

    /** The code last sent to the mobile, as its owner reads it off the phone. */
    public String codeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A code is good once. */
    public boolean useCode(String mobile, String code) {
        return code != null && smsCodes.remove(mobile, code);
    }

    /**
     * The app's password field: RSA of length prefix (10 digits), password, 14-digit time and the
     * mobile, hex (utils.CryptoUtils.pwdRSA). Returns the password, or null if it doesn't decrypt.
     */
    public String password(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey);
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            String plain = new String(cipher.doFinal(data), "UTF-8");
            int length = Integer.parseInt(plain.substring(0, 10));
            return plain.substring(10, 10 + length);
        } catch (Exception e) {
            return null;
        }
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- Verification, money, cards, transactions and notices (the gateway's other applications) ----

    /** A bank card bound to the user: bindType "01" withdrawals, "02" credit cards to repay. */
    public static class BankCard {
        public String cardIdx, bindType, bankId, bankName, accountNo, name = "";
    }

    /** A credit card the user verified (CreditCardIdentification*). */
    public static class CreditCard {
        public String id, accountNo, bankId, bankName, bankMobileNo, realName, verificationCode;
        /** "S" verified, "F" failed (identificationFailCause), "P" pending. */
        public String state = "S", failCause = "";
    }

    /** One transaction; amounts in fen. Payments add amount - fee to the balance, withdrawals take it. */
    public static class Txn {
        public String logNo, date, time, name, payType = "", orderId = "", payer = "", status = "交易成功";
        public long amount, fee, balanceAfter;
        public boolean refundable;
        /** The payments an automatic transfer is made of (GetRenneMexDetail4). */
        public final java.util.List<Txn> parts = new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    /** What the gateway keeps per user besides the login. */
    public static class Account {
        public long registered = System.currentTimeMillis();
        /** "0" none, "1" details given, "2" pictures in review, "3"/"D" verified, "4"/"C" refused, "B" barred. */
        public String authenFlag = "0";
        public String remark = "";
        public final Map<String, String> pictures = new ConcurrentHashMap<>();
        /** Balance and the part of it that can be withdrawn, and the day's T+0 quota (fen). */
        public long balance, cashable, t0Quota;
        public final java.util.List<BankCard> cards = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.List<CreditCard> creditCards = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.List<Txn> txns = new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    private final Map<User, Account> accounts = new ConcurrentHashMap<>();
    private long nextLogNo = 1;

    public Account account(User user) {
        return accounts.computeIfAbsent(user, u -> new Account());
    }

    /** Records a payment to the user: amount less fee goes to the balance (and can be withdrawn). */
    public synchronized Txn recordPayment(User user, String name, long amount, long fee, String payType, String orderId) {
        Account account = account(user);
        account.balance += amount - fee;
        account.cashable += amount - fee;
        Txn txn = addTxn(account, name, amount, fee);
        txn.payType = payType;
        txn.orderId = orderId;
        txn.refundable = true;
        return txn;
    }

    /** A new transaction at the account's current balance, numbered and stamped now. */
    public synchronized Txn addTxn(Account account, String name, long amount, long fee) {
        Txn txn = new Txn();
        txn.logNo = String.format("%06d", nextLogNo++);
        String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        txn.date = now.substring(0, 8);
        txn.time = now.substring(8);
        txn.name = name;
        txn.amount = amount;
        txn.fee = fee;
        txn.balanceAfter = account.balance;
        account.txns.add(0, txn);
        return txn;
    }

    /** User instructions by instrCode (HTML) and their version; notices of the "站内信" list. */
    public final Map<String, String> instructions = new java.util.TreeMap<>();
    public String instructionVersion = "1.0.0.0";

    public static class Notice {
        public String noticeCode, noticeTitle, noticeContent, releaseTime;
    }

    public final java.util.List<Notice> notices = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A bank the gateway knows: its card number prefixes ("01" debit, "03" credit) and repayment terms. */
    public static class Bank {
        public String bankId, bankName, isLargeBank = "0", fee = "0", minRefundLimit = "", maxRefundLimit = "", recordedDate = "";
        public final Map<String, String> bins = new ConcurrentHashMap<>();
    }

    public final Map<String, Bank> banks = new java.util.TreeMap<>();

    /** The bank and card type a card number starts with, or null. */
    public synchronized Bank bankOf(String cardNo) {
        for (Bank bank : banks.values()) {
            for (String prefix : bank.bins.keySet()) {
                if (cardNo.startsWith(prefix)) {
                    return bank;
                }
            }
        }
        return null;
    }

    /** "03" credit, "01" debit, "" unknown. */
    public synchronized String cardType(String cardNo) {
        Bank bank = bankOf(cardNo);
        if (bank != null) {
            for (Map.Entry<String, String> e : bank.bins.entrySet()) {
                if (cardNo.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return "";
    }

    /** A web login waiting for its QR code (tempCode) to be confirmed in the app; mobile once confirmed. */
    public static class OpenLogin {
        public String clientId, signKey, mobile = "";
    }

    public final Map<String, OpenLogin> openLogins = new ConcurrentHashMap<>();
    /** Who opened the securities account entry (NetworkLetterSecurities): "mobile name". */
    public final java.util.List<String> securitiesVisits = new java.util.concurrent.CopyOnWriteArrayList<>();

    // ---- The backend (backend.example) and the shop side of the main screen ----

    /** The IM account the backend made for a user (on first request), with the store's tribe (0: none). */
    public static class ImUser {
        public String imUid, imUserName, imPassword;
        public long tribeId;
    }

    /** The app release the backend offers. */
    public static class Release {
        public int vNumber, vUpdateType;
        public String vName, vRemark = "", vTargetApkUrl = "";
    }

    public static class Ad {
        public String image, url;
    }

    /** The shop side of a user: attribute ("M" merchant), the store once opened, purchases awaiting payment, sales. */
    public static class Merchant {
        public String userAttr = "";
        public long storeId;
        public String storeName = "";
        public int unpaidPurchases;
        public final java.util.List<Sale> sales = new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    /** A paid sales order: when, how much (yuan), whether it was delivered. */
    public static class Sale {
        public long time = System.currentTimeMillis();
        public double amount;
        public boolean delivered;
    }

    public final Map<User, ImUser> imUsers = new ConcurrentHashMap<>();
    /** The newest release; null when the backend holds none. */
    public volatile Release release;
    /** Banners by advertising slot id. */
    public final Map<String, java.util.List<Ad>> ads = new ConcurrentHashMap<>();
    /** Device SNs salesmen hand out: SN -> the salesman's mobile; SN -> the mobile of the user who bound it. */
    public final Map<String, String> snSalesmen = new ConcurrentHashMap<>();
    public final Map<String, String> snBound = new ConcurrentHashMap<>();
    private final Map<User, Merchant> merchants = new ConcurrentHashMap<>();
    private long nextStoreId = 1;

    public Merchant merchant(User user) {
        return merchants.computeIfAbsent(user, u -> new Merchant());
    }

    public synchronized long newStoreId() {
        return nextStoreId++;
    }

    /** Account opening (backend.Securities): its state. */
    public final OpenAccount openAccount = new OpenAccount();

    /**
     * Uploaded files by secret, the witness queue (user ids) and the seats, the steps each user
     * reported and the videos submitted (user id -> file path).
     */
    public static class OpenAccount {
        public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
        public final java.util.List<String> queue = new java.util.ArrayList<>();
        public final java.util.List<Seat> seats = new java.util.ArrayList<>();
        public final Map<String, java.util.List<String>> steps = new ConcurrentHashMap<>();
        public final Map<String, String> videos = new ConcurrentHashMap<>();
        public final java.util.concurrent.atomic.AtomicInteger next = new java.util.concurrent.atomic.AtomicInteger(1000);

        public synchronized void clear() {
            uploads.clear();
            queue.clear();
            seats.clear();
            steps.clear();
            videos.clear();
        }

        public synchronized Seat addSeat() {
            Seat seat = new Seat(next.incrementAndGet());
            seats.add(seat);
            return seat;
        }
    }

    public static class Upload {
        public final String userId;
        public final String path;
        public final byte[] data;

        public Upload(String userId, String path, byte[] data) {
            this.userId = userId;
            this.path = path;
            this.data = data;
        }
    }

    /** A seat of the witness desk: the customer it took and that customer's room; it confirms a customer when accepting. */
    public static class Seat {
        public final int id;
        public boolean accepting = true;
        public String customer;
        public int room;

        Seat(int id) {
            this.id = id;
        }
    }

    // ---- Personal centre: uploaded images, store areas, speed-loan quotas, merchant onboarding ----

    /** Images uploaded to the shop host, by the path the upload answered. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    /** The store's province and city ids. */
    public final Map<User, long[]> storeAreas = new ConcurrentHashMap<>();
    /** The speed-loan credit limit (fen) the licai service granted. */
    public final Map<User, Long> speedLoanLimits = new ConcurrentHashMap<>();
    /** Merchant onboarding: "E" not submitted, "P" in review, "S" done. */
    public final Map<User, String> merchantStatus = new ConcurrentHashMap<>();

    // ---- The IM side of stores (Tribes): who follows which store, tribe black lists ----

    /** A user put on a store tribe's black list; the IM stand-in then refuses them the tribe. */
    public static class TribeBlack {
        public long id, tribeId;
        public String imUid, mobile, createTime;
    }

    /** The stores each user (by mobile) follows. */
    public final Map<String, java.util.Set<Long>> follows = new ConcurrentHashMap<>();
    public final java.util.List<TribeBlack> tribeBlacklist = new java.util.concurrent.CopyOnWriteArrayList<>();

    // ---- the shop (BBC): stores, goods, carts, orders, delivery addresses ----

    public static class Goods {
        public final long id;
        public final long storeId;
        public String name;
        public String subtitle;
        public double price;
        public int stock;
        public boolean onSale = true;
        /** Image paths on the image host, first is the cover. */
        public java.util.List<String> images = new java.util.ArrayList<>();

        Goods(long id, long storeId) {
            this.id = id;
            this.storeId = storeId;
        }
    }

    public static class CartItem {
        public final long id;
        public final long userId;
        public final long goodsId;
        public long num;

        CartItem(long id, long userId, long goodsId) {
            this.id = id;
            this.userId = userId;
            this.goodsId = goodsId;
        }
    }

    /** An order line keeps name, image and price as they were when ordered. */
    public static class OrderLine {
        public long goodsId;
        public String name;
        public String image;
        public long count;
        public double price;
    }

    /** Status: "0" unpaid, "1" paid, "4" closed. */
    public static class Order {
        public final long id;
        public final long buyerId;
        public final long storeId;
        public String status = "0";
        public double price;
        public double oldPrice;
        public String delayTime = "";
        public String message = "";
        public Address address;
        public String createTime;
        public final java.util.List<OrderLine> lines = new java.util.ArrayList<>();

        Order(long id, long buyerId, long storeId) {
            this.id = id;
            this.buyerId = buyerId;
            this.storeId = storeId;
        }
    }

    public static class Address {
        public final long id;
        public final long userId;
        public String name;
        public String mobile;
        public String provinceId;
        public String cityId;
        public String countryId;
        public String detail;
        public boolean defaultAddress;

        Address(long id, long userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    public final Map<Long, Goods> goods = new ConcurrentHashMap<>();
    public final Map<Long, CartItem> carts = new ConcurrentHashMap<>();
    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    public final Map<Long, Address> addresses = new ConcurrentHashMap<>();
    /** The bar-code catalogue: code to goods name. */
    public final Map<String, String> barcodes = new ConcurrentHashMap<>();
    private long nextShopRecord = 1;

    /** Opens the user's store under that name (as store/shopRegister does). */
    public synchronized Merchant openShop(User user, String name) {
        Merchant merchant = merchant(user);
        if (merchant.storeId == 0) {
            merchant.storeId = newStoreId();
            merchant.storeName = name;
        }
        return merchant;
    }

    /** The owner of the store, or null. */
    public User storeOwner(long storeId) {
        for (Map.Entry<User, Merchant> e : merchants.entrySet()) {
            if (storeId != 0 && e.getValue().storeId == storeId) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The stores opened, in the order they were opened. */
    public java.util.List<Merchant> stores() {
        java.util.List<Merchant> stores = new java.util.ArrayList<>();
        merchants.values().stream().filter(m -> m.storeId != 0)
                .sorted(java.util.Comparator.comparingLong(m -> m.storeId)).forEach(stores::add);
        return stores;
    }

    public synchronized long nextShopRecord() {
        return nextShopRecord++;
    }

    /** A new goods item of the store, on sale. */
    public Goods addGoods(long storeId, String name, double price, int stock) {
        Goods g = new Goods(nextShopRecord(), storeId);
        g.name = name;
        g.subtitle = name;
        g.price = price;
        g.stock = stock;
        goods.put(g.id, g);
        return g;
    }

    /** A payment of the order went through: an unpaid order becomes paid. */
    public synchronized boolean payOrder(long orderId) {
        Order order = orders.get(orderId);
        if (order == null || !"0".equals(order.status)) {
            return false;
        }
        order.status = "1";
        merchant(userById(order.buyerId)).unpaidPurchases--;
        Sale sale = new Sale();
        sale.amount = order.price;
        merchant(storeOwner(order.storeId)).sales.add(sale);
        return true;
    }

    public User userById(long id) {
        for (User user : users.values()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** Empties the shop's state (for tests). */
    public void clearShop() {
        merchants.clear();
        goods.clear();
        carts.clear();
        orders.clear();
        addresses.clear();
    }

    // ---- Payment SDK (PaySdkServer): orders handed to the SDK, their authorisation and payment ----

    /**
     * An order the shop handed to the payment SDK, found by its params (the SDK sends them as
     * merchantMessage). Authorising it gives it a system order id, a validity and a keypad;
     * paying it once records the card and the payer. Amounts are fen.
     */
    public static class PayOrder {
        public String params, merchantOrderId, receiver, merchantName = "";
        public long amount;
        public String sysOrderId = "", nfcTerminalKey = "";
        public long expires;
        /** The digit on each keypad key by position, and each key's index value to its digit. */
        public String keypad = "";
        public final Map<String, Character> keys = new ConcurrentHashMap<>();
        public String signPath = "";
        public byte[] signImage;
        /** "10001" card or NFC, "10002" QR; set when paid (paidAt > 0) or when the QR was issued. */
        public String serverCode = "";
        public String payer = "", cardNo = "", expiry = "", transNo = "", terminalId = "", refNo = "";
        public long paidAt;
        /** The receiver's fee (fen) booked with the payment. */
        public long fee;
    }

    public final Map<String, PayOrder> payOrders = new ConcurrentHashMap<>();
    /** Seconds an authorised order can be paid in. */
    public int payOrderValidity = 60;

    public PayOrder addPayOrder(String params, String merchantOrderId, long amount, String receiver) {
        PayOrder order = new PayOrder();
        order.params = params;
        order.merchantOrderId = merchantOrderId;
        order.amount = amount;
        order.receiver = receiver;
        payOrders.put(params, order);
        return order;
    }

    public PayOrder paySysOrder(String sysOrderId) {
        for (PayOrder order : payOrders.values()) {
            if (!order.sysOrderId.isEmpty() && order.sysOrderId.equals(sysOrderId)) {
                return order;
            }
        }
        return null;
    }

    // ---- Income and withdrawal (Wallet, Turnover) ----

    /**
     * A user's terms: the fee rate (percent) of an immediate withdrawal, "SD" trade type pays none;
     * the fee rates (percent) of card, no-card and NFC payments.
     */
    public static class Terms {
        public String rate = "0.5", tradeType = "";
        public String payMainFee = "0.6", notCardFee = "0.55", nfcRate = "0.38";
    }

    private final Map<User, Terms> terms = new ConcurrentHashMap<>();

    public Terms terms(User user) {
        return terms.computeIfAbsent(user, u -> new Terms());
    }
}
