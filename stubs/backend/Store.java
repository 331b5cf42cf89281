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

    /** Account opening (backend.Securities): its state. */
    public final OpenAccount openAccount = new OpenAccount();

    /**
     * The entry's visits (mobile numbers), uploaded files by secret, the witness queue (user ids) and
     * the seats, the steps each user reported and the videos submitted (user id -> file path).
     */
    public static class OpenAccount {
        public final java.util.List<String> visits = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
        public final java.util.List<String> queue = new java.util.ArrayList<>();
        public final java.util.List<Seat> seats = new java.util.ArrayList<>();
        public final Map<String, java.util.List<String>> steps = new ConcurrentHashMap<>();
        public final Map<String, String> videos = new ConcurrentHashMap<>();
        public final java.util.concurrent.atomic.AtomicInteger next = new java.util.concurrent.atomic.AtomicInteger(1000);

        public synchronized void clear() {
            visits.clear();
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
}
