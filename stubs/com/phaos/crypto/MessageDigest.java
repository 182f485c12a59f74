/*
 * Stand-in for outside code that cannot be had: the com.phaos message digest. It hands on to the
 * JDK's MessageDigest of the same algorithm.
 */
package com.phaos.crypto;

import java.security.NoSuchAlgorithmException;

public class MessageDigest {

    /** The digest, set by computeCurrent(). */
    public byte[] digestBits;

    private final java.security.MessageDigest md;

    private MessageDigest(java.security.MessageDigest md) {
        this.md = md;
    }

    public static MessageDigest getInstance(AlgorithmIdentifier alg)
            throws AlgorithmIdentifierException {
        try {
            return new MessageDigest(java.security.MessageDigest.getInstance(alg.toString()));
        } catch (NoSuchAlgorithmException e) {
            throw new AlgorithmIdentifierException(e.getMessage());
        }
    }

    public void init() {
        md.reset();
    }

    public void update(byte b) {
        md.update(b);
    }

    public void update(byte[] b) {
        md.update(b);
    }

    public void update(byte[] b, int offset, int len) {
        md.update(b, offset, len);
    }

    public void computeCurrent() {
        digestBits = md.digest();
    }
}
