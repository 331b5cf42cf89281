/*
 * Encrypts and decrypts strings with the platform's default "AES" cipher transformation, and turns
 * the ciphertext into hex text through HexUtil and back again. Both directions build their key
 * from the key string through getKey, so text encrypted with one key string decrypts only with
 * that same string. Empty or null input skips all cipher work and returns "".
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 简介:　AES加密算法
 */
public class AesUtil {

    /**
     * AES加密
     *
     * @param key     密钥
     * @param content 要加密的内容
     * @return 加密后的字符串
     */

    public static String encrypt(String key, String content) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {


        // Empty or null content returns before getKey runs, so the key is not looked at in this
        // case.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        //获得secretKeySpec类
        SecretKeySpec keySpec = getKey(key);
        //创建密码器
        Cipher cipher = Cipher.getInstance("AES");
        //初始化加密器
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        //加密
        byte[] result = cipher.doFinal(content.getBytes());

        //把加密后的byte数组转换为字符串
        return HexUtil.encode(result);

    }

    /**
     * 获取AES密匙
     *
     * @param key 密匙key
     * @return 密匙
     */
    private static SecretKeySpec getKey(String key) {
        // The key text is turned into bytes with the platform default charset and then fitted to
        // exactly 16 bytes (AES-128). For example, a 12-byte key gets four trailing zero bytes,
        // and a 20-byte key loses its last 4 bytes.
        byte[] keyBytes = key.getBytes();
        byte[] keybyteNew = new byte[16];
        for (int i = 0; i < keyBytes.length; i++) {
            if (i < keybyteNew.length) {
                keybyteNew[i] = keyBytes[i];
            }
        }
        return new SecretKeySpec(keybyteNew, "AES");
    }


    /**
     * AES解密
     *
     * @param key  密钥
     * @param sSrc 要解密的值
     * @return 解密后的字符串
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */

    public static String decrypt(String key, String sSrc) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {


        if (TextUtils.isEmpty(sSrc)) {
            return "";
        }

        //获得secretKeySpec类
        SecretKeySpec keySpec = getKey(key);
        // This must be the same transformation string used in encrypt, since "AES" alone takes the
        // provider's default mode and padding.
        Cipher cipher = Cipher.getInstance("AES");

        //初始化为解密模式的密码器
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        //解密
        byte[] original = cipher.doFinal(HexUtil.decode(sSrc));
        // The decrypted bytes are decoded with the default charset, which mirrors
        // content.getBytes() in encrypt.
        return new String(original);
    }
}
