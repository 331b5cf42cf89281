package com.rennemex.dspsdk.util;

import com.rennemex.dspsdk.http.HttpRequester;
import com.rennemex.security.util.CBCUtil;
import com.rennemex.security.util.RSAUtil;
import com.rennemex.security.util.TypeConvert;

import java.security.MessageDigest;

/**
 * Crypto of the {"sign","body"} envelope, on com.rennemex.security.util:
 * <ul>
 * <li>body: CBCUtil with the shared body key, as uppercase hex text;</li>
 * <li>sign: the uppercase hex SHA-256 of the plain text, encrypted by RSAUtil with the server's
 * public key (PKCS#1), as lowercase hex text. The server decrypts it with its private key and
 * compares it with the SHA-256 of the plain body.</li>
 * </ul>
 * Keys are settings (see ContextHelper): "dspsdk.rsa.modulus" and "dspsdk.rsa.exponent" (the
 * server's public key, hex) and "dspsdk.body.key" (hex). A missing key throws
 * IllegalStateException. With text true the results are text in charset (and decrypt reads its
 * input as such text); with text false they are the raw bytes.
 */
public final class CipherUtil {

    public byte[] sign(byte[] data, boolean text, String charset) throws Exception {
        String digest = TypeConvert.bytes2HexString(MessageDigest.getInstance("SHA-256").digest(data));
        String signature = RSAUtil.EncryptByRSAPublicKey(digest, setting("dspsdk.rsa.exponent"), setting("dspsdk.rsa.modulus"));
        // RSAUtil answers "" when the key does not work.
        if (signature.length() == 0) {
            throw new IllegalStateException("RSA signing failed");
        }
        return text ? signature.getBytes(charset) : TypeConvert.hexStringToBytes(signature);
    }

    /**
     * For a body that is sent as it is: the same signature, checked against the body as sent.
     */
    public byte[] signPlain(byte[] data, boolean text, String charset) throws Exception {
        return sign(data, text, charset);
    }

    public byte[] encrypt(byte[] data, boolean text, String charset) throws Exception {
        // CBCUtil rewrites its input in place, so it gets a copy.
        String cipherHex = CBCUtil.encrypt(data.clone(), bodyKey());
        return text ? cipherHex.getBytes(charset) : TypeConvert.hexStringToBytes(cipherHex);
    }

    public byte[] decrypt(byte[] data, boolean text, String charset) throws Exception {
        String cipherHex = text ? new String(data, charset).trim() : TypeConvert.bytes2HexString(data);
        return CBCUtil.decrypt(cipherHex, bodyKey());
    }

    private byte[] bodyKey() {
        return TypeConvert.hexStringToBytes(setting("dspsdk.body.key"));
    }

    private String setting(String name) {
        String value = HttpRequester.helper.getSetting(name);
        if (value.length() == 0) {
            throw new IllegalStateException(name + " is not set");
        }
        return value;
    }
}
