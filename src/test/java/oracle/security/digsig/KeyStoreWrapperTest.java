/*
 * Checks that a PKCS12 key store written by TestPKI can be opened through KeyStoreWrapper's
 * two-argument constructor and yields a signer for its key entry. It also checks that a wrapper
 * built with the four-argument constructor and null extra arguments is unusable: asking a manager
 * for a signer then fails with "KeyStore not loaded yet".
 */
package oracle.security.digsig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreWrapperTest {

    @Test
    void opensAPKCS12KeyStoreAndRefusesUseWithoutAType(@TempDir Path dir) throws Exception {
        TestPKI ca = new TestPKI("CN=Store CA");
        TestPKI signer = new TestPKI(ca, "CN=Store Signer", "RSA", 2048, null);
        // The store gets the key entry alias "signer", with the chain ordered signer first and CA
        // second, plus one trusted entry for the CA.
        String path = TestPKI.keyStore(dir, "store.p12", signer,
                                       new Certificate[] { signer.cert, ca.cert }, ca);

        KeyStoreWrapper ks = new KeyStoreWrapper(path, TestPKI.PASSWORD);
        Signer s = new DigitalSignatureManager(ks, null, null).getSigner(2);
        // The alias reported is the key entry alias that TestPKI.keyStore writes.
        assertEquals("signer", s.getSignerAlias());

        KeyStoreWrapper unloaded = new KeyStoreWrapper(path, TestPKI.PASSWORD, null, null);
        // Both the manager and the signer are created inside the lambda, so the expected exception
        // may come from either call, not from the wrapper constructor.
        DigitalSignatureException e = assertThrows(DigitalSignatureException.class,
            () -> new DigitalSignatureManager(unloaded, null, null).getSigner(2));
        assertEquals("KeyStore not loaded yet", e.getMessage());
    }
}
