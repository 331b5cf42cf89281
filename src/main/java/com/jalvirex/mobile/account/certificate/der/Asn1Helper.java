/*
 * Supplies DER building blocks to subclasses such as CertificateBuilder: ready-made OID elements,
 * an algorithm-identifier encoder built on DerEncoder, and an X.500 name encoder.
 */
package com.jalvirex.mobile.account.certificate.der;

import javax.security.auth.x500.X500Principal;

/**
 * 提供一些基本的Asn1操作
 */
public class Asn1Helper
{
    /**
     * Each array is a complete OID element with tag 6 and length 9 already in front, so callers
     * concatenate it directly rather than passing it to wrapTlv.
     */
    public static final byte[] signedAndEnvelopedOid = new byte[]{6, 9, 42, (byte) 134, 72, (byte) 134, (byte) -9, 13, 1, 7, 4};
    public static final byte[] digestedDataOid = new byte[]{6, 9, 42, (byte) 134, 72, (byte) 134, (byte) -9, 13, 1, 7, 5};
    public static final byte[] dataOid = new byte[]{6, 9, 42, (byte) 134, 72, (byte) 134, (byte) -9, 13, 1, 7, 1}; //1.2.840.113549.1.7.1
    public static final byte[] signedDataOID = new byte[]{6, 9, 42, (byte) 134, 72, (byte) 134, (byte) -9, 13, 1, 7, 2}; //1.2.840.113549.1.7.2
    public static final byte[] encryptedDataOid = new byte[]{6, 9, 42, (byte) 134, 72, (byte) 134, (byte) -9, 13, 1, 7, 6};
    public static final byte[] envelopedDataOid = new byte[]{6, 9, 42, (byte) 134, 72, (byte) 134, (byte) -9, 13, 1, 7, 3};

    /**
     * Returns null for a null argument, otherwise a SEQUENCE of the OID and a DER NULL parameter,
     * e.g. "1.2.840" yields 30 07 06 03 2A 86 48 05 00.
     */
    public byte[] encodeAlgorithmIdentifier(String signatureAlgorithm) {
        byte[] result = null;

        if (signatureAlgorithm != null) {
            result = DerEncoder.wrapTlv(0x30, DerEncoder.concat(DerEncoder.wrapTlv(0x06, DerEncoder.encodeOid(signatureAlgorithm)), DerEncoder.nullValue));
        }

        return result;
    }

    /**
     * X500Principal parses the distinguished-name string and returns its DER bytes; a malformed
     * name makes that constructor throw IllegalArgumentException.
     */
    public byte[] encodeName(final String name) {
        X500Principal p = new X500Principal(name);

        return p.getEncoded();
    }
}
