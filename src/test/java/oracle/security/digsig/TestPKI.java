/*
 * Builds a small PKI for tests. Each instance holds a key pair and an X.509 certificate, either
 * self-signed as a CA or issued by another instance. Static helpers write PKCS12 key stores and
 * Base64-encode certificates, and crl builds signed CRLs for an authority. Every certificate is
 * signed with SHA256withRSA under the issuer's private key, so only an RSA instance can issue; the
 * CA constructor always makes RSA keys. Serial numbers come from one static counter shared by all
 * issuers.
 */
package oracle.security.digsig;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test keys, certificates, key stores and CRLs, made with BouncyCastle's builders. */
class TestPKI {

    static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * One day in milliseconds. The long literal keeps 365 * DAY = 31,536,000,000 from overflowing
     * int arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Seeded from the clock and incremented once per certificate, so certificates made in one run
     * get distinct serials.
     */
    private static long serial = System.currentTimeMillis();

    final KeyPair keys;
    final X509Certificate cert;

    /** A self-signed RSA certificate authority. */
    TestPKI(String name) throws Exception {
        keys = keyPair("RSA", 2048);
        // Self-signed: the issuer name equals the subject, the signature uses the certificate's
        // own private key, and cA is true.
        cert = issue(name, keys, new X500Name(name), keys.getPrivate(), true, null);
    }

    /** An end-entity key pair and certificate that this authority issues. */
    TestPKI(TestPKI ca, String name, String algorithm, int bits, String crlURL) throws Exception {
        keys = keyPair(algorithm, bits);
        // The authority's subject name and private key are used, so the chain links to that
        // authority's certificate.
        cert = ca.issue(name, keys, crlURL);
    }

    X509Certificate issue(String name, KeyPair subject, String crlURL) throws Exception {
        // The issuer name is read from the authority's certificate, so it matches that
        // certificate's subject encoding. The result is never a CA.
        return issue(name, subject, name(), keys.getPrivate(),
                     false, crlURL);
    }

    static KeyPair keyPair(String algorithm, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
        g.initialize(bits);
        return g.generateKeyPair();
    }

    X500Name name() {
        // Re-reads the encoded subject from the certificate, giving the exact name it carries.
        return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
    }

    private static X509Certificate issue(String name, KeyPair subject, X500Name issuer,
            PrivateKey issuerKey, boolean ca, String crlURL) throws Exception {
        Date now = new Date();
        // Valid from one day before now until 365 days after, so checks made during the test run
        // fall inside the window.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer,
            BigInteger.valueOf(serial++), new Date(now.getTime() - DAY),
            new Date(now.getTime() + 365 * DAY), new X500Name(name), subject.getPublic());
        // Basic constraints are always present and marked critical; the cA flag separates
        // authorities from end entities.
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (crlURL != null) {
            GeneralNames uri = new GeneralNames(
                new GeneralName(GeneralName.uniformResourceIdentifier, crlURL));
            // Added only when a URL is given: one non-critical distribution point whose full name
            // is that single URI.
            b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(
                new DistributionPoint[] {
                    new DistributionPoint(new DistributionPointName(uri), null, null) }));
        }
        return new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    /** A CRL of this authority revoking the given serial, if any; a reason below 0 is left out. */
    byte[] crl(Date thisUpdate, Date nextUpdate, PrivateKey signingKey, BigInteger serial,
            int reason) throws Exception {
        // The CRL issuer is this authority's name, but the signing key is a parameter, so a test
        // can sign with a key that does not match.
        X509v2CRLBuilder b = new X509v2CRLBuilder(name(), thisUpdate);
        b.setNextUpdate(nextUpdate);
        // The revocation date is thisUpdate. A reason of 0 or more adds a reason code, a negative
        // reason gives an entry without extensions, and a null serial gives a CRL with no entries.
        if (serial != null && reason >= 0)
            b.addCRLEntry(serial, thisUpdate, reason);
        else if (serial != null)
            b.addCRLEntry(serial, thisUpdate, (Extensions) null);
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey))
            .getEncoded();
    }

    /**
     * Writes a PKCS12 key store (the JDK's, as keytool writes it) with an optional key entry
     * "signer" for the given end entity and a trusted certificate entry "ca" for each authority.
     */
    static String keyStore(Path dir, String file, TestPKI signer, Certificate[] chain,
            TestPKI... trusted) throws Exception {
        // The provider is fixed to the JDK's SUN, so the file is written in the JDK's PKCS12 form
        // and not by another registered provider.
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        // load(null, null) initialises an empty store, which must happen before any entry is set.
        ks.load(null, null);
        if (signer != null)
            ks.setKeyEntry("signer", signer.keys.getPrivate(), PASSWORD, chain);
        // Aliases are numbered ca0, ca1 and so on, in argument order.
        for (int i = 0; i < trusted.length; i++)
            ks.setCertificateEntry("ca" + i, trusted[i].cert);
        String path = dir.resolve(file).toString();
        try (OutputStream out = new FileOutputStream(path)) {
            ks.store(out, PASSWORD);
        }
        return path;
    }

    static String base64(Certificate c) throws Exception {
        // Standard Base64 of the DER encoding, the form the verifier reports certificates in.
        return Base64.getEncoder().encodeToString(c.getEncoded());
    }
}
