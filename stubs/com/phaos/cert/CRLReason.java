/*
 * Stand-in for outside code that cannot be had: the com.phaos CRL reason. It hands on to
 * BouncyCastle's CRLReason.
 */
package com.phaos.cert;

public class CRLReason {

    private final org.bouncycastle.asn1.x509.CRLReason reason;

    public CRLReason(org.bouncycastle.asn1.x509.CRLReason reason) {
        this.reason = reason;
    }

    public String toString() {
        return reason.toString();
    }
}
