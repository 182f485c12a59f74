/*
 * Stand-in for outside code that cannot be had: the com.phaos X.500 name. It is BouncyCastle's
 * X500Name, which gives equals, hashCode and toString by the name's value.
 */
package com.phaos.cert;

public class X500Name extends org.bouncycastle.asn1.x500.X500Name {

    public X500Name(org.bouncycastle.asn1.x500.X500Name name) {
        super(name.getRDNs());
    }
}
