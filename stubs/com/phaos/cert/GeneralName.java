/*
 * Stand-in for outside code that cannot be had: the com.phaos general name. It reads
 * BouncyCastle's GeneralName.
 */
package com.phaos.cert;

import com.phaos.ASN1.ASN1String;

public class GeneralName {

    /** The kinds of name, in the order of their tags in RFC 5280. */
    public enum Type {
        OTHER_NAME, RFC822_NAME, DNS_NAME, X400_ADDRESS, DIRECTORY_NAME, EDI_PARTY_NAME, URI,
        IP_ADDRESS, REGISTERED_ID
    }

    private final org.bouncycastle.asn1.x509.GeneralName name;

    public GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
        this.name = name;
    }

    public Type getType() {
        return Type.values()[name.getTagNo()];
    }

    /** A string name (URI, e-mail, DNS) comes as an ASN1String, others as BouncyCastle's value. */
    public Object getValue() {
        if (name.getName() instanceof org.bouncycastle.asn1.ASN1String)
            return new ASN1String(((org.bouncycastle.asn1.ASN1String) name.getName()).getString());
        return name.getName();
    }
}
