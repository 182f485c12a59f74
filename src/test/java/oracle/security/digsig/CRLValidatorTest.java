/*
 * Tests the built-in CRL validator against CRLs read from temporary files and from a local HTTP
 * server, all timed relative to one fixed NOW. A shared key store trusts two CAs. Each test builds
 * a crl-mode manager with its own URL list and MemoryStore, checks certificates for VALID,
 * REVOKED, WAIT or UNKNOWN, and reads the ValidatorProperties of the last check. Some tests
 * rewrite a CRL file after the validator is built to show what it fetches again, and the served
 * map publishes CRLs under HTTP paths.
 */
package oracle.security.digsig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRLValidatorTest {

    /**
     * Read once at class load, so every CRL time and validation date in the class is an offset
     * from the same instant.
     */
    static final long NOW = System.currentTimeMillis();
    static final long HOUR = 3600 * 1000;
    /**
     * validator appends indexes 0 to n-1 to this prefix, one per URL.
     */
    static final String URL_KEY = "oracle.security.digsig.validator.crl.url.";

    @TempDir
    static Path dir;
    static TestPKI ca;
    static TestPKI otherCA;
    static TestPKI good;
    static TestPKI revoked;
    static KeyStoreWrapper keyStore;
    static HttpServer server;
    /**
     * Written by test methods and read by the server's handler thread, hence a concurrent map.
     */
    static final Map<String, byte[]> served = new ConcurrentHashMap<>();

    /** The caller's store: it keeps what it is given and hands back its older CRL. */
    static class MemoryStore implements ValidatorStore {
        final List<String> stored = new ArrayList<>();
        String older;

        /**
         * Keeps CRLs in arrival order; references count from "ref-1".
         */
        public String store(int state, String issuerName, Date issueTime, Date nextUpdateTime,
                String base64CRL) {
            stored.add(base64CRL);
            return "ref-" + stored.size();
        }

        /**
         * Ignores issuer and time and always hands back the older field, with "older" as the
         * reference.
         */
        public String retreive(int state, String issuerName, Date validationTime,
                StringBuffer base64CRL) {
            base64CRL.append(older);
            return "older";
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        ca = new TestPKI("CN=CRL CA,O=Digsig");
        otherCA = new TestPKI("CN=Other CRL CA");
        good = new TestPKI(ca, "CN=Good", "RSA", 2048, null);
        revoked = new TestPKI(ca, "CN=Revoked", "RSA", 2048, null);
        // The store has no key entry and trusts only ca and otherCA, so a CRL from any other
        // issuer is refused.
        keyStore = new KeyStoreWrapper(TestPKI.keyStore(dir, "trust.p12", null, null, ca, otherCA),
                                       TestPKI.PASSWORD);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // An unknown path answers 404 with length -1, meaning no body; a known one answers 200
            // with its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A CRL of the CA, revoking the given serial if any. */
    static byte[] crl(long thisUpdate, long nextUpdate, BigInteger serial, int reason)
            throws Exception {
        // Signed with the CA's own private key; a null serial gives a CRL that revokes nothing.
        return ca.crl(new Date(thisUpdate), new Date(nextUpdate), ca.keys.getPrivate(), serial,
                      reason);
    }

    static String file(String name, byte[] crl) throws Exception {
        // Writing again under the same name replaces the CRL that a later fetch of this URL reads.
        return "file:" + Files.write(dir.resolve(name), crl);
    }

    static Validator validator(MemoryStore store, String... urls) throws Exception {
        Properties config = new Properties();
        config.setProperty(DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "crl");
        for (int i = 0; i < urls.length; i++)
            config.setProperty(URL_KEY + i, urls[i]);
        // Configured CRLs are fetched while the validator is created, as the stored list checked
        // right after shows.
        return new DigitalSignatureManager(keyStore, null, config).getValidator(store);
    }

    static int check(Validator v, TestPKI cert, long date) throws Exception {
        // A date of 0 stands for passing null, a check without a given validation time.
        return v.validateCert(TestPKI.base64(cert.cert), date == 0 ? null : new Date(date));
    }

    @Test
    void aFileCRLGivesValidAndRevokedWithItsProperties() throws Exception {
        // Revokes the revoked certificate with reason code 1, which the properties later report as
        // keyCompromise.
        byte[] crl = crl(NOW - HOUR, NOW + TestPKI.DAY, revoked.cert.getSerialNumber(), 1);
        MemoryStore store = new MemoryStore();
        Validator v = validator(store, file("ca.crl", crl));
        String base64 = Base64.getEncoder().encodeToString(crl);
        assertEquals(List.of(base64), store.stored);

        assertEquals(Validator.VALID, check(v, good, 0));
        assertNull(v.getValidatorProperties().getRevocationReason());
        assertEquals(Validator.REVOKED, check(v, revoked, 0));
        ValidatorProperties p = v.getValidatorProperties();
        assertEquals(ca.name().toString(), p.getIssuerName());
        assertEquals(base64, p.getValidatorRecord());
        // Compared in whole seconds, because CRL times carry no milliseconds.
        assertEquals((NOW - HOUR) / 1000, p.getIssueTime().getTime() / 1000);
        assertEquals((NOW + TestPKI.DAY) / 1000, p.getNextUpdateTime().getTime() / 1000);
        // The reference is whatever the caller's store returned when the CRL was stored.
        assertEquals("ref-1", p.getValidatorReference());
        assertTrue(p.getRevocationReason().contains("keyCompromise"), p.getRevocationReason());
    }

    @Test
    void anHttpCRLIsFetchedInPEM() throws Exception {
        byte[] der = crl(NOW - HOUR, NOW + TestPKI.DAY, revoked.cert.getSerialNumber(), 1);
        // The server sends PEM with MIME-wrapped Base64 rather than raw DER, and both checks still
        // succeed.
        served.put("/http.crl", ("-----BEGIN X509 CRL-----\n"
            + Base64.getMimeEncoder().encodeToString(der) + "\n-----END X509 CRL-----\n").getBytes());
        Validator v = validator(new MemoryStore(), url("/http.crl"));
        assertEquals(Validator.VALID, check(v, good, 0));
        assertEquals(Validator.REVOKED, check(v, revoked, 0));
    }

    @Test
    void aDateAfterAComingUpdateMustWait() throws Exception {
        Validator v = validator(new MemoryStore(),
                                file("wait.crl", crl(NOW - HOUR, NOW + TestPKI.DAY, null, 0)));
        // The CRL's next update is NOW plus one day; a check at NOW plus two days lies past it, so
        // the answer is WAIT.
        assertEquals(Validator.WAIT, check(v, good, NOW + 2 * TestPKI.DAY));
    }

    @Test
    void anExpiredCRLIsFetchedAgain() throws Exception {
        MemoryStore store = new MemoryStore();
        // This CRL's next update lies a day in the past when the validator is built.
        String url = file("expired.crl", crl(NOW - 3 * TestPKI.DAY, NOW - TestPKI.DAY, null, 0));
        Validator v = validator(store, url);
        byte[] fresh = crl(NOW - HOUR, NOW + TestPKI.DAY, revoked.cert.getSerialNumber(), 1);
        // Replaces the file after creation, so only a refetch during validateCert can see the
        // revocation.
        file("expired.crl", fresh);

        assertEquals(Validator.REVOKED, check(v, revoked, 0));
        // Two stored CRLs, the expired one and the refetched one, give the reference "ref-2".
        assertEquals(2, store.stored.size());
        assertEquals(Base64.getEncoder().encodeToString(fresh),
                     v.getValidatorProperties().getValidatorRecord());
        assertEquals("ref-2", v.getValidatorProperties().getValidatorReference());
    }

    @Test
    void aDateBeforeTheCRLIsAnsweredFromTheStore() throws Exception {
        MemoryStore store = new MemoryStore();
        // The older CRL covers NOW-5 days to NOW-1 day and revokes the certificate; the configured
        // one starts at NOW-1 hour and revokes nothing.
        store.older = Base64.getEncoder().encodeToString(
            crl(NOW - 5 * TestPKI.DAY, NOW - TestPKI.DAY, revoked.cert.getSerialNumber(), 1));
        Validator v = validator(store, file("now.crl", crl(NOW - HOUR, NOW + TestPKI.DAY,
                                                            null, 0)));
        // NOW-2 days lies before the configured CRL was issued, so the answer comes from the
        // store's older CRL.
        assertEquals(Validator.REVOKED, check(v, revoked, NOW - 2 * TestPKI.DAY));
        assertEquals("older", v.getValidatorProperties().getValidatorReference());
        assertEquals(store.older, v.getValidatorProperties().getValidatorRecord());
    }

    @Test
    void aReplacementSignedByAnotherKeyIsUnknown() throws Exception {
        String url = file("forged.crl", crl(NOW - 3 * TestPKI.DAY, NOW - TestPKI.DAY, null, 0));
        Validator v = validator(new MemoryStore(), url);
        // Same issuer name but a freshly generated key pair, so the refetched CRL's signature
        // fails and the status is UNKNOWN rather than an exception.
        file("forged.crl", ca.crl(new Date(NOW - HOUR), new Date(NOW + TestPKI.DAY),
                                  TestPKI.keyPair("RSA", 2048).getPrivate(), null, 0));
        assertEquals(Validator.UNKNOWN, check(v, good, 0));
    }

    @Test
    void aCRLOfAnUntrustedIssuerIsRefused() throws Exception {
        TestPKI stranger = new TestPKI("CN=Stranger");
        String url = file("stranger.crl", stranger.crl(new Date(NOW - HOUR),
            new Date(NOW + TestPKI.DAY), stranger.keys.getPrivate(), null, 0));
        // The stranger's self-signed CRL is refused while the validator is built, since its issuer
        // is not in the key store.
        assertThrows(DigitalSignatureException.class, () -> validator(new MemoryStore(), url));
    }

    @Test
    void anIssuerWithoutAConfiguredCRLIsCheckedAtTheDistributionPoint() throws Exception {
        // The last TestPKI argument is the URL under which the test serves the issuer's CRL.
        TestPKI holder = new TestPKI(otherCA, "CN=Holder", "RSA", 2048, url("/other.crl"));
        served.put("/other.crl", otherCA.crl(new Date(NOW - HOUR), new Date(NOW + TestPKI.DAY),
                                             otherCA.keys.getPrivate(),
                                             holder.cert.getSerialNumber(), 1));
        // Only ca's CRL is configured, so holder's revocation can come only from otherCA's CRL at
        // that URL.
        Validator v = validator(new MemoryStore(),
                                file("ca-only.crl", crl(NOW - HOUR, NOW + TestPKI.DAY, null, 0)));
        assertEquals(Validator.REVOKED, check(v, holder, 0));
        assertEquals(otherCA.name().toString(), v.getValidatorProperties().getIssuerName());
    }

    @Test
    void withoutACRLOfItsOwnIssuerTheStatusIsUnknown() throws Exception {
        // The served CRL is signed by otherCA, not by misled's issuer ca.
        TestPKI misled = new TestPKI(ca, "CN=Misled", "RSA", 2048, url("/misled.crl"));
        served.put("/misled.crl", otherCA.crl(new Date(NOW - HOUR), new Date(NOW + TestPKI.DAY),
                                              otherCA.keys.getPrivate(), null, 0));
        // No configured URLs, so good has no CRL at all and is UNKNOWN as well.
        Validator v = validator(new MemoryStore());
        assertEquals(Validator.UNKNOWN, check(v, misled, 0));
        assertEquals(Validator.UNKNOWN, check(v, good, 0));
    }

    @Test
    void aRevokedEntryWithoutAReasonIsRevoked() throws Exception {
        Validator v = validator(new MemoryStore(), file("noreason.crl",
            crl(NOW - HOUR, NOW + TestPKI.DAY, revoked.cert.getSerialNumber(), -1)));
        assertEquals(Validator.REVOKED, check(v, revoked, 0));
        // No reason leaves the RevocationReason key out of the properties altogether.
        assertFalse(v.getValidatorProperties().keySet().contains("RevocationReason"));
    }

    @Test
    void propertiesNeedAValidationFirst() throws Exception {
        Validator v = validator(new MemoryStore(),
                                file("first.crl", crl(NOW - HOUR, NOW + TestPKI.DAY, null, 0)));
        // The properties exist only after a validateCert call.
        assertThrows(DigitalSignatureException.class, v::getValidatorProperties);
    }
}
