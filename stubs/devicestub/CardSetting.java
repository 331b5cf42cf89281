/* Shared by the card-reader and NFC stand-ins (the vendors' reader SDKs are not served): the card
 * that is presented to a stand-in reader, read from Java system properties prefixed "stub.card.".
 *   stub.card.pan     card number (taken from track 2 when unset)
 *   stub.card.expiry  YYMM (taken from track 2 when unset)
 *   stub.card.track2  track 2 equivalent data, e.g. 6222020200112233445=25121010000000000000
 *   stub.card.icdata  IC field 55 as hex; when set the card is a chip card
 *   stub.card.pin     PIN the cardholder keys in on the reader
 *   stub.card.ksn     reader KSN (hex)
 *   stub.card.sn      reader serial number (the KSN when unset)
 *   stub.card.name    cardholder name
 *   stub.card.fail    timeout | error: the reader answers the card read with that instead
 */
package devicestub;

public final class CardSetting {

    public static final String PREFIX = "stub.card.";

    private CardSetting() {
    }

    public static String get(String name) {
        String value = System.getProperty(PREFIX + name);
        return value == null ? "" : value.trim();
    }

    public static String track2() {
        return get("track2");
    }

    public static String pan() {
        String pan = get("pan");
        if (pan.length() == 0) {
            String t2 = track2();
            int sep = separator(t2);
            if (sep > 0) pan = t2.substring(0, sep);
        }
        return pan;
    }

    public static String expiry() {
        String expiry = get("expiry");
        if (expiry.length() == 0) {
            String t2 = track2();
            int sep = separator(t2);
            if (sep > 0 && t2.length() >= sep + 5) expiry = t2.substring(sep + 1, sep + 5);
        }
        return expiry;
    }

    /** The three digits after the expiry in track 2, "" without track 2. */
    public static String serviceCode() {
        String t2 = track2();
        int sep = separator(t2);
        if (sep > 0 && t2.length() >= sep + 8) return t2.substring(sep + 5, sep + 8);
        return "";
    }

    public static String icData() {
        return get("icdata");
    }

    public static boolean isIcCard() {
        return icData().length() > 0;
    }

    public static String pin() {
        return get("pin");
    }

    public static String ksn() {
        return get("ksn");
    }

    public static String serialNo() {
        String sn = get("sn");
        return sn.length() > 0 ? sn : ksn();
    }

    public static String holderName() {
        return get("name");
    }

    public static String fail() {
        return get("fail");
    }

    public static boolean failTimeout() {
        return "timeout".equalsIgnoreCase(fail());
    }

    public static boolean failError() {
        return "error".equalsIgnoreCase(fail());
    }

    /** A card is presented when a card number can be had from the setting. */
    public static boolean hasCard() {
        return pan().length() > 0;
    }

    /** PAN masked as the readers show it: first 6 and last 4 digits kept. */
    public static String maskedPan() {
        String pan = pan();
        if (pan.length() <= 10) return pan;
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) sb.append('*');
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /** Track 2 as the readers store it: '=' becomes 'D', padded with 'F' to whole bytes. */
    public static String track2Hex() {
        String t2 = track2().replace('=', 'D').toUpperCase();
        if (t2.length() % 2 != 0) t2 += "F";
        return t2;
    }

    /** Digits padded with 'F' to whole bytes. */
    public static String padF(String digits) {
        return digits.length() % 2 != 0 ? digits + "F" : digits;
    }

    /**
     * ISO 9564 format 0 PIN block in clear: 0, PIN length, PIN, F padding, XORed with the 12
     * rightmost PAN digits before the check digit. "" when no PIN is set.
     */
    public static String pinBlock(String pin, String pan) {
        if (pin == null || pin.length() == 0) return "";
        StringBuilder block = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (block.length() < 16) block.append('F');
        String digits = pan == null ? "" : pan;
        String part = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        if (part.length() > 12) part = part.substring(part.length() - 12);
        StringBuilder panBlock = new StringBuilder("0000");
        for (int i = part.length(); i < 12; i++) panBlock.append('0');
        panBlock.append(part);
        byte[] a = fromHex(block.toString());
        byte[] b = fromHex(panBlock.toString());
        for (int i = 0; i < a.length; i++) a[i] ^= b[i];
        return toHex(a);
    }

    /** PIN block of the configured PIN over the configured card. */
    public static String pinBlock() {
        return pinBlock(pin(), pan());
    }

    /** XOR of the data folded into 8-byte blocks (zero padded), the readers' MAC in clear. */
    public static byte[] mac(byte[] data) {
        byte[] mac = new byte[8];
        for (int i = 0; i < data.length; i++) mac[i % 8] ^= data[i];
        return mac;
    }

    /** Bytes of a hex setting; a value that is not hex is taken as its ASCII bytes. */
    public static byte[] bytesOf(String value) {
        byte[] bytes = value.length() % 2 == 0 ? fromHex(value) : null;
        return bytes != null ? bytes : value.getBytes();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) return "";
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
        }
        return sb.toString();
    }

    /** null for odd length or a non-hex character. */
    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Value of a one- or two-byte tag in BER-TLV hex (e.g. field 55), "" when absent. */
    public static String tlvValue(String hex, String tag) {
        byte[] data = fromHex(hex);
        if (data == null) return "";
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) i++;
                i++;
            }
            if (i >= data.length) break;
            String t = toHex(java.util.Arrays.copyOfRange(data, start, i));
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) len = (len << 8) | (data[i++] & 0xFF);
            }
            if (i + len > data.length) break;
            if (t.equalsIgnoreCase(tag)) return toHex(java.util.Arrays.copyOfRange(data, i, i + len));
            i += len;
        }
        return "";
    }

    private static int separator(String t2) {
        int sep = t2.indexOf('=');
        return sep >= 0 ? sep : t2.toUpperCase().indexOf('D');
    }
}
