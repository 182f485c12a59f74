/*
 * Stand-in for outside code that cannot be had: the com.phaos ASN.1 time value. AttributeSet
 * writes it as a CMS Time through BouncyCastle.
 */
package com.phaos.ASN1;

import java.util.Date;

public class ASN1Date {

    private final Date value;

    public ASN1Date(Date value) {
        this.value = value;
    }

    public Date getValue() {
        return value;
    }
}
