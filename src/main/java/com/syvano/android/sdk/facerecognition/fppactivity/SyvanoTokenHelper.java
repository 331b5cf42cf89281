/*
 * Signs requests with a key pair: generateToken joins the request parts into one newline-separated
 * text, computes its HMAC-SHA256 with the secret key and returns the access key, signature and
 * deadline joined by colons.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求令牌：accessKey:签名:过期时间。签名是以 secretKey 对
 * "方法\n路径\n查询串\n请求体\n过期时间" 做的 HMAC-SHA256（URL 安全 Base64，无填充）。
 */
public class SyvanoTokenHelper {

    private final String accessKey;
    private final String secretKey;

    public SyvanoTokenHelper(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * @param path     请求路径，如 /V1/validateCID
     * @param method   请求方法
     * @param query    查询串，无则 ""
     * @param body     请求体原文，无则 ""
     * @param deadline 过期时间（秒）
     */
    public String generateToken(String path, String method, String query, String body, int deadline) {
        // The parts are joined in this fixed order and the server must rebuild exactly the same
        // text, so an empty query or body still keeps its newline.
        String stringToSign = method + "\n" + path + "\n" + query + "\n" + body + "\n" + deadline;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key and the text are both taken as UTF-8 bytes.
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
            byte[] sign = mac.doFinal(stringToSign.getBytes("UTF-8"));
            String encoded = Base64.encodeToString(sign, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return accessKey + ":" + encoded + ":" + deadline;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
