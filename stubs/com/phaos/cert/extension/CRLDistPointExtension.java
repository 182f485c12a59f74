/*
 * Stand-in for outside code that cannot be had: the com.phaos CRL distribution points extension.
 * It reads BouncyCastle's Extension.
 */
package com.phaos.cert.extension;

import com.phaos.cert.CRLDistPoint;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;

public class CRLDistPointExtension {

    private final Vector distPoints = new Vector();

    public CRLDistPointExtension() {
    }

    public CRLDistPointExtension(Extension ext) {
        for (DistributionPoint p : org.bouncycastle.asn1.x509.CRLDistPoint
                 .getInstance(ext.getParsedValue()).getDistributionPoints())
            distPoints.add(new CRLDistPoint(p));
    }

    public ASN1ObjectIdentifier getType() {
        return Extension.cRLDistributionPoints;
    }

    /** The CRLDistPoints of the extension. */
    public Vector getCRLDistPoints() {
        return distPoints;
    }
}
