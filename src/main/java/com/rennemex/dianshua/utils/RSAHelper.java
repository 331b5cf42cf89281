package com.rennemex.dianshua.utils;

import com.rennemex.security.util.RSAUtil;

/**
 * Encrypts passwords for the gateway with its RSA public key (hex modulus, exponent 0x10001).
 * The modulus is read from the system property "dianshua.rsa.modulus", so a server holding the
 * matching private key can be used; without the property the gateway's own modulus is used.
 */
public class RSAHelper {

    private static final String EXPONENT = "00010001";
    private static final String MODULUS_PROPERTY = "dianshua.rsa.modulus";
    private static final String DEFAULT_MODULUS = "D9BB61E418730023EDD72DA6E37183468239E19D837390CC762D9BDE9C4BCA658F50973C1E036F2F645A35338128AAB407144E7806B4E8550031830CB5E3CE5F164D5050B0A1BC94CAAFBF3ED6037AF2BD417C2120814667EC2B011AF278152A83C1022DDE89A0B4B2DE2DF0B5C4D2E17F0B4D71AE6B7CFCA4465E2216C95129";

    public static String getModulus() {
        return System.getProperty(MODULUS_PROPERTY, DEFAULT_MODULUS);
    }

    /**
     * 密码加密: the password with its length prefix, a timestamp and the user's mobile as serial,
     * encrypted with the gateway's key (see CryptoUtils.pwdRSA); hex text.
     */
    public static String getPwdEncipher(String pwd, String mobile) {
        return CryptoUtils.pwdRSA(pwd, mobile, getModulus());
    }

    /**
     * 公钥加密: text encrypted with the public key of the given hex modulus; hex text, "" on error.
     */
    public String EncryptByRSAPublicKey(String text, String modulus) {
        return RSAUtil.EncryptByRSAPublicKey(text, EXPONENT, modulus);
    }
}
