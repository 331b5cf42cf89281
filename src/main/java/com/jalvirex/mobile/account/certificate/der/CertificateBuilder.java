/*
 * Builds a nested DER structure from one CertificateData: a SEQUENCE of signedDataOID and an
 * explicit [0] around version, a SET with the issuer-derived identifier, a content SEQUENCE of
 * dataOid and the signature, the optional chain, and the SET from encodeTbsFields. encode() must
 * run before encodeTbsFields, which reads the nameDer it sets. Parts cached in fields keep issuer,
 * subject, serial, signature and a non-empty chain fixed after the first encode() on a builder.
 */
package com.jalvirex.mobile.account.certificate.der;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * 证书
 */
public class CertificateBuilder extends Asn1Helper
{
    private CertificateData certificateData;
    private byte[] nameDer;
    /**
     * A complete DER INTEGER of value 1 (tag 2, length 1, content 1), placed first in both the
     * outer SEQUENCE and the one from encodeTbsFields.
     */
    private byte version[] = new byte[]{2, 1, 1};
    private byte algorithmDer[];
    private byte publicKeyDer[];
    private byte issuerSerial[];
    private byte[] nameSet;
    private byte[] extensionsDer;
    private byte[] certificateChainDer;//证书链

    public CertificateBuilder(CertificateData certificateData) {
        this.certificateData = certificateData;
    }

    /**
     * Produces a SET holding one SEQUENCE of version, the subject-and-serial SEQUENCE, nameDer,
     * the signature algorithm identifier and the public key as an OCTET STRING, concatenated in
     * that order.
     */
    private byte[] encodeTbsFields() {
        byte[] result = null;
        result = DerEncoder.concat(result, version);

        // Built once per builder; BigInteger's two's-complement bytes mean a serial of 128 is
        // written as 02 02 00 80.
        if (issuerSerial == null) {
            issuerSerial = certificateData.getSubjectDer() == null ? encodeName(certificateData.getSubjectName()) : certificateData.getSubjectDer();
            byte[] serial2 = DerEncoder.wrapTlv(0x02, certificateData.getSerialNumber().toByteArray());
            issuerSerial = DerEncoder.concat(issuerSerial, serial2);
            issuerSerial = DerEncoder.wrapTlv(0x30, issuerSerial);
        }
        result = DerEncoder.concat(result, issuerSerial);

        result = DerEncoder.concat(result, nameDer);

        algorithmDer = encodeAlgorithmIdentifier(certificateData.getSignatureAlgorithm());
        result = DerEncoder.concat(result, algorithmDer);

        publicKeyDer = DerEncoder.wrapTlv(0x04, certificateData.getPublicKey());
        result = DerEncoder.concat(result, publicKeyDer);

        result = DerEncoder.wrapTlv(0x30, result);

        result = DerEncoder.wrapTlv(0x31, result);

        return result;
    }

    public byte[] encode() throws CertificateEncodingException {
        byte[] result = null;
        result = DerEncoder.concat(result, version);

        // The issuer name goes through encodeAlgorithmIdentifier, so it must be a dotted numeric
        // string; encodeTbsFields later reuses this nameDer.
        if (nameDer == null) {
            nameDer = encodeAlgorithmIdentifier(certificateData.getIssuerName());
        }
        if (nameSet == null) {
            nameSet = DerEncoder.wrapTlv(0x31, nameDer);
        }
        result = DerEncoder.concat(result, nameSet);
        if (extensionsDer == null) {
            extensionsDer = Asn1Helper.dataOid;

            {
                // A null signature is written back into certificateData as an empty array, so the
                // content then ends with A0 02 04 00.
                if (certificateData.getSignature() == null) {
                    certificateData.setSignature(new byte[0]);
                }
                byte der[] = DerEncoder.wrapTlv(0xA0, DerEncoder.wrapTlv(0x04, certificateData.getSignature()));
                extensionsDer = DerEncoder.concat(extensionsDer, der);
            }
            extensionsDer = DerEncoder.wrapTlv(0x30, extensionsDer);
        }
        result = DerEncoder.concat(result, extensionsDer);

        //证书链
        if (certificateChainDer == null) {
            // With no chain nothing is written and certificateChainDer stays null, so a chain set
            // later is still picked up by the next encode().
            if (certificateData.getCertificateChain() == null || certificateData.getCertificateChain().length <= 0) {
                //无证书链不写
            } else {
                certificateChainDer = new byte[0];
                for (Certificate encoding : certificateData.getCertificateChain()) {
                    certificateChainDer = DerEncoder.concat(certificateChainDer, encoding.getEncoded());
                }
                certificateChainDer = DerEncoder.wrapTlv(0xA0, certificateChainDer);
                result = DerEncoder.concat(result, certificateChainDer);
            }
        } else {
            result = DerEncoder.concat(result, certificateChainDer);
        }

        result = DerEncoder.concat(result, encodeTbsFields());
        result = DerEncoder.wrapTlv(0x30, result);
        result = DerEncoder.wrapTlv(0xA0, result);
        result = DerEncoder.concat(signedDataOID, result);
        result = DerEncoder.wrapTlv(0x30, result);

        return result;
    }
}
