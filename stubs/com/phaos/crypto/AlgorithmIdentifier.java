/*
 * Stand-in for outside code that cannot be had: the com.phaos algorithm identifier. It keeps the
 * object identifier; names come from BouncyCastle's DefaultAlgorithmNameFinder.
 */
package com.phaos.crypto;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmIdentifier {

    private final ASN1ObjectIdentifier oid;

    public AlgorithmIdentifier(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    /** The ASN.1 form; rsaEncryption carries NULL parameters (RFC 3370), the others none. */
    public org.bouncycastle.asn1.x509.AlgorithmIdentifier toASN1() {
        if (oid.equals(PKCSObjectIdentifiers.rsaEncryption))
            return new org.bouncycastle.asn1.x509.AlgorithmIdentifier(oid, DERNull.INSTANCE);
        return new org.bouncycastle.asn1.x509.AlgorithmIdentifier(oid);
    }

    public boolean equals(Object o) {
        return (o instanceof AlgorithmIdentifier) && oid.equals(((AlgorithmIdentifier) o).oid);
    }

    public int hashCode() {
        return oid.hashCode();
    }

    /** The algorithm name, as the JDK's MessageDigest and Signature know it. */
    public String toString() {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(oid);
    }
}
