/*
 * Stand-in for outside code that cannot be had: the com.phaos CRL entry reason code extension. It
 * reads BouncyCastle's Extension.
 */
package com.phaos.cert.extension;

import com.phaos.cert.CRLReason;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;

public class CRLReasonExtension {

    private CRLReason reason;

    public CRLReasonExtension() {
    }

    public CRLReasonExtension(Extension ext) {
        reason = new CRLReason(org.bouncycastle.asn1.x509.CRLReason.getInstance(ext.getParsedValue()));
    }

    public ASN1ObjectIdentifier getType() {
        return Extension.reasonCode;
    }

    public CRLReason getReason() {
        return reason;
    }
}
