/*
 * Stand-in for outside code that cannot be had: the com.phaos DSA private key, given in PKCS #8.
 * Signature.setPrivateKey turns it into a JDK key through the JDK's KeyFactory.
 */
package com.phaos.crypto;

import java.security.spec.PKCS8EncodedKeySpec;

public class DSAPrivateKey extends PKCS8EncodedKeySpec {

    public DSAPrivateKey(byte[] pkcs8) {
        super(pkcs8, "DSA");
    }
}
