/*
 * Stand-in for outside code that cannot be had: a checked exception of the com.phaos crypto
 * library, thrown by the other stand-ins with the reason from BouncyCastle or the JDK.
 */
package com.phaos.crypto;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
