/*
 * Stand-in for outside code that cannot be had: the com.phaos X.509 CRL. The JDK's
 * CertificateFactory reads DER or PEM; BouncyCastle's X509CRLHolder reads the fields and checks
 * the signature.
 */
package com.phaos.cert;

import com.phaos.cert.extension.CRLReasonExtension;
import com.phaos.crypto.AuthenticationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class CRL {

    private final byte[] encoded;
    private final X509CRLHolder holder;
    private SubjectPublicKeyInfo publicKey;

    public CRL(File file) throws IOException, GeneralSecurityException {
        this(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
    }

    public CRL(InputStream in) throws IOException, GeneralSecurityException {
        encoded = ((X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in)).getEncoded();
        holder = new X509CRLHolder(encoded);
    }

    public X500Name getIssuer() {
        return new X500Name(holder.getIssuer());
    }

    /** The time this CRL was issued. */
    public Date getDate() {
        return holder.getThisUpdate();
    }

    public Date getNextDate() {
        return holder.getNextUpdate();
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    /** The key that verify() checks the signature with. */
    public void setPublicKey(SubjectPublicKeyInfo publicKey) {
        this.publicKey = publicKey;
    }

    /** Returns false when the signature does not match the key given to setPublicKey. */
    public boolean verify() throws AuthenticationException {
        try {
            return holder.isSignatureValid(new JcaContentVerifierProviderBuilder().build(publicKey));
        } catch (OperatorCreationException | CertException e) {
            throw new AuthenticationException(e.toString());
        }
    }

    public boolean isRevoked(BigInteger serialNo) {
        return holder.getRevokedCertificate(serialNo) != null;
    }

    public RevokedCertificate getRevokedCertificate(BigInteger serialNo) {
        X509CRLEntryHolder entry = holder.getRevokedCertificate(serialNo);
        return (entry == null) ? null : new RevokedCertificate(entry);
    }

    /** An entry of the CRL. */
    public static class RevokedCertificate {

        private final X509CRLEntryHolder entry;

        RevokedCertificate(X509CRLEntryHolder entry) {
            this.entry = entry;
        }

        /**
         * Returns the entry extension of the given type, or null. A reason code comes as a
         * CRLReasonExtension, other types as BouncyCastle's Extension.
         */
        public Object getExtension(ASN1ObjectIdentifier type) {
            Extension ext = entry.getExtension(type);
            if (ext != null && type.equals(Extension.reasonCode))
                return new CRLReasonExtension(ext);
            return ext;
        }
    }
}
