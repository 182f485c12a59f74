/*
 * Stand-in for outside code that cannot be had: the com.phaos CMS data content. It holds the
 * content bytes, or none for a detached signature.
 */
package com.phaos.cert.cms;

public class CMSDataContentInfo {

    private final byte[] data;

    /** No content: the signature is detached. */
    public CMSDataContentInfo() {
        this(null);
    }

    public CMSDataContentInfo(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
