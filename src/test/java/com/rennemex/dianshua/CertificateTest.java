/*
 * Builds a self-signed RSA certificate and a SHA256withRSA signature over a UTF-8 text, passes
 * them through CertificateData into CertificateBuilder, and Base64-encodes the DER result. It then
 * decodes that text with BouncyCastle and checks that it is a PKCS#7 SignedData. The checks cover
 * the embedded content, the certificate, and one signer whose issuer, serial number and algorithms
 * match and whose signature verifies.
 */
package com.rennemex.dianshua;

import com.jalvirex.mobile.account.certificate.codec.Base64Util;
import com.jalvirex.mobile.account.certificate.der.CertificateBuilder;
import com.jalvirex.mobile.account.certificate.der.CertificateData;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account opening's PKCS#7 SignedData encoder, read back with BouncyCastle. */
public class CertificateTest {

    @Test
    public void theEncodedSignatureIsAPkcs7SignedDataThatVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Issuer and subject are the same name, so the certificate is self-signed and its subject
        // encoding doubles as the issuer the signer info must name.
        X500Principal name = new X500Principal("CN=张三, O=Dianshua, C=CN");
        X509V3CertificateGenerator certificates = new X509V3CertificateGenerator();
        certificates.setSerialNumber(BigInteger.valueOf(20240001));
        certificates.setIssuerDN(name);
        certificates.setSubjectDN(name);
        certificates.setNotBefore(new Date());
        // 86400000 ms is 24 hours, so the certificate is valid for one day starting now.
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certificates.setPublicKey(keys.getPublic());
        certificates.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate certificate = certificates.generate(keys.getPrivate());

        byte[] content = "开户协议 110101199003070011".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(content);

        CertificateData data = new CertificateData();
        // The SHA-256 digest OID goes in through setIssuerName, and the assertions below expect it
        // back as both the SignedData and the signer digest algorithm.
        data.setIssuerName("2.16.840.1.101.3.4.2.1");
        data.setSignatureAlgorithm("1.2.840.113549.1.1.1");
        // The plain content goes in through setSignature and the signature bytes through
        // setPublicKey; the assertions read them back as the embedded content and the signer's
        // encrypted digest.
        data.setSignature(content);
        data.setSubjectDer(certificate.getSubjectX500Principal().getEncoded());
        data.setSerialNumber(certificate.getSerialNumber());
        // sign() consumes everything fed to signer, so this call yields the one signature the
        // final verification checks.
        data.setPublicKey(signer.sign());
        data.setCertificateChain(new Certificate[]{certificate});
        // The DER is encoded to Base64 and decoded again below, so the test also checks that the
        // text form round-trips to the same structure.
        String text = Base64Util.encode(new CertificateBuilder(data).encode());

        ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(Base64Util.decode(text)));
        assertEquals(PKCSObjectIdentifiers.signedData, info.getContentType());
        SignedData signed = SignedData.getInstance(info.getContent());
        assertEquals(NISTObjectIdentifiers.id_sha256,
                AlgorithmIdentifier.getInstance(signed.getDigestAlgorithms().getObjectAt(0)).getAlgorithm());
        assertEquals(PKCSObjectIdentifiers.data, signed.getContentInfo().getContentType());
        // The content is carried inside the SignedData rather than detached, so its octets must
        // equal the signed bytes exactly.
        assertArrayEquals(content, ASN1OctetString.getInstance(signed.getContentInfo().getContent()).getOctets());
        assertArrayEquals(certificate.getEncoded(), signed.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded());

        SignerInfo info0 = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
        // Comparing as X500Name compares the DER of the name, so the subject encoding passed in
        // must reappear unchanged as the signer's issuer.
        assertEquals(X500Name.getInstance(name.getEncoded()), info0.getIssuerAndSerialNumber().getName());
        assertEquals(certificate.getSerialNumber(), info0.getIssuerAndSerialNumber().getCertificateSerialNumber().getValue());
        assertEquals(NISTObjectIdentifiers.id_sha256, info0.getDigestAlgorithm().getAlgorithm());
        assertEquals(PKCSObjectIdentifiers.rsaEncryption, info0.getDigestEncryptionAlgorithm().getAlgorithm());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(content);
        // Verification with the certificate's key over the content passes only if the signature
        // bytes were carried over unchanged.
        assertTrue(verifier.verify(info0.getEncryptedDigest().getOctets()));
    }
}
