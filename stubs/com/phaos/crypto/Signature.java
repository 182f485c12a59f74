/*
 * Stand-in for outside code that cannot be had: the com.phaos signature. It hands on to the JDK's
 * Signature of the same algorithm and the JDK's KeyFactory.
 */
package com.phaos.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class Signature {

    private final java.security.Signature sig;
    private PrivateKey privateKey;
    private byte[] document;

    private Signature(java.security.Signature sig) {
        this.sig = sig;
    }

    public static Signature getInstance(AlgorithmIdentifier alg)
            throws AlgorithmIdentifierException {
        try {
            return new Signature(java.security.Signature.getInstance(alg.toString()));
        } catch (NoSuchAlgorithmException e) {
            throw new AlgorithmIdentifierException(e.getMessage());
        }
    }

    /** Takes an RSAPrivateKey or a DSAPrivateKey. */
    public void setPrivateKey(PKCS8EncodedKeySpec key) throws InvalidKeyException {
        try {
            privateKey = KeyFactory.getInstance(key.getAlgorithm()).generatePrivate(key);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    public void setDocument(byte[] document) {
        this.document = document;
    }

    public byte[] sign() throws SignatureException {
        try {
            sig.initSign(privateKey);
            sig.update(document);
            return sig.sign();
        } catch (GeneralSecurityException e) {
            throw new SignatureException(e.toString());
        }
    }
}
