/*
 * Checks the refusals of DigitalSignatureManager's factory methods by their exact messages, and
 * that setConfiguration affects only objects made afterwards.
 */
package oracle.security.digsig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DigitalSignatureManagerTest {

    /**
     * Fails unless the call throws DigitalSignatureException with exactly this message.
     */
    static void refused(String message, Executable call) {
        assertEquals(message, assertThrows(DigitalSignatureException.class, call).getMessage());
    }

    @Test
    void unsupportedFormatsAndMissingExternalProvidersAreRefused() throws Exception {
        DigitalSignatureManager m = new DigitalSignatureManager(null, null, new Properties());
        refused("Unsupported signature format", () -> m.getSigner(-1));
        refused("Unsupported signature format", () -> m.getVerifier(1));
        refused("Unsupported signature format", () -> m.getBrowserSignRequest(3));
        // Format -1 is refused for a signer, but for a verifier or browser sign request it asks
        // for the external provider class.
        refused("No EXTERNAL provider for verifier configured", () -> m.getVerifier(-1));
        refused("No EXTERNAL provider for browser sign request configured",
                () -> m.getBrowserSignRequest(-1));
    }

    @Test
    void aValidatorNeedsAKnownConfiguredMode() throws Exception {
        Properties config = new Properties();
        DigitalSignatureManager m = new DigitalSignatureManager(null, null, config);
        refused("Default Validation Mode not configured", () -> m.getValidator(null));
        config.setProperty(DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "ocsp");
        // A mode the manager does not know gives a different message from a missing mode.
        refused("Unsupported Validation Mode", () -> m.getValidator(null));
        config.setProperty(DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY, "external");
        refused("No EXTERNAL provider for validator configured", () -> m.getValidator(null));
    }

    @Test
    void setConfigurationChangesWhatLaterObjectsAreMadeWith() throws Exception {
        DigitalSignatureManager m = new DigitalSignatureManager(null, null, null);
        BrowserSignRequest before = m.getBrowserSignRequest(2);
        Properties config = new Properties();
        config.setProperty(DigitalSignatureManager.PKCS7_BSR_PROVIDER_KEY,
                           ExternalProvidersTest.ExternalBrowserSignRequest.class.getName());
        // The request made before keeps its built-in class, and getConfiguration returns the same
        // instance that was set.
        m.setConfiguration(config);
        assertSame(config, m.getConfiguration());
        assertEquals(PKCS7BrowserSignRequest.class, before.getClass());
        // 4 is the format ExternalBrowserSignRequest reports, so the new request comes from the
        // configured class.
        assertEquals(4, m.getBrowserSignRequest(2).getSignatureFormat());
    }
}
