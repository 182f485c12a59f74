/*
 * Stand-in for outside code that cannot be had: the com.phaos CMS signer info. It holds
 * BouncyCastle's SignerInfo, identified by issuer and serial number.
 */
package com.phaos.cert.cms;

import com.phaos.cert.AttributeSet;
import com.phaos.cert.X500Name;
import com.phaos.cert.X509;
import com.phaos.crypto.AlgorithmIdentifier;

import java.math.BigInteger;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;

public class CMSSignerInfo {

    private final SignerInfo info;

    public CMSSignerInfo(SignerInfo info) {
        this.info = info;
    }

    /**
     * Builds the signer info of a signature made over the DER encoding of the signed attributes.
     * The unsigned attributes may be null.
     */
    public CMSSignerInfo(X509 signerCert, AlgorithmIdentifier digestAlgorithm,
            AlgorithmIdentifier signatureAlgorithm, AttributeSet signedAttributes,
            AttributeSet unsignedAttributes, byte[] signature) {
        info = new SignerInfo(
            new SignerIdentifier(new IssuerAndSerialNumber(signerCert.getIssuer(),
                                                           signerCert.getSerialNo())),
            digestAlgorithm.toASN1(), signedAttributes.toASN1Set(),
            signatureAlgorithm.toASN1(), new DEROctetString(signature),
            (unsignedAttributes == null) ? null : unsignedAttributes.toASN1Set());
    }

    public SignerInfo toASN1() {
        return info;
    }

    private IssuerAndSerialNumber getID() {
        return IssuerAndSerialNumber.getInstance(info.getSID().getId());
    }

    public X500Name getIssuer() {
        return new X500Name(getID().getName());
    }

    public BigInteger getSerialNo() {
        return getID().getSerialNumber().getValue();
    }

    public AlgorithmIdentifier getDigestAlgID() {
        return new AlgorithmIdentifier(info.getDigestAlgorithm().getAlgorithm());
    }

    public AlgorithmIdentifier getDigestEncryptionAlgID() {
        return new AlgorithmIdentifier(info.getDigestEncryptionAlgorithm().getAlgorithm());
    }

    public byte[] getEncryptedDigest() {
        return info.getEncryptedDigest().getOctets();
    }

    /** The signed attributes, or null if there are none. */
    public AttributeSet getAuthenticatedAttributes() {
        if (info.getAuthenticatedAttributes() == null)
            return null;
        return new AttributeSet(info.getAuthenticatedAttributes());
    }
}
