/*
 * Stand-in for the app's native library (JNI, not in the sources): 3DES (DESede/ECB/PKCS5) of the
 * text under the key in the system property "dianshua.3des.key" (48 hex digits), Base64 out.
 * Without a key it throws, as a missing native library would.
 */
package com.dianshua.jni;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DSNativeSupport {

    private static DSNativeSupport instance;

    public static synchronized DSNativeSupport getInstance() {
        if (instance == null) {
            instance = new DSNativeSupport();
        }
        return instance;
    }

    public String getEncrypt3DesStr(String text) throws Exception {
        String hex = System.getProperty("dianshua.3des.key");
        if (hex == null) {
            throw new IllegalStateException("no 3DES key set");
        }
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
