/*
 * Stand-in for outside code that cannot be had: a checked exception of the com.phaos crypto
 * library, thrown by the other stand-ins with the reason from BouncyCastle or the JDK.
 */
package com.phaos.crypto;

public class SignatureException extends Exception {

    public SignatureException(String message) {
        super(message);
    }
}
