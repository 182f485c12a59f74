/*
 * Plugs recording providers into DigitalSignatureManager through its configuration keys and checks
 * that the wrapper calls reach the matching SPI methods, with arguments, slices and results passed
 * through. Every provider method appends a line to the shared calls log through call and answers
 * with a fixed value. Each test therefore compares the return values first and then the whole log,
 * which shows order and arguments. The last tests show the PKCS7 and CRL keys replacing the
 * built-in classes, and that a class that cannot be loaded is refused.
 */
package oracle.security.digsig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExternalProvidersTest {

    /**
     * Shared by all tests and cleared before each one; the assertions compare its exact order.
     */
    static final List<String> calls = new ArrayList<>();
    static final SignatureProperties SIGNATURE_PROPERTIES = new SignatureProperties();
    static final ValidatorProperties VALIDATOR_PROPERTIES = new ValidatorProperties();
    static final Date DATE = new Date(0);

    /**
     * Logs the entry and returns the given result, so each one-line provider method both records
     * and answers.
     */
    static <T> T call(String what, T result) {
        calls.add(what);
        return result;
    }

    public static class ExternalVerifier implements VerifierSPI {
        public void init(KeyStoreWrapper ks, CertificateMapper m, Properties p) {
            // Logging the configuration size shows init gets the whole manager configuration: 1
            // entry for the verifier and browser request tests, 2 for the validator test.
            call("init " + p.size(), null);
        }
        public void engineStart() { call("start", null); }
        public boolean engineIsAttached() { return call("isAttached", true); }
        public int engineGetSignatureFormat() { return call("format", 7); }
        public SignatureProperties engineGetSignatureProperties() {
            return call("properties", SIGNATURE_PROPERTIES);
        }
        /**
         * Writes the single byte 42, which the test reads back from the caller's stream.
         */
        public void engineGetDocument(ByteArrayOutputStream doc) { doc.write(call("doc", 42)); }
        public void engineUpdateSignature(String s, int off, int len) {
            // Logs only the slice, so updateSignature("-sig2-", 1, 4) shows up as "signature
            // sig2".
            call("signature " + s.substring(off, off + len), null);
        }
        public void engineUpdate(byte[] b, int off, int len) {
            // The one-byte and whole-array update forms also arrive here with an offset and
            // length, as "update a" and "update bc" show.
            call("update " + new String(b, off, len), null);
        }
        public int engineGetSignatureMode() { return call("mode", 5); }
        public String engineGetErrorMsg() { return call("error", "why"); }
        public boolean engineFinish() { return call("finish", false); }
    }

    public static class ExternalBrowserSignRequest implements BrowserSignRequestSPI {
        public void init(CertificateMapper m, Properties p) { call("init " + p.size(), null); }
        public void engineStart(String mecanism, String returnURL) {
            call("start " + mecanism + " " + returnURL, null);
        }
        public void engineUpdate(byte[] b, int off, int len) {
            call("update " + new String(b, off, len), null);
        }
        public void engineFinish() { call("finish", null); }
        /**
         * Reports support only for UI type 3.
         */
        public boolean engineIsSupported(int uiType) { return call("supported", uiType == 3); }
        public int engineSetBrowserSignResponse(String postData, String sigInfo, Properties props) {
            // Printing props reveals the null that the two-argument setBrowserSignResponse passes.
            return call("response " + postData + " " + sigInfo + " " + props, 9);
        }
        public String engineGetBrowserSignRequestHTML(Properties signerGUIText,
                Properties browserPostFields, Properties browserConfig) {
            return call("html", "<html/>");
        }
        public Object engineGetBrowserSignRequestOAF(Properties signerGUIText,
                Properties browserPostFields, Properties browserConfig, Object uiDef) {
            // Returns uiDef, so the test sees the caller's object come back through the wrapper.
            return call("oaf", uiDef);
        }
        public int engineGetSignatureFormat() { return call("format", 4); }
        public String engineGetSignature() { return call("signature", "sig"); }
        public void engineAddRecipientID(String id) { call("recipient " + id, null); }
    }

    public static class ExternalValidator implements ValidatorSPI {
        public void init(KeyStoreWrapper ks, CertificateMapper m, ValidatorStore s,
                Properties p) {
            call("init " + p.size(), null);
        }
        public ValidatorProperties engineGetValidatorProperties() {
            return call("properties", VALIDATOR_PROPERTIES);
        }
        public int engineGetValidationMode() { return call("mode", 6); }
        public int engineValidateCert(String cert, Date d) {
            // The identity comparison proves the wrapper hands over the caller's own Date
            // instance.
            return call("validate " + cert + " " + (d == DATE), -1);
        }
    }

    /**
     * Takes configuration keys and values in pairs and builds the manager with no key store or
     * mapper.
     */
    static DigitalSignatureManager manager(String... keysAndClasses) throws Exception {
        Properties config = new Properties();
        for (int i = 0; i < keysAndClasses.length; i += 2)
            config.setProperty(keysAndClasses[i], keysAndClasses[i + 1]);
        return new DigitalSignatureManager(null, null, config);
    }

    @BeforeEach
    void clearCalls() {
        calls.clear();
    }

    @Test
    void everyVerifierCallReachesTheExternalProvider() throws Exception {
        Verifier v = manager(DigitalSignatureManager.EXTERNAL_VERIFIER_PROVIDER_KEY,
                             ExternalVerifier.class.getName()).getVerifier(-1);
        v.start();
        v.updateSignature("sig");
        v.updateSignature("-sig2-", 1, 4);
        v.update((byte) 'a');
        v.update("bc".getBytes());
        v.update("-d-".getBytes(), 1, 1);
        assertFalse(v.finish());
        assertTrue(v.isAttached());
        assertEquals(7, v.getSignatureFormat());
        assertSame(SIGNATURE_PROPERTIES, v.getSignatureProperties());
        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        v.getDocument(doc);
        assertEquals(42, doc.toByteArray()[0]);
        assertEquals(5, v.getSignatureMode());
        assertEquals("why", v.getErrorMsg());
        // Each wrapper call maps to exactly one provider call, in the order made, and finish's
        // false comes back unchanged.
        assertEquals(List.of("init 1", "start", "signature sig", "signature sig2", "update a",
                             "update bc", "update d", "finish", "isAttached", "format",
                             "properties", "doc", "mode", "error"), calls);
    }

    @Test
    void everyBrowserSignRequestCallReachesTheExternalProvider() throws Exception {
        BrowserSignRequest r = manager(DigitalSignatureManager.EXTERNAL_BSR_PROVIDER_KEY,
                                       ExternalBrowserSignRequest.class.getName())
            .getBrowserSignRequest(-1);
        r.start("alice", "http://127.0.0.1/");
        r.update((byte) 'a');
        r.update("bc".getBytes());
        r.update("-d-".getBytes(), 1, 1);
        r.finish();
        assertTrue(r.isSupported(3));
        assertEquals(9, r.setBrowserSignResponse("data", "info"));
        assertEquals("<html/>", r.getBrowserSignRequestHTML(null, null, null));
        assertEquals("ui", r.getBrowserSignRequestOAF(null, null, null, "ui"));
        assertEquals(4, r.getSignatureFormat());
        assertEquals("sig", r.getSignature());
        // An array of IDs becomes one engineAddRecipientID call per ID, in array order.
        r.addRecipientIDs(new String[] { "bob", "carol" });
        assertEquals(List.of("init 1", "start alice http://127.0.0.1/", "update a", "update bc",
                             "update d", "finish", "supported", "response data info null",
                             "html", "oaf", "format", "signature", "recipient bob",
                             "recipient carol"), calls);
    }

    @Test
    void everyValidatorCallReachesTheExternalProvider() throws Exception {
        // The mode is written "External" here and "external" in DigitalSignatureManagerTest, and
        // both reach the external validator path.
        Validator v = manager(DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "External",
                              DigitalSignatureManager.EXTERNAL_VALIDATOR_PROVIDER_KEY,
                              ExternalValidator.class.getName()).getValidator(null);
        assertEquals(-1, v.validateCert("cert", DATE));
        assertSame(VALIDATOR_PROPERTIES, v.getValidatorProperties());
        assertEquals(6, v.getValidationMode());
        assertEquals(List.of("init 2", "validate cert true", "properties", "mode"), calls);
    }

    @Test
    void thePKCS7AndCRLKeysReplaceTheBuiltInClasses() throws Exception {
        // 5 and 6 come from the recording providers, so the PKCS7 and CRL keys replace the
        // built-in classes for format 2 and crl mode.
        assertEquals(5, manager(DigitalSignatureManager.PKCS7_VERIFIER_PROVIDER_KEY,
                                ExternalVerifier.class.getName()).getVerifier(2)
                     .getSignatureMode());
        assertEquals(4, manager(DigitalSignatureManager.PKCS7_BSR_PROVIDER_KEY,
                                ExternalBrowserSignRequest.class.getName())
                     .getBrowserSignRequest(2).getSignatureFormat());
        assertEquals(6, manager(DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "crl",
                                DigitalSignatureManager.CRL_VALIDATOR_PROVIDER_KEY,
                                ExternalValidator.class.getName()).getValidator(null)
                     .getValidationMode());
    }

    @Test
    void aClassThatCannotBeLoadedIsRefused() throws Exception {
        String missing = "oracle.security.digsig.NoSuchProvider";
        // The class name does not exist, so each factory call throws DigitalSignatureException.
        assertThrows(DigitalSignatureException.class, () -> manager(
            DigitalSignatureManager.EXTERNAL_VERIFIER_PROVIDER_KEY, missing).getVerifier(-1));
        assertThrows(DigitalSignatureException.class, () -> manager(
            DigitalSignatureManager.EXTERNAL_BSR_PROVIDER_KEY, missing)
            .getBrowserSignRequest(-1));
        assertThrows(DigitalSignatureException.class, () -> manager(
            DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "external",
            DigitalSignatureManager.EXTERNAL_VALIDATOR_PROVIDER_KEY, missing)
            .getValidator(null));
    }
}
