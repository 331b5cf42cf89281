/*
 * Stand-in server (see StandInServer): the payment SDK's server (com.rennemex.dspsdk, util/ApiConfig):
 * order authorisation with its keypad, no-card (QR) orders, the signature upload, card payment and
 * the transaction flow. Requests are {"sign","body"} envelopes as dspsdk.util.CipherUtil makes
 * them: body XOR-chained under the body key as hex, sign = RSA (PKCS#1, this server's public key)
 * of the upper-case hex SHA-256 of the plain body. The keys are made here and handed to the SDK
 * through the settings dspsdk.rsa.modulus / dspsdk.rsa.exponent / dspsdk.body.key.
 * Answers are {"mate":{"code","msg"},"result"}. State: Store.payOrders; a payment is also booked
 * to the receiver's balance less the fee of its card or NFC rate (Store.recordPayment).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import devicestub.CardSetting;

class PaySdkServer {

    /** Lit segments (a top, b/c right, d bottom, e/f left, g middle) of each digit on the keys. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    private static final Pattern TRACK2 = Pattern.compile("(\\d{12,19})[=Dd](\\d{4})");

    private final Store store;
    private final KeyPair keys;
    private final byte[] bodyKey;
    private long nextNo = 1;

    PaySdkServer(StandInServer server) {
        this.store = server.store;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        System.setProperty("dspsdk.rsa.modulus", pub.getModulus().toString(16).toUpperCase());
        System.setProperty("dspsdk.rsa.exponent", pub.getPublicExponent().toString(16).toUpperCase());
        bodyKey = CardSetting.fromHex(store.hex(16).toUpperCase());
        System.setProperty("dspsdk.body.key", CardSetting.toHex(bodyKey));

        server.route("POST", "dsAuth/V1/orderAuth", call -> {
            JsonObject req = open(call, true);
            Store.PayOrder order = req == null ? null : store.payOrders.get(str(req, "merchantMessage"));
            String refused = refusal(order, req);
            if (refused != null) {
                return refused.equals("sign") ? fail("DS00", "签名错误") : fail("DS01", refused);
            }
            order.sysOrderId = orderNo();
            order.nfcTerminalKey = store.hex(16).toUpperCase();
            order.expires = System.currentTimeMillis() + store.payOrderValidity * 1000L;
            JsonObject out = new JsonObject();
            out.add("keyboards", keypad(order));
            out.addProperty("nfcTerminalKey", order.nfcTerminalKey);
            out.addProperty("orderValidityPeriod", String.valueOf(store.payOrderValidity));
            out.addProperty("amount", String.valueOf(order.amount));
            out.addProperty("sysOrderId", order.sysOrderId);
            out.addProperty("merchantOrderId", order.merchantOrderId);
            out.addProperty("params", order.params);
            return ok(encrypt(out.toString()));
        });

        server.route("POST", "dsAuth/V1/noCardOrderAuth", call -> {
            JsonObject req = open(call, true);
            Store.PayOrder order = req == null ? null : store.payOrders.get(str(req, "merchantMessage"));
            String refused = refusal(order, req);
            if (refused != null) {
                return refused.equals("sign") ? fail("DS00", "签名错误") : fail("DS01", refused);
            }
            order.sysOrderId = orderNo();
            order.serverCode = "10002";
            JsonObject out = new JsonObject();
            out.addProperty("sysOrderId", order.sysOrderId);
            out.addProperty("amount", String.valueOf(order.amount));
            out.addProperty("codeUrl", "https://qr.payservice.example/pay/" + order.sysOrderId);
            out.addProperty("codeImgUrl", "https://qr.payservice.example/qr/" + order.sysOrderId + ".png?amount=" + order.amount);
            return ok(encrypt(out.toString()));
        });

        // The signature comes as a plain signed body: handSign is the image's bytes in hex.
        server.route("POST", "ds/upload", call -> {
            JsonObject req = open(call, false);
            if (req == null) {
                return fail("DS00", "签名错误");
            }
            Store.PayOrder order = store.paySysOrder(str(req, "orderId"));
            byte[] image = CardSetting.fromHex(str(req, "handSign"));
            if (order == null || !order.receiver.equals(str(req, "mobileNo"))) {
                return fail("DS04", "订单不存在");
            }
            if (image == null || image.length == 0) {
                return fail("DS10", "签名为空");
            }
            order.signImage = image;
            order.signPath = "/ds/sign/" + order.sysOrderId + ".png";
            JsonObject out = new JsonObject();
            out.addProperty("path", order.signPath);
            return ok(out.toString());
        });

        server.route("POST", "dsPay/V1/doPay", call -> {
            JsonObject req = open(call, true);
            if (req == null) {
                return fail("DS00", "签名错误");
            }
            Store.PayOrder order = store.paySysOrder(str(req, "payOrderNo"));
            Matcher card = TRACK2.matcher(str(req, "cardInfo"));
            if (order == null || !order.receiver.equals(str(req, "mobileNo"))) {
                return fail("DS04", "订单不存在");
            }
            synchronized (order) {
                if (order.paidAt > 0) {
                    return fail("DS03", "订单已支付");
                }
                if (System.currentTimeMillis() > order.expires) {
                    return fail("DS05", "订单已过期");
                }
                if (!String.valueOf(order.amount).equals(str(req, "amount"))) {
                    return fail("DS06", "金额不符");
                }
                if (order.signPath.isEmpty() || !order.signPath.equals(str(req, "path"))) {
                    return fail("DS07", "未签名");
                }
                if (!card.find()) {
                    return fail("DS08", "卡信息无效");
                }
                String pin = "2".equals(str(req, "passwordType"))
                        ? pinFromBlock(str(req, "cardPassword"), card.group(1))
                        : pinFromKeys(order, str(req, "cardPassword"));
                if (pin == null || (!CardSetting.pin().isEmpty() && !CardSetting.pin().equals(pin))) {
                    return fail("DS09", "密码错误");
                }
                order.payer = str(req, "fromMobileNo");
                order.cardNo = card.group(1);
                order.expiry = card.group(2);
                order.transNo = str(req, "transNo");
                order.terminalId = "DS" + terminal(str(req, "cardInfo"));
                order.refNo = String.format("%012d", nextNo++);
                order.serverCode = "10001";
                order.paidAt = System.currentTimeMillis();
            }
            Store.User receiver = store.users.get(order.receiver);
            if (receiver != null) {
                // The fee is the receiver's rate (percent) for the card's kind, in fen.
                String rate = "NFC".equals(terminal(str(req, "cardInfo"))) ? store.terms(receiver).nfcRate : store.terms(receiver).payMainFee;
                order.fee = new BigDecimal(rate).multiply(BigDecimal.valueOf(order.amount)).movePointLeft(2).setScale(0, RoundingMode.HALF_UP).longValue();
                store.recordPayment(receiver, "刷卡收款", order.amount, order.fee, "刷卡支付", order.merchantOrderId);
            }
            if (order.merchantOrderId.matches("\\d+")) {
                store.payOrder(Long.parseLong(order.merchantOrderId));
            }
            JsonObject slip = new JsonObject();
            slip.addProperty("terminalId", order.terminalId);
            slip.addProperty("merchantId", "DS" + order.receiver);
            slip.addProperty("merchantName", merchantName(order));
            slip.addProperty("issuingBank", "卡BIN " + order.cardNo.substring(0, 6));
            slip.addProperty("acquiringBand", "点刷收单");
            slip.addProperty("cardNo", masked(order.cardNo));
            slip.addProperty("transactionType", "消费");
            slip.addProperty("expiry", order.expiry.substring(0, 2) + "/" + order.expiry.substring(2));
            slip.addProperty("bankCardAssociation", order.cardNo.startsWith("4") ? "VISA"
                    : order.cardNo.startsWith("5") ? "MASTERCARD" : "银联");
            slip.addProperty("selectId", order.refNo);
            slip.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.paidAt)));
            slip.addProperty("amount", String.valueOf(order.amount));
            JsonObject out = new JsonObject();
            out.addProperty("message", slip.toString());
            return ok(URLEncoder.encode(out.toString(), "UTF-8"));
        });

        // Paid orders where mobileNo is the receiver and fromMobileNo the payer (empty: any), newest first.
        server.route("POST", "dsTransFlow/V1/list", call -> {
            JsonObject req = open(call, true);
            if (req == null) {
                return fail("DS00", "签名错误");
            }
            List<Store.PayOrder> paid = new ArrayList<>();
            for (Store.PayOrder order : store.payOrders.values()) {
                if (order.paidAt > 0 && matches(str(req, "mobileNo"), order.receiver)
                        && matches(str(req, "fromMobileNo"), order.payer)) {
                    paid.add(order);
                }
            }
            paid.sort((a, b) -> Long.compare(b.paidAt, a.paidAt));
            int size = Integer.parseInt(str(req, "pageSize"));
            int index = Integer.parseInt(str(req, "pageIndex"));
            JsonArray page = new JsonArray();
            for (int i = (index - 1) * size; i < Math.min(paid.size(), index * size); i++) {
                page.add(record(paid.get(i)));
            }
            JsonObject out = new JsonObject();
            out.addProperty("pageSize", size);
            out.addProperty("pageIndex", index);
            out.addProperty("totalRecord", paid.size());
            out.add("result", page);
            return ok(out.toString());
        });

        server.route("POST", "dsTransFlow/V1/detail", call -> {
            JsonObject req = open(call, true);
            if (req == null) {
                return fail("DS00", "签名错误");
            }
            Store.PayOrder order = store.paySysOrder(str(req, "id"));
            if (order == null || order.paidAt == 0
                    || !(str(req, "mobileNo").equals(order.receiver) || str(req, "mobileNo").equals(order.payer))) {
                return fail("DS04", "订单不存在");
            }
            return ok(record(order).toString());
        });
    }

    /** Why the order can't be authorised for this request ("sign" for a bad envelope), or null. */
    private static String refusal(Store.PayOrder order, JsonObject req) {
        if (req == null) {
            return "sign";
        }
        if (order == null) {
            return "订单不存在";
        }
        if (!order.receiver.equals(str(req, "mobileNo"))) {
            return "收款人不符";
        }
        return order.paidAt > 0 ? "订单已支付" : null;
    }

    /**
     * The request's plain body as JSON, or null when the signature does not match it. The
     * envelope is URL-encoded except for the plain signed body of the upload.
     */
    private JsonObject open(StandInServer.Call call, boolean encrypted) throws Exception {
        String text = new String(call.body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) {
            text = URLDecoder.decode(text, "UTF-8");
        }
        JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
        String body = envelope.get("body").getAsString();
        byte[] plain = encrypted ? decrypt(body) : body.getBytes(StandardCharsets.UTF_8);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String signed = new String(rsa.doFinal(CardSetting.fromHex(envelope.get("sign").getAsString())), StandardCharsets.UTF_8);
        String digest = CardSetting.toHex(MessageDigest.getInstance("SHA-256").digest(plain));
        return digest.equals(signed) ? JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject() : null;
    }

    /** Each byte XORed with the previous cipher byte and the XOR of the key bytes, as hex. */
    String encrypt(String plain) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        byte chain = 0;
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (chain ^ data[i] ^ lrc());
            chain = data[i];
        }
        return CardSetting.toHex(data);
    }

    byte[] decrypt(String hex) {
        byte[] data = CardSetting.fromHex(hex);
        byte[] plain = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            plain[i] = (byte) (data[i] ^ (i > 0 ? data[i - 1] : 0) ^ lrc());
        }
        return plain;
    }

    private byte lrc() {
        byte lrc = 0;
        for (byte b : bodyKey) {
            lrc ^= b;
        }
        return lrc;
    }

    /**
     * Ten keys in a new random order; each has an index value that stands for its digit in this
     * order only, and a picture of the digit (PNG as hex, deflated, Base64).
     */
    private JsonArray keypad(Store.PayOrder order) throws Exception {
        List<Integer> digits = new ArrayList<>();
        for (int d = 0; d < 10; d++) {
            digits.add(d);
        }
        Collections.shuffle(digits, new java.security.SecureRandom());
        order.keys.clear();
        StringBuilder keypad = new StringBuilder();
        JsonArray keyboards = new JsonArray();
        for (int i = 0; i < 10; i++) {
            String index;
            do {
                index = store.hex(2).toUpperCase();
            } while (order.keys.containsKey(index));
            char digit = (char) ('0' + digits.get(i));
            order.keys.put(index, digit);
            keypad.append(digit);
            Deflater deflater = new Deflater();
            deflater.setInput(CardSetting.toHex(digitPng(digits.get(i))).getBytes(StandardCharsets.US_ASCII));
            deflater.finish();
            byte[] buffer = new byte[4096];
            int n = deflater.deflate(buffer);
            deflater.end();
            JsonObject key = new JsonObject();
            key.addProperty("order", String.valueOf(i));
            key.addProperty("indexValue", index);
            key.addProperty("imgBase64", Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(buffer, n)));
            keyboards.add(key);
        }
        order.keypad = keypad.toString();
        return keyboards;
    }

    private static byte[] digitPng(int digit) throws Exception {
        BufferedImage image = new BufferedImage(20, 30, BufferedImage.TYPE_BYTE_BINARY);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 20, 30);
        g.setColor(java.awt.Color.BLACK);
        int[][] rects = {{4, 2, 12, 3}, {15, 4, 3, 11}, {15, 16, 3, 11}, {4, 26, 12, 3}, {2, 16, 3, 11}, {2, 4, 3, 11}, {4, 14, 12, 3}};
        for (char segment : SEGMENTS[digit].toCharArray()) {
            int[] r = rects[segment - 'a'];
            g.fillRect(r[0], r[1], r[2], r[3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The PIN keyed on the order's keypad: the keys' index values joined by "&", or null. */
    private static String pinFromKeys(Store.PayOrder order, String joined) {
        StringBuilder pin = new StringBuilder();
        for (String index : joined.split("&")) {
            Character digit = order.keys.get(index);
            if (digit == null) {
                return null;
            }
            pin.append(digit);
        }
        return pin.length() == 6 ? pin.toString() : null;
    }

    /** The PIN in an ISO 9564 format 0 block (first 16 hex digits) over the PAN, or null. */
    private static String pinFromBlock(String hex, String pan) {
        byte[] block = CardSetting.fromHex(hex.length() >= 16 ? hex.substring(0, 16) : "");
        String panDigits = pan.substring(Math.max(0, pan.length() - 13), pan.length() - 1);
        byte[] panBlock = CardSetting.fromHex(String.format("%16s", panDigits).replace(' ', '0'));
        if (block == null || block.length != 8) {
            return null;
        }
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBlock[i];
        }
        String clear = CardSetting.toHex(block);
        int length = Character.digit(clear.charAt(1), 16);
        String pin = clear.charAt(0) == '0' && length >= 4 && length <= 12 ? clear.substring(2, 2 + length) : "";
        return pin.matches("\\d+") ? pin : null;
    }

    private static JsonObject record(Store.PayOrder order) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.paidAt));
        JsonObject r = new JsonObject();
        r.addProperty("payOrderId", order.sysOrderId);
        r.addProperty("extOrderId", order.merchantOrderId);
        r.addProperty("amount", order.amount);
        r.addProperty("mainFee", order.fee);
        r.addProperty("otherFee", 0);
        r.addProperty("mobileNo", order.receiver);
        r.addProperty("fromMobileNo", order.payer);
        r.addProperty("terminalId", order.terminalId);
        r.addProperty("localNo", order.refNo);
        r.addProperty("localSerial", order.transNo);
        r.addProperty("localDate", stamp.substring(0, 8));
        r.addProperty("localTime", stamp.substring(8));
        r.addProperty("createTime", order.paidAt);
        r.addProperty("serverCode", order.serverCode);
        r.addProperty("transState", "00");
        r.addProperty("payBankNo", masked(order.cardNo));
        return r;
    }

    /** The reader's type from the card data ("deviceType"), or "" when it isn't there. */
    private static String terminal(String cardInfo) {
        try {
            return str(JsonParser.parseString(cardInfo).getAsJsonObject(), "deviceType");
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String merchantName(Store.PayOrder order) {
        return order.merchantName.isEmpty()
                ? "点刷特约商户" + order.receiver.substring(Math.max(0, order.receiver.length() - 4)) : order.merchantName;
    }

    private static String masked(String pan) {
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    private synchronized String orderNo() {
        return "DS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextNo++);
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static StandInServer.Reply ok(String result) {
        JsonObject out = new JsonObject();
        JsonObject mate = new JsonObject();
        mate.addProperty("code", "0000");
        mate.addProperty("msg", "成功");
        out.add("mate", mate);
        out.addProperty("result", result);
        return StandInServer.Reply.json(out.toString());
    }

    private static StandInServer.Reply fail(String code, String msg) {
        JsonObject out = new JsonObject();
        JsonObject mate = new JsonObject();
        mate.addProperty("code", code);
        mate.addProperty("msg", msg);
        out.add("mate", mate);
        return StandInServer.Reply.json(out.toString());
    }
}
