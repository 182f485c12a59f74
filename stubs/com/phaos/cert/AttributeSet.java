/*
 * Stand-in for outside code that cannot be had: the com.phaos set of CMS attributes. It holds
 * BouncyCastle Attributes and gives their values back as com.phaos ASN.1 values.
 */
package com.phaos.cert;

import com.phaos.ASN1.ASN1Date;
import com.phaos.ASN1.ASN1OctetString;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.Time;

public class AttributeSet {

    private final ASN1EncodableVector attributes = new ASN1EncodableVector();

    public AttributeSet() {
    }

    public AttributeSet(ASN1Set set) {
        for (ASN1Encodable a : set)
            attributes.add(Attribute.getInstance(a));
    }

    /** The value is an ASN1Date, an ASN1OctetString or a BouncyCastle ASN.1 object. */
    public void addAttribute(ASN1ObjectIdentifier type, Object value) {
        ASN1Encodable v;
        if (value instanceof ASN1Date)
            v = new Time(((ASN1Date) value).getValue());
        else if (value instanceof ASN1OctetString)
            v = new DEROctetString(((ASN1OctetString) value).getValue());
        else
            v = (ASN1Encodable) value;
        attributes.add(new Attribute(type, new DERSet(v)));
    }

    /** The values of the first attribute of the given type, or null if there is none. */
    public Vector getAttributeValues(ASN1ObjectIdentifier type) {
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = (Attribute) attributes.get(i);
            if (!a.getAttrType().equals(type))
                continue;
            Vector values = new Vector();
            for (ASN1Encodable v : a.getAttrValues()) {
                if (v instanceof ASN1UTCTime || v instanceof ASN1GeneralizedTime)
                    values.add(new ASN1Date(Time.getInstance(v).getDate()));
                else if (v instanceof org.bouncycastle.asn1.ASN1OctetString)
                    values.add(new ASN1OctetString(
                        ((org.bouncycastle.asn1.ASN1OctetString) v).getOctets()));
                else
                    values.add(v);
            }
            return values;
        }
        return null;
    }

    public ASN1Set toASN1Set() {
        return new DERSet(attributes);
    }
}
