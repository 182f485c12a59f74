/*
 * Stand-in for outside code that cannot be had: the com.phaos ASN.1 string value, read from
 * BouncyCastle's ASN.1 strings.
 */
package com.phaos.ASN1;

public class ASN1String {

    private final String value;

    public ASN1String(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
