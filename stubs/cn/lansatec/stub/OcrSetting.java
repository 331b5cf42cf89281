/* Shared by the OCR and liveness stand-ins (cn.lansatec.libproject and com.sensetime camera and
 * recognition SDKs, not served): what the stand-in camera sees. Each value is read from the Java
 * system property "stub.ocr.<key>", else from the properties file named by stub.ocr.file (plain
 * <key>=value lines, UTF-8).
 *   name, sex, nation, idnum, birth, address   ID card front (sex and birth come from idnum when unset)
 *   authority, validfrom, validto              ID card back (validto may be 长期)
 *   source                                     how the card was held to the camera (IdCardSource name)
 *   cardno, bankname, cardname, cardtype       bank card
 *   image                                      image file of the card; unset: the fields drawn on a blank card
 *   face                                       image file of the face in front of the liveness camera;
 *                                              unset: no face is seen and liveness fails
 *   fail                                       cancel | timeout | fail | unsupported: the device answers so
 */
package cn.lansatec.stub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public final class OcrSetting {

    public static final String PREFIX = "stub.ocr.";

    /** Card size in pixels, the 85.6 x 54 mm of an ID or bank card at 10 px per mm. */
    public static final int CARD_WIDTH = 856;
    public static final int CARD_HEIGHT = 540;

    private OcrSetting() {
    }

    public static String get(String key) {
        String value = System.getProperty(PREFIX + key);
        if (value == null) {
            String file = System.getProperty(PREFIX + "file");
            if (file != null && file.length() > 0) {
                Properties props = new Properties();
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        props.load(new InputStreamReader(in, "UTF-8"));
                    } finally {
                        in.close();
                    }
                    value = props.getProperty(key);
                } catch (IOException e) {
                    value = null;
                }
            }
        }
        return value == null ? "" : value.trim();
    }

    public static String fail() {
        return get("fail").toLowerCase();
    }

    public static boolean isCancel() {
        return "cancel".equals(fail());
    }

    public static boolean isTimeout() {
        return "timeout".equals(fail());
    }

    public static boolean isFail() {
        return "fail".equals(fail());
    }

    public static boolean isUnsupported() {
        return "unsupported".equals(fail());
    }

    public static String name() {
        return get("name");
    }

    public static String idNum() {
        return get("idnum").toUpperCase();
    }

    /** 男 or 女; from the 17th digit of an 18-digit number when not set. */
    public static String sex() {
        String sex = get("sex");
        String id = idNum();
        if (sex.length() == 0 && id.length() == 18 && Character.isDigit(id.charAt(16))) {
            sex = (id.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        }
        return sex;
    }

    public static String nation() {
        return get("nation");
    }

    /** yyyyMMdd; digits 7 to 14 of an 18-digit number when not set. */
    public static String birth() {
        String birth = get("birth");
        String id = idNum();
        if (birth.length() == 0 && id.length() == 18) {
            birth = id.substring(6, 14);
        }
        return birth;
    }

    public static String address() {
        return get("address");
    }

    public static String authority() {
        return get("authority");
    }

    public static String validFrom() {
        return get("validfrom");
    }

    public static String validTo() {
        return get("validto");
    }

    public static String source() {
        return get("source");
    }

    public static String cardNo() {
        return get("cardno").replace(" ", "");
    }

    public static String bankName() {
        return get("bankname");
    }

    public static String cardName() {
        return get("cardname");
    }

    public static String cardType() {
        return get("cardtype");
    }

    /** The card shows a front when a name or a number is set. */
    public static boolean hasFront() {
        return name().length() > 0 || idNum().length() > 0;
    }

    public static boolean hasBack() {
        return authority().length() > 0 || validFrom().length() > 0;
    }

    public static boolean hasBankCard() {
        return cardNo().length() > 0;
    }

    /** Bytes of the face image file, null when no face is set or the file can't be read. */
    public static byte[] face() {
        String path = get("face");
        return path.length() == 0 ? null : read(new File(path));
    }

    /** Regions of the front side, where the fields sit on a card of the given size. */
    public static Rect nameRect(int w, int h) {
        return new Rect(w * 18 / 100, h * 10 / 100, w * 50 / 100, h * 22 / 100);
    }

    public static Rect numberRect(int w, int h) {
        return new Rect(w * 32 / 100, h * 80 / 100, w * 94 / 100, h * 92 / 100);
    }

    public static Rect photoRect(int w, int h) {
        return new Rect(w * 62 / 100, h * 12 / 100, w * 92 / 100, h * 72 / 100);
    }

    /**
     * The picture the camera takes of the card: the image file when set, else a blank card with
     * the given lines written where the fields sit.
     */
    public static Bitmap cardImage(String[] lines) {
        String path = get("image");
        if (path.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        int y = CARD_HEIGHT * 18 / 100;
        for (String line : lines) {
            if (line != null && line.length() > 0) {
                canvas.drawText(line, CARD_WIDTH * 6 / 100, y, paint);
            }
            y += 60;
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes the picture to the app's cache and returns its path. */
    public static String save(Context context, String name, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "ocr");
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
