/*
 * Stand-in server's state (see StandInServer): users and their sessions, the SMS codes it
 * "sent", and the RSA key pair the app encrypts passwords with.
 */
package backend;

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

    // ---- the shop (BBC): stores, goods, carts, orders, delivery addresses ----

    /** A user's store; its id is the owner's user id. */
    public static class Shop {
        public final long id;
        public String name;
        public String companyAddress = "";

        Shop(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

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

    public final Map<Long, Shop> shops = new ConcurrentHashMap<>();
    public final Map<Long, Goods> goods = new ConcurrentHashMap<>();
    public final Map<Long, CartItem> carts = new ConcurrentHashMap<>();
    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    public final Map<Long, Address> addresses = new ConcurrentHashMap<>();
    /** The bar-code catalogue: code to goods name. */
    public final Map<String, String> barcodes = new ConcurrentHashMap<>();
    /** Uploaded files by their path on the image host. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long nextShopRecord = 1;

    /** Opens the user's store (named after the user unless a name is given). */
    public Shop openShop(User user, String name) {
        return shops.computeIfAbsent(user.id, id -> new Shop(id, name));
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
        shops.clear();
        goods.clear();
        carts.clear();
        orders.clear();
        addresses.clear();
    }
}
