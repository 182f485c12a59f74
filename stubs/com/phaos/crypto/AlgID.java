/*
 * Stand-in for outside code that cannot be had: the com.phaos table of algorithm identifiers,
 * with the object identifiers that BouncyCastle defines.
 */
package com.phaos.crypto;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class AlgID {

    public static final AlgorithmIdentifier sha_1 =
        new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
    public static final AlgorithmIdentifier sha1 = sha_1;
    /** The first SHA, withdrawn for SHA-1 (OIW 1.3.14.3.2.18). */
    public static final AlgorithmIdentifier sha =
        new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.18"));
    public static final AlgorithmIdentifier md5 =
        new AlgorithmIdentifier(PKCSObjectIdentifiers.md5);
    public static final AlgorithmIdentifier md2 =
        new AlgorithmIdentifier(PKCSObjectIdentifiers.md2);
    public static final AlgorithmIdentifier rsaEncryption =
        new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
    public static final AlgorithmIdentifier sha_1WithRSAEncryption =
        new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
    public static final AlgorithmIdentifier md5WithRSAEncryption =
        new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption);
    public static final AlgorithmIdentifier dsa =
        new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa);
    public static final AlgorithmIdentifier dsaWithSHA1 =
        new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa_with_sha1);
}
