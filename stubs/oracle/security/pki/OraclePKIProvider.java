/*
 * Stand-in for outside code that cannot be had: the PKI security provider. It serves only the
 * PKCS12 key store, handed on to BouncyCastle's, which decrypts the keys when the store is loaded.
 */
package oracle.security.pki;

import java.security.Provider;

public class OraclePKIProvider extends Provider {

    public OraclePKIProvider() {
        super("OraclePKI", "1.0", "PKCS12 key store through BouncyCastle");
        put("KeyStore.PKCS12",
            "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
    }
}
