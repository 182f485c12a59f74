/*
 * Round-trip tests for CMS signatures. A Signer from DigitalSignatureManager produces a Base64
 * signature string, and a Verifier from the same or another manager checks it. BouncyCastle's CMS
 * classes check the same bytes on their own. One CA, one RSA signer and one manager are built once
 * and shared by every test; other tests write extra key stores into the shared temp dir, each
 * under its own file name. The two helpers fix the call order each test relies on: algorithm,
 * optional attach, start, update, finish, then read the results.
 */
package oracle.security.digsig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignVerifyTest {

    static final byte[] DOC = "Pay 100 to Alice".getBytes(StandardCharsets.UTF_8);
    /**
     * The test calls the mapper with a Base64 certificate string, and String.hashCode depends only
     * on content. IDs computed here therefore equal those the manager reports, provided it passes
     * the same Base64 text.
     */
    static final CertificateMapper MAPPER =
        (type, cert) -> type + "/" + Integer.toHexString(cert.hashCode());

    @TempDir
    static Path dir;
    static TestPKI ca;
    static TestPKI signer;
    static DigitalSignatureManager manager;

    @BeforeAll
    static void makeKeyStore() throws Exception {
        ca = new TestPKI("CN=Test CA,O=Digsig");
        signer = new TestPKI(ca, "CN=Alice,O=Digsig", "RSA", 2048, null);
        manager = manager(TestPKI.keyStore(dir, "alice.p12", signer,
                                           new Certificate[] { signer.cert, ca.cert }, ca));
    }

    static DigitalSignatureManager manager(String path) throws Exception {
        return new DigitalSignatureManager(new KeyStoreWrapper(path, TestPKI.PASSWORD), MAPPER,
                                           null);
    }

    static String sign(DigitalSignatureManager m, String algorithm, boolean attached,
            ByteArrayOutputStream document) throws Exception {
        // Each call asks the manager for a new signer; the other overload lets a test reuse one
        // signer.
        return sign(m.getSigner(2), algorithm, attached, document);
    }

    static String sign(Signer s, String algorithm, boolean attached,
            ByteArrayOutputStream document) throws Exception {
        s.setSignatureAlgorithm(algorithm);
        // Attached mode is set before start, so the document is carried inside the signature.
        if (attached)
            s.setAttached();
        s.start();
        s.update(DOC);
        s.finish();
        // The signature comes back as text; the tests Base64-decode it as CMS SignedData.
        StringBuffer sig = new StringBuffer();
        s.getSignature(sig);
        // The enclosed document is copied out only after finish, when the signature is complete.
        if (attached)
            s.getDocument(document);
        return sig.toString();
    }

    static boolean verify(Verifier v, String signature, byte[] document) throws Exception {
        v.start();
        v.updateSignature(signature);
        // A null document stands for an attached signature, where the verifier takes the content
        // from the signature itself.
        if (document != null)
            v.update(document);
        return v.finish();
    }

    @Test
    void signsDetachedAndVerifies() throws Exception {
        String sig = sign(manager, Signer.SHA1_WITH_RSA, false, null);
        Verifier v = manager.getVerifier(2);
        assertTrue(verify(v, sig, DOC));
        assertFalse(v.isAttached());

        // A detached signature carries no content, so BouncyCastle has to be handed DOC before it
        // can check the digest.
        CMSSignedData bc = new CMSSignedData(new CMSProcessableByteArray(DOC),
                                             Base64.getDecoder().decode(sig));
        // Takes the first signer info; the signature is made with one key, so there is exactly
        // one.
        SignerInformation info = bc.getSignerInfos().getSigners().iterator().next();
        assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.cert)));
    }

    @Test
    void signsAttachedAndVerifiesTheEnclosedDocument() throws Exception {
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        String sig = sign(manager, Signer.MD5_WITH_RSA, true, signed);
        assertArrayEquals(DOC, signed.toByteArray());

        Verifier v = manager.getVerifier(2);
        assertTrue(verify(v, sig, null));
        assertTrue(v.isAttached());
        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        v.getDocument(doc);
        assertArrayEquals(DOC, doc.toByteArray());
        assertEquals("MD5", v.getSignatureProperties().getDigestAlgorithm());
    }

    @Test
    void signsWithADSAKey() throws Exception {
        // The DSA key is still certified by the RSA CA, because TestPKI always signs certificates
        // with the issuer's RSA key. DSA is used only for the document signature.
        TestPKI dsa = new TestPKI(ca, "CN=Bob", "DSA", 1024, null);
        DigitalSignatureManager m = manager(TestPKI.keyStore(dir, "bob.p12", dsa,
                                            new Certificate[] { dsa.cert, ca.cert }, ca));
        String sig = sign(m, Signer.SHA1_WITH_DSA, false, null);
        Verifier v = m.getVerifier(2);
        assertTrue(verify(v, sig, DOC));
        assertEquals("sha_1WithDSA", v.getSignatureProperties().getSignatureAlgorithm());
    }

    @Test
    void aChangedDocumentFailsWithAReason() throws Exception {
        String sig = sign(manager, Signer.SHA1_WITH_RSA, false, null);
        Verifier v = manager.getVerifier(2);
        // Only the amount differs from DOC, so the signature itself decodes, but the verifier's
        // check of the message digest fails.
        assertFalse(verify(v, sig, "Pay 900 to Alice".getBytes(StandardCharsets.UTF_8)));
        // The second argument is the assertion's failure message, so a failing run prints the
        // actual error text.
        assertTrue(v.getErrorMsg().contains("message-digest"), v.getErrorMsg());
    }

    @Test
    void aSignerThatTheKeyStoreDoesNotTrustFails() throws Exception {
        TestPKI other = new TestPKI("CN=Other CA");
        // This store has no key entry and trusts only an unrelated CA. A verifier built from it
        // must reject a signature whose chain ends at the shared CA.
        Verifier v = manager(TestPKI.keyStore(dir, "other.p12", null, null, other))
            .getVerifier(2);
        assertFalse(verify(v, sign(manager, Signer.SHA1_WITH_RSA, false, null), DOC));
        assertTrue(v.getErrorMsg().contains("not trusted"), v.getErrorMsg());
    }

    @Test
    void oneVerifierVerifiesADetachedSignatureAfterAnAttachedOne() throws Exception {
        Verifier v = manager.getVerifier(2);
        assertTrue(verify(v, sign(manager, Signer.SHA1_WITH_RSA, true,
                                  new ByteArrayOutputStream()), null));
        assertTrue(verify(v, sign(manager, Signer.SHA1_WITH_RSA, false, null), DOC));
        assertFalse(v.isAttached());
    }

    @Test
    void oneSignerSignsAgainWithAnotherAlgorithm() throws Exception {
        // One signer instance is reused; the second algorithm set before start must replace the
        // first, as the two reported digest names show.
        Signer s = manager.getSigner(2);
        Verifier v = manager.getVerifier(2);
        assertTrue(verify(v, sign(s, Signer.SHA1_WITH_RSA, false, null), DOC));
        assertEquals("SHA1", v.getSignatureProperties().getDigestAlgorithm());
        assertTrue(verify(v, sign(s, Signer.MD5_WITH_RSA, false, null), DOC));
        assertEquals("MD5", v.getSignatureProperties().getDigestAlgorithm());
    }

    @Test
    void signaturePropertiesDescribeTheSignature() throws Exception {
        // Cut to whole seconds, because the signing time read back may carry no milliseconds. For
        // example, 12:00:00.750 becomes 12:00:00.000, so a signing time of 12:00:00 does not count
        // as before it.
        Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
        String sig = sign(manager, Signer.SHA1_WITH_RSA, false, null);
        Verifier v = manager.getVerifier(2);
        assertTrue(verify(v, sig, DOC));
        SignatureProperties p = v.getSignatureProperties();

        assertFalse(p.getSigningTime().before(before));
        assertEquals("SHA1", p.getDigestAlgorithm());
        assertEquals("sha_1WithRSAEncryption", p.getSignatureAlgorithm());
        // The digest value is Base64 of SHA-1 over the raw document bytes.
        assertEquals(Base64.getEncoder().encodeToString(
                         java.security.MessageDigest.getInstance("SHA-1").digest(DOC)),
                     p.getDigestValue());
        String signerCert = TestPKI.base64(signer.cert);
        assertEquals(signerCert, p.getSignerCertificate());
        // The chain comes back in key entry order, signer first, then CA, each as Base64 DER.
        assertArrayEquals(new String[] { signerCert, TestPKI.base64(ca.cert) },
                          p.getCertificateChain());
        assertEquals(MAPPER.getIDByCertificate("X.509", signerCert), p.getSignerCertificateID());
        assertArrayEquals(new String[] { MAPPER.getIDByCertificate("X.509", signerCert),
                                         MAPPER.getIDByCertificate("X.509",
                                                                   TestPKI.base64(ca.cert)) },
                          p.getCertificateIDChain());

        // The minimal signature omits certificates, so the signer's certificate must be supplied
        // from outside to verify it.
        CMSSignedData minimal = new CMSSignedData(new CMSProcessableByteArray(DOC),
            Base64.getDecoder().decode(p.getMinimalSignature()));
        // getMatches(null) selects every certificate in the store, so zero means none are
        // embedded.
        assertEquals(0, minimal.getCertificates().getMatches(null).size());
        assertTrue(minimal.getSignerInfos().getSigners().iterator().next()
                   .verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.cert)));
    }
}
