/*
 * Builds signed request URLs: the exact URL text is signed with HMAC-SHA1 under a key, and the
 * digest is Base64 encoded on one line, URL-encoded and appended as a sign parameter. One public
 * path stamps the fixed endpoint in url_header with a phone number and the current minute and
 * signs with the built-in key; the other signs any caller-supplied URL with a caller-supplied key.
 * Both return null instead of throwing when signing fails.
 */
package com.dramevex.pipe.utils;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Sha1UrlUtil {
    /**
     * 加密算法为：HMAC_SHA1
     */

    /**
     * 私钥
     */
    private static final String private_key = "YOUR_PRIVATE_KEY";
    /**
     * 验签名算法
     */
    private static final String MAC_NAME = "HmacSHA1";
    /**
     * 编码格式
     */
    private static final String ENCODING = "UTF-8";
    /**
     * 接口url
     */
    private static final String url_header = "http://o.service.example/app/white_info.json?";

    /**
     * 使用 HMAC-SHA1 签名方法对对encryptText进行签名
     *
     * @param encryptText 被签名的字符串
     * @param encryptKey  密钥
     * @return 签名结果
     * @throws Exception
     */
    private static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
            throws Exception {
        byte[] data = encryptKey.getBytes(ENCODING);
        //根据给定的字节数组构造一个密钥对象
        SecretKeySpec secretKey = new SecretKeySpec(data, MAC_NAME);
        //sha1签名
        Mac sha1 = Mac.getInstance(MAC_NAME);
        //初始化为SHA1算法的密钥
        sha1.init(secretKey);
        //进行签名
        byte[] text = encryptText.getBytes(ENCODING);
        //完成 Mac 操作
        return sha1.doFinal(text);
    }

    /**
     * 对encryptText做 HMAC-SHA1 签名，结果经 base64 编码后再进行 url 编码。
     *
     * @param encryptText
     * @param encryptKey
     * @return
     * @throws Exception
     */
    @SuppressLint("NewApi")
    private static String getKey(String encryptText, String encryptKey)
            throws Exception {
        // A SHA-1 HMAC is 20 bytes, which Base64 turns into 28 characters ending in one '=' pad;
        // URL encoding then escapes '=', '+' and '/' so the value survives as a query parameter.
        byte[] sha1KeyBytes = HmacSHA1Encrypt(encryptText, encryptKey);
        String sha1key = Base64.encodeToString(sha1KeyBytes, Base64.NO_WRAP);
        sha1key = URLEncoder.encode(sha1key, ENCODING);
        return sha1key;
    }

    /**
     * 生成白名单查询接口url
     *
     * @param user_phone
     * @param date
     * @return
     * @throws Exception
     */
    private static String getInterfaceURL(String user_phone, String date)
            throws Exception {

        // The signature covers this exact string, endpoint prefix and parameter order included;
        // phone and date are inserted without URL encoding.
        String url = url_header + "user_phone=" + user_phone + "&date=" + date;
        String sign = getKey(url, private_key);
        url = url + "&sign=" + sign;
        return url;
    }

    /**
     * 格式化当前时间，生成签名成功的白名单接口请求url
     *
     * @param user_phone
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getInterfaceURL(String user_phone) {
        // Minute precision in the device's default time zone, giving 12 digits.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String date = df.format(new Date());
        String url = null;
        try {
            url = getInterfaceURL(user_phone, date);
        } catch (Exception e) {
            Log.e("", "ex: " + e.getMessage());
        }
        return url;
    }

    /**
     * 生成签名成功的请求url
     *
     * @param url
     * @return
     */
    public static String getUrl(String url, String private_key) {
        String sign = null;

        try {
            // The sign is joined with '&', so the given url is expected to already carry a query
            // string; the sign itself is not part of the signed text.
            sign = getKey(url, private_key);
            url = url + "&sign=" + sign;
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
