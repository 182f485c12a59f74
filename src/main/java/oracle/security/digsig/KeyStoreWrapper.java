package oracle.security.digsig;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import oracle.security.pki.OraclePKIProvider;

/**
 * This class is a wrapper around KeyStore objects. It provides access to
 * the loaded KeyStore object.
 */
public class KeyStoreWrapper {

    private boolean loaded = false;

    private KeyStore jdkKeyStore;

    /**
     * Constructor.
     * <P>
     * The keystore is loaded if a keystore type is given.
     * 
     * @param keystoreName
     *          the full path name of the keystore to use
     * @param password
     *          the input password (if any) or <B>null </B>
     * @param provider
     *          the security provider to install first, or <B>null </B>
     * @param providerName 
     *          the keystore type to be used.
     * 
     * @exception oracle.security.digsig.DigitalSignatureException
     */

    public KeyStoreWrapper(String keystoreName, char[] password, 
            Provider provider, String providerName)
            throws DigitalSignatureException {
        FileInputStream keyFile = null;
        try {
            keyFile = new FileInputStream(keystoreName);

            if (provider != null) {
                // Inserted at position 1, the highest precedence, for the whole JVM, not just this
                // keystore.
                Security.insertProviderAt(provider, 1);
            }

            // With a null type, nothing is loaded and getKeyStore later throws, though the file
            // still had to open.
            if (providerName != null) {
                jdkKeyStore = KeyStore.getInstance(providerName);
                jdkKeyStore.load(keyFile, password);
                loaded = true;
            }
        } catch (Exception e) {
            throw new DigitalSignatureException(e.toString());
        } finally {
            try { if (keyFile != null) keyFile.close(); } catch (IOException e) { }
        }
    }

    /**
     * Constructor loading a PKCS12 keystore.
     * 
     * @param keystoreName
     *          the full path name of the keystore to use
     * @param password
     *          the input password (if any) or <B>null </B>
     * 
     * @exception oracle.security.digsig.DigitalSignatureException
     */
    public KeyStoreWrapper(String keystoreName, char[] password)
            throws DigitalSignatureException {
        FileInputStream keyFile = null;
        try {
            keyFile = new FileInputStream(keystoreName);

            OraclePKIProvider pkiProvider = new OraclePKIProvider();
            // Installs the PKI provider first, for the whole JVM, on every call, before the PKCS12
            // keystore is requested.
            Security.insertProviderAt(pkiProvider, 1);

            jdkKeyStore = KeyStore.getInstance("PKCS12");
            jdkKeyStore.load(keyFile, password);
            loaded = true;
        } catch (Exception e) {
            throw new DigitalSignatureException(e.toString());
        } finally {
            try { if (keyFile != null) keyFile.close(); } catch (IOException e) { }
        }
    }

    /**
     * Get a reference to the JDK keystore
     * 
     */
    KeyStore getKeyStore() throws DigitalSignatureException {
        // Guards against the constructor path that skips loading when the type is null.
        if (loaded != true)
            throw new DigitalSignatureException("KeyStore not loaded yet");

        return jdkKeyStore;
    }
}
