package com.rennemex.dianshua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rennemex.dianshua.constant.APIConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ToolUtil {

    /**
     * 当前日期 yyyyMMdd
     */
    public static String getCurrentTimeFormType1() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * 当前时间 HHmmss
     */
    public static String getCurrentTimeFormType2() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    /**
     * The transaction answers send each field as "label|value": part 0 is the label, part 1 the
     * value. A missing part gives "".
     */
    public static String getSplit(String str, int index) {
        if (str == null) {
            return "";
        }
        String[] parts = str.split("\\|", 2);
        return index < parts.length ? parts[index] : "";
    }

    /**
     * 补零: 5 becomes "05", 12 stays "12".
     */
    public static String doneZore(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 隐藏手机号中间四位: "13812345678" becomes "138****5678".
     */
    public static String hidePhoneNum(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * A number picked from the contacts without spaces, dashes and the +86 / 0086 prefix.
     */
    public static String trimMobile(String mobile) {
        String s = mobile.replaceAll("[\\s\\-()]", "");
        if (s.startsWith("+86")) {
            s = s.substring(3);
        } else if (s.startsWith("0086")) {
            s = s.substring(4);
        }
        return s;
    }

    /**
     * 身份证持有人是否年满18周岁
     */
    public static boolean isLegalAge(String idcard) {
        Date birthday = IdcardValidatorUtil.getBirthday(idcard);
        if (birthday == null) {
            return false;
        }
        Calendar adult = Calendar.getInstance();
        adult.setTime(birthday);
        adult.add(Calendar.YEAR, 18);
        return !adult.after(Calendar.getInstance());
    }

    /**
     * 相机是否可用（未被占用且有权限）
     */
    public static boolean cameraIsCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    public static boolean hasNfc(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives a ListView inside a scroll view the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Downloads an image; null when it can't be fetched or decoded. Blocks: call it off the main
     * thread.
     */
    public static Bitmap getbitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Keeps a local copy of a head image as APIConstants.SDPATHIMAGE + fileName; a null bitmap
     * writes nothing.
     */
    public static void saveFile(String fileName, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        File dir = new File(APIConstants.SDPATHIMAGE);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * An image file on the device, null when it does not exist or can't be decoded.
     */
    public static Bitmap getDiskBitmap(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
