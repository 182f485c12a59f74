/*
 * Stand-in for outside code that cannot be had: the com.phaos ASN.1 octet string value.
 * AttributeSet writes it as a BouncyCastle DEROctetString.
 */
package com.phaos.ASN1;

public class ASN1OctetString {

    private final byte[] value;

    public ASN1OctetString(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
