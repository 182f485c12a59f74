/*
 * Stand-in for outside code that cannot be had: the com.phaos trust policy. It holds the trusted
 * certificates that CMSSignedDataContentInfo.verify accepts as anchors; the two flags are not
 * used by this stand-in.
 */
package com.phaos.cert;

import java.util.Vector;

public class TrustedCAPolicy {

    private final Vector trustedCAs;

    public TrustedCAPolicy(Vector trustedCAs, boolean flag1, boolean flag2) {
        this.trustedCAs = trustedCAs;
    }

    /** The trusted X509 certificates. */
    public Vector getTrustedCAs() {
        return trustedCAs;
    }
}
