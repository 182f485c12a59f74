/*
 * Stand-in for outside code that cannot be had: the com.phaos CMS signed data. It reads and
 * writes a DER ContentInfo of standard CMS SignedData through BouncyCastle's ASN.1 classes, and
 * verifies with BouncyCastle's CMSSignedData.
 */
package com.phaos.cert.cms;

import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X509;
import com.phaos.crypto.AuthenticationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class CMSSignedDataContentInfo {

    /** The enclosed content, or null when the signature is detached. */
    private final byte[] content;
    private final Vector signerInfos = new Vector();
    private final Vector certificates = new Vector();

    public CMSSignedDataContentInfo(CMSDataContentInfo content) {
        this.content = content.getData();
    }

    /** Reads a DER or BER ContentInfo holding SignedData. */
    public CMSSignedDataContentInfo(InputStream in) throws IOException {
        SignedData sd;
        try {
            sd = SignedData.getInstance(
                ContentInfo.getInstance(new ASN1InputStream(in).readObject()).getContent());
        } catch (RuntimeException e) {
            throw new IOException("Not a CMS signed data: " + e.getMessage());
        }
        ASN1Encodable c = sd.getEncapContentInfo().getContent();
        content = (c == null) ? null : ASN1OctetString.getInstance(c).getOctets();
        for (ASN1Encodable s : sd.getSignerInfos())
            signerInfos.add(new CMSSignerInfo(SignerInfo.getInstance(s)));
        if (sd.getCertificates() != null)
            for (ASN1Encodable cert : sd.getCertificates())
                certificates.add(new X509(cert.toASN1Primitive().getEncoded(ASN1Encoding.DER)));
    }

    /** The certificate is not kept: the signer info names it by issuer and serial number. */
    public void addSignerInfo(X509 signerCert, CMSSignerInfo signerInfo) {
        signerInfos.add(signerInfo);
    }

    public void addCertificates(Vector certs) {
        certificates.addAll(certs);
    }

    public boolean isDetached() {
        return content == null;
    }

    public Enumeration signers() {
        return signerInfos.elements();
    }

    /** The X509 certificates enclosed in the signed data. */
    public Vector getCertificates() {
        return certificates;
    }

    public Object getEnclosed() {
        return new CMSDataContentInfo(content);
    }

    public void output(OutputStream out) throws IOException {
        out.write(toContentInfo().getEncoded(ASN1Encoding.DER));
    }

    private ContentInfo toContentInfo() throws IOException {
        ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
        ASN1EncodableVector infos = new ASN1EncodableVector();
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (int i = 0; i < signerInfos.size(); i++) {
            SignerInfo info = ((CMSSignerInfo) signerInfos.get(i)).toASN1();
            digestAlgorithms.add(info.getDigestAlgorithm());
            infos.add(info);
        }
        for (int i = 0; i < certificates.size(); i++)
            certs.add(Certificate.getInstance(((X509) certificates.get(i)).getEncoded()));
        SignedData sd = new SignedData(new DERSet(digestAlgorithms),
            new ContentInfo(CMSObjectIdentifiers.data,
                            (content == null) ? null : new DEROctetString(content)),
            (certs.size() == 0) ? null : new DERSet(certs), null, new DERSet(infos));
        return new ContentInfo(CMSObjectIdentifiers.signedData, sd);
    }

    /** Verifies the signed data against its enclosed content. */
    public void verify(TrustedCAPolicy policy) throws AuthenticationException {
        verify(policy, new CMSDataContentInfo(content));
    }

    /**
     * Verifies each signer: the message digest attribute against the content, the signature with
     * the signer certificate's key, and that the certificate is trusted by the policy or chains
     * to a trusted one through the enclosed certificates.
     */
    public void verify(TrustedCAPolicy policy, CMSDataContentInfo data)
            throws AuthenticationException {
        try {
            CMSSignedData signed =
                new CMSSignedData(new CMSProcessableByteArray(data.getData()), toContentInfo());
            for (SignerInformation signer : signed.getSignerInfos()) {
                X509CertificateHolder cert = null;
                for (Object c : signed.getCertificates().getMatches(signer.getSID()))
                    cert = (X509CertificateHolder) c;
                if (cert == null)
                    throw new AuthenticationException("Signer certificate not found");
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
                    throw new AuthenticationException("Signature does not match the signer certificate");
                checkTrust(cert, policy, signed.getCertificates().getMatches(null));
            }
        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e.getMessage());
        }
    }

    private static void checkTrust(X509CertificateHolder cert, TrustedCAPolicy policy,
            Collection<X509CertificateHolder> enclosed)
            throws AuthenticationException, IOException {
        List<X509CertificateHolder> trusted = new ArrayList<>();
        for (Object t : policy.getTrustedCAs())
            trusted.add(new X509CertificateHolder(((X509) t).getEncoded()));
        for (int depth = 0; depth <= enclosed.size(); depth++) {
            for (X509CertificateHolder t : trusted)
                if (t.equals(cert) || issued(t, cert))
                    return;
            X509CertificateHolder next = null;
            for (X509CertificateHolder c : enclosed)
                if (!c.equals(cert) && issued(c, cert))
                    next = c;
            if (next == null)
                break;
            cert = next;
        }
        throw new AuthenticationException("Signer certificate is not trusted");
    }

    private static boolean issued(X509CertificateHolder issuer, X509CertificateHolder cert) {
        try {
            return issuer.getSubject().equals(cert.getIssuer())
                && cert.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer));
        } catch (Exception e) {
            return false;
        }
    }
}
