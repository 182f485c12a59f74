/*
 * Stand-in for outside code that cannot be had: the com.phaos utilities. Base64 is handed on to
 * the JDK, the DER encoding of attributes to BouncyCastle.
 */
package com.phaos.utils;

import com.phaos.cert.AttributeSet;

import java.io.IOException;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1Encoding;

public class Utils {

    public static String toBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Line breaks are allowed; other characters outside Base64 give an IOException. */
    public static byte[] fromBase64(String s) throws IOException {
        try {
            return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 data: " + e.getMessage());
        }
    }

    /** The DER SET OF Attribute, as CMS signs it. */
    public static byte[] toBytes(AttributeSet attributes) throws IOException {
        return attributes.toASN1Set().getEncoded(ASN1Encoding.DER);
    }
}
