/*
 * Runs a command-line round trip through DigitalSignatureManager. It reads a file, signs it first
 * as a detached and then as an attached signature, verifies each signature straight back and
 * prints its properties. The manager is built from a PKCS12 KeyStoreWrapper, MAPPER and a
 * configuration that selects CRL validation only when a fourth argument is given. The certificate
 * of the last signature that verified is then checked by a Validator backed by MemoryStore. The
 * exit code tells whether both signatures verified.
 */
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import oracle.security.digsig.CertificateMapper;
import oracle.security.digsig.DigitalSignatureException;
import oracle.security.digsig.DigitalSignatureManager;
import oracle.security.digsig.KeyStoreWrapper;
import oracle.security.digsig.SignatureProperties;
import oracle.security.digsig.Signer;
import oracle.security.digsig.Validator;
import oracle.security.digsig.ValidatorProperties;
import oracle.security.digsig.ValidatorStore;
import oracle.security.digsig.Verifier;

/**
 * Signs a file detached and attached with the first key of a PKCS12 key store, verifies both
 * signatures against the store's trusted certificates and, given a CRL location, checks the
 * signer certificate against it.
 *
 * java -cp "target/classes:target/lib/*" example/Example.java store.p12 password file [crl-url]
 */
public class Example {

    /** Certificate IDs are SHA-1 fingerprints. */
    static final CertificateMapper MAPPER = (type, base64) -> {
        // Hashes the decoded certificate bytes, not the Base64 text, and HexFormat.of() writes the
        // 20-byte digest as 40 lowercase hex characters without separators.
        try {
            return HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-1").digest(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            // Any failure, such as Base64 the decoder rejects, is rethrown as
            // DigitalSignatureException, the one exception the interface method declares.
            throw new DigitalSignatureException(e.toString());
        }
    };

    /** Keeps CRLs in memory; retreive gives the newest one issued by the validation time. */
    static class MemoryStore implements ValidatorStore {
        /**
         * Each record holds issuer name, issue time and Base64 CRL in that order; a record's list
         * position plus one is its reference.
         */
        final List<Object[]> records = new ArrayList<>();

        /**
         * Ignores state and nextUpdateTime and appends every CRL, duplicates included, so the
         * first call returns "crl-1" and the second "crl-2".
         */
        public String store(int state, String issuerName, Date issueTime, Date nextUpdateTime,
                String base64CRL) {
            records.add(new Object[] { issuerName, issueTime, base64CRL });
            return "crl-" + records.size();
        }

        public String retreive(int state, String issuerName, Date validationTime,
                StringBuffer base64CRL) {
            // Scans from the last stored record back, so the most recently stored match wins; that
            // is the newest CRL only if CRLs arrive in issue order.
            for (int i = records.size() - 1; i >= 0; i--) {
                Object[] r = records.get(i);
                // An issue time equal to the validation time still matches. Example: records
                // issued at 9:00 and 11:00, validated at 10:00, select the 9:00 record.
                if (r[0].equals(issuerName) && !((Date) r[1]).after(validationTime)) {
                    base64CRL.append(r[2]);
                    return "crl-" + (i + 1);
                }
            }
            // With no match the buffer is left untouched.
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        // Exit code 2 marks bad usage, apart from 1 for a failed verification or a
        // DigitalSignatureException.
        if (args.length < 3) {
            System.err.println("usage: Example store.p12 password file [crl-url]");
            System.exit(2);
        }
        try {
            System.exit(run(args) ? 0 : 1);
        } catch (DigitalSignatureException e) {
            System.err.println(e);
            System.exit(1);
        }
    }

    static boolean run(String[] args) throws Exception {
        Properties config = new Properties();
        if (args.length > 3) {
            config.setProperty(DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "crl");
            config.setProperty("oracle.security.digsig.validator.crl.url.1", args[3]);
        }
        DigitalSignatureManager dsm = new DigitalSignatureManager(
            new KeyStoreWrapper(args[0], args[1].toCharArray()), MAPPER, config);
        byte[] data = Files.readAllBytes(Path.of(args[2]));
        boolean verified = true;
        String signerCert = null;

        // The detached pass runs first, so when both verify, signerCert ends up holding the
        // attached signature's certificate.
        for (boolean attached : new boolean[] { false, true }) {
            Signer signer = dsm.getSigner(2);
            // setAttached comes before start, and the later getDocument call shows the data then
            // travels inside the signature.
            if (attached)
                signer.setAttached();
            signer.start();
            signer.update(data);
            signer.finish();
            StringBuffer signature = new StringBuffer();
            signer.getSignature(signature);

            Verifier verifier = dsm.getVerifier(2);
            verifier.start();
            verifier.updateSignature(signature.toString());
            // A detached signature holds no content, so the verifier also needs the original
            // bytes.
            if (!attached)
                verifier.update(data);
            boolean ok = verifier.finish();
            // Once any pass fails, verified stays false and the exit code is 1.
            verified &= ok;
            System.out.println((attached ? "attached" : "detached") + " signature verified: " + ok);
            if (!ok) {
                System.out.println("  error: " + verifier.getErrorMsg());
                // Skipping here leaves signerCert as set by an earlier pass, or null.
                continue;
            }
            if (attached) {
                ByteArrayOutputStream document = new ByteArrayOutputStream();
                verifier.getDocument(document);
                System.out.println("  document recovered: "
                                   + Arrays.equals(data, document.toByteArray()));
            }
            SignatureProperties p = verifier.getSignatureProperties();
            System.out.println("  signing time: " + p.getSigningTime());
            System.out.println("  algorithms: " + p.getDigestAlgorithm() + ", "
                               + p.getSignatureAlgorithm());
            System.out.println("  signer certificate ID: " + p.getSignerCertificateID());
            signerCert = p.getSignerCertificate();
        }

        // The check needs both a CRL URL and at least one verified signature.
        if (args.length > 3 && signerCert != null) {
            // CRLValidatorTest shows the validator storing the CRLs it fetches from the configured
            // URLs when it is created.
            Validator validator = dsm.getValidator(new MemoryStore());
            int status = validator.validateCert(signerCert, null);
            String[] names = { "valid", "revoked", "wait", "unknown" };
            // The name lookup indexes by the negated status, so it needs the codes 0, -1, -2 and
            // -3 for valid, revoked, wait and unknown; any other value throws
            // ArrayIndexOutOfBoundsException.
            System.out.println("signer certificate status: " + status + " (" + names[-status] + ")");
            if (status != Validator.UNKNOWN) {
                ValidatorProperties p = validator.getValidatorProperties();
                System.out.println("  CRL issuer: " + p.getIssuerName());
                System.out.println("  issued: " + p.getIssueTime() + ", next update: "
                                   + p.getNextUpdateTime());
                System.out.println("  store reference: " + p.getValidatorReference());
                if (p.getRevocationReason() != null)
                    System.out.println("  revocation reason: " + p.getRevocationReason());
            }
        }
        return verified;
    }
}
