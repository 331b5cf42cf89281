/*
 * Holds the values CertificateBuilder encodes. The subject is kept in two forms: getSubjectDer and
 * getSubjectName each return their own field when set, otherwise derive it from the other form
 * with X500Principal and store it, so a later call returns the stored value without converting
 * again.
 */
package com.jalvirex.mobile.account.certificate.der;

import java.math.BigInteger;
import java.security.cert.Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * 认证所需要的数据
 */
public class CertificateData
{
    private Certificate[] certificateChain;
    private String issuerName;
    private String subjectName;
    private byte[] subjectDer;
    private BigInteger serialNumber;
    private String signatureAlgorithm;
    private byte[] signature;
    private byte[] encodedCache;
    private byte[] publicKey;

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
        this.encodedCache = null;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
        this.encodedCache = null;
    }

    public void setSubjectDer(byte[] subjectDer) {
        this.subjectDer = subjectDer;
        this.encodedCache = null;
    }

    public void setCertificateChain(Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
        this.encodedCache = null;
    }

    /**
     * Returns null when neither form is set; the stored array itself is returned, so changing its
     * bytes changes the subject seen by later calls.
     */
    public byte[] getSubjectDer() {
        byte[] result = null;

        if (subjectDer != null) {
            result = subjectDer;
        } else if (subjectName != null) {
            subjectDer = result = (new X500Principal(subjectName).getEncoded());
        }

        return result;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
        this.encodedCache = null;
    }

    /**
     * Null is allowed; CertificateBuilder.encode stores an empty array here when it finds the
     * signature null.
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
        this.encodedCache = null;
    }

    public byte[] getSignature() {
        return signature;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Once subjectName is filled it is returned as is, whatever later setSubjectDer calls store.
     */
    public String getSubjectName() {
        String result = null;

        if (subjectName != null) {
            result = subjectName;
        } else if (subjectDer != null) {
            subjectName = result = new X500Principal(subjectDer).getName();
        }

        return result;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    /**
     * CertificateBuilder wraps these bytes in an OCTET STRING without further encoding.
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
        this.encodedCache = null;
    }
}
