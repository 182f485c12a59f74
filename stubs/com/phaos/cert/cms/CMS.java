/*
 * Stand-in for outside code that cannot be had: the com.phaos CMS object identifiers, as
 * BouncyCastle defines them.
 */
package com.phaos.cert.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class CMS {

    public static final ASN1ObjectIdentifier id_signingTime = CMSAttributes.signingTime;
    public static final ASN1ObjectIdentifier id_messageDigest = CMSAttributes.messageDigest;
    public static final ASN1ObjectIdentifier id_contentType = CMSAttributes.contentType;
    public static final ASN1ObjectIdentifier id_data = CMSObjectIdentifiers.data;
}
