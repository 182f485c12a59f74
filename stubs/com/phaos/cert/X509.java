/*
 * Stand-in for outside code that cannot be had: the com.phaos X.509 certificate. It reads the DER
 * certificate with BouncyCastle's X509CertificateHolder.
 */
package com.phaos.cert;

import com.phaos.cert.extension.CRLDistPointExtension;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;

public class X509 {

    private final byte[] encoded;
    private final X509CertificateHolder holder;

    public X509(byte[] der) throws IOException {
        holder = new X509CertificateHolder(der);
        encoded = der.clone();
    }

    public X509(InputStream in) throws IOException {
        this(in.readAllBytes());
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    public X500Name getIssuer() {
        return new X500Name(holder.getIssuer());
    }

    public X500Name getSubject() {
        return new X500Name(holder.getSubject());
    }

    public BigInteger getSerialNo() {
        return holder.getSerialNumber();
    }

    public SubjectPublicKeyInfo getPublicKey() {
        return holder.getSubjectPublicKeyInfo();
    }

    /**
     * Returns the extension of the given type, or null. CRL distribution points come as a
     * CRLDistPointExtension, other types as BouncyCastle's Extension.
     */
    public Object getExtension(ASN1ObjectIdentifier type) {
        Extension ext = holder.getExtension(type);
        if (ext != null && type.equals(Extension.cRLDistributionPoints))
            return new CRLDistPointExtension(ext);
        return ext;
    }
}
