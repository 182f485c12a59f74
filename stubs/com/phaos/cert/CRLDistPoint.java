/*
 * Stand-in for outside code that cannot be had: the com.phaos CRL distribution point. It reads
 * BouncyCastle's DistributionPoint.
 */
package com.phaos.cert;

import java.util.Vector;

import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class CRLDistPoint {

    private final DistPointName distPointName;

    public CRLDistPoint(DistributionPoint point) {
        distPointName = new DistPointName(point.getDistributionPoint());
    }

    public DistPointName getDistPointName() {
        return distPointName;
    }

    /** The name of a distribution point. */
    public static class DistPointName {

        private final Vector fullName = new Vector();

        DistPointName(DistributionPointName name) {
            if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
                for (org.bouncycastle.asn1.x509.GeneralName n :
                         GeneralNames.getInstance(name.getName()).getNames())
                    fullName.add(new GeneralName(n));
            }
        }

        /** The GeneralNames of the full name; empty for a name relative to the CRL issuer. */
        public Vector getFullName() {
            return fullName;
        }
    }
}
