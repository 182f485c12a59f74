/*
 * Drives the built-in browser sign request for format 2 through start, update and finish with a
 * document full of HTML-special characters. It then checks the generated page, the inputs it
 * refuses, and how a posted response becomes getSignature's result. A signature made with TestPKI
 * keys is posted as the response and must verify.
 */
package oracle.security.digsig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrowserSignRequestTest {

    /**
     * Holds <, >, quotes, & and a newline, so each escaping rule of the page is exercised.
     */
    static final String TEXT = "Pay <100> \"EUR\" & more\n";
    /**
     * The & checks that the form action is HTML-escaped to &amp;.
     */
    static final String RETURN_URL = "http://127.0.0.1/return?a=1&b=2";

    BrowserSignRequest request;
    Properties config = new Properties();

    @BeforeEach
    void startRequest() throws Exception {
        // A manager with null key store, mapper and configuration still gives a request, since
        // building the page needs no keys.
        request = new DigitalSignatureManager(null, null, null).getBrowserSignRequest(2);
        request.start("alice", RETURN_URL);
        request.update(TEXT.getBytes(StandardCharsets.UTF_8));
        request.finish();
        // Without capicomURL the page is refused, as the second test shows.
        config.setProperty("capicomURL", "http://127.0.0.1/capicom.cab");
    }

    @Test
    void thePagePostsTheEscapedFieldsAndDocumentToTheReturnURL() throws Exception {
        Properties fields = new Properties();
        fields.setProperty("order", "<7> & \"8\"");
        Properties gui = new Properties();
        for (String key : new String[] { "title", "internalError", "preamble", "postamble",
                                         "userCancel", "incompatibleBrowser" })
            gui.setProperty(key, key + " \u20ac");
        String page = request.getBrowserSignRequestHTML(gui, fields, config);

        assertTrue(page.contains("<FORM action=\"http://127.0.0.1/return?a=1&amp;b=2\""), page);
        assertTrue(page.contains("name=\"oracle_security_digsig_sigdata\""), page);
        // Posted field values are HTML-escaped, so <7> & "8" becomes &lt;7&gt; &amp;
        // &quot;8&quot;.
        assertTrue(page.contains("<INPUT type=\"hidden\" name=\"order\" "
                                 + "value=\"&lt;7&gt; &amp; &quot;8&quot;\">"), page);
        // The document reaches the script percent-encoded in lowercase hex: space %20, < %3c, >
        // %3e, quote %22, & %26, newline %0a.
        assertTrue(page.contains("unescape(\"Pay%20%3c100%3e%20%22EUR%22%20%26%20more%0a\")"), page);
        // GUI text is encoded the same way, and a character beyond U+00FF is written as %u plus
        // four hex digits, so the euro sign becomes %u20ac.
        assertTrue(page.contains("unescape(\"preamble%20%u20ac\")"), page);
        assertTrue(page.contains("Sign(oSigner, true, 0)"), page);

        // Setting attached to yes flips the Sign call's second argument from true to false; null
        // GUI text is accepted too.
        config.setProperty("attached", "yes");
        assertTrue(request.getBrowserSignRequestHTML(null, fields, config)
                   .contains("Sign(oSigner, false, 0)"));
    }

    @Test
    void reservedFieldsAndAMissingCapicomURLAreRefused() {
        Properties fields = new Properties();
        // A caller field may not reuse the name of the field that carries the signature data.
        fields.setProperty("oracle_security_digsig_sigdata", "x");
        assertThrows(DigitalSignatureException.class,
                     () -> request.getBrowserSignRequestHTML(null, fields, config));
        assertThrows(DigitalSignatureException.class,
                     () -> request.getBrowserSignRequestHTML(null, null, new Properties()));
        // The OAF form is refused even though config holds capicomURL.
        assertThrows(DigitalSignatureException.class,
                     () -> request.getBrowserSignRequestOAF(null, null, config, null));
    }

    @Test
    void aPostedSignatureIsReturnedAndVerifies(@TempDir Path dir) throws Exception {
        byte[] text = TEXT.getBytes(StandardCharsets.UTF_8);
        TestPKI ca = new TestPKI("CN=Browser CA");
        TestPKI signer = new TestPKI(ca, "CN=Browser User", "RSA", 2048, null);
        DigitalSignatureManager m = SignVerifyTest.manager(TestPKI.keyStore(dir, "user.p12",
            signer, new Certificate[] { signer.cert, ca.cert }, ca));
        Signer s = m.getSigner(2);
        s.start();
        s.update(text);
        s.finish();
        StringBuffer posted = new StringBuffer();
        s.getSignature(posted);

        // With sigInfo goodSignature the posted text becomes the signature unchanged.
        request.setBrowserSignResponse(posted.toString(), "goodSignature");
        assertEquals(posted.toString(), request.getSignature());
        assertTrue(SignVerifyTest.verify(m.getVerifier(2), request.getSignature(), text));
    }

    @Test
    void aPostedErrorIsThrown() throws Exception {
        // With sigInfo error, getSignature throws with the posted text as its message.
        request.setBrowserSignResponse("User Cancelled Signing", "error");
        DigitalSignatureException e =
            assertThrows(DigitalSignatureException.class, request::getSignature);
        assertEquals("User Cancelled Signing", e.getMessage());
    }
}
