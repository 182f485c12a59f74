/*
 * Declares the calls a Verifier forwards to an external provider, which receives the key store,
 * mapper and configuration through init. A verification runs engineStart, then
 * engineUpdateSignature and engineUpdate with slices of signature text and content, then
 * engineFinish for the result; the getters are read after it.
 */
package oracle.security.digsig;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

/**
 * The interface an external <code>Verifier</code> provider implements. The class is named in the
 * configuration and called through <code>SPIVerifier</code>.
 */
public interface VerifierSPI {

    public void init(KeyStoreWrapper ks, CertificateMapper mapper, Properties prop)
            throws DigitalSignatureException;

    public void engineStart();

    public boolean engineIsAttached() throws DigitalSignatureException;

    public int engineGetSignatureFormat() throws DigitalSignatureException;

    public SignatureProperties engineGetSignatureProperties()
            throws DigitalSignatureException;

    public void engineGetDocument(ByteArrayOutputStream doc)
            throws DigitalSignatureException;

    public void engineUpdateSignature(String s, int offset, int length)
            throws DigitalSignatureException;

    public void engineUpdate(byte[] b, int offset, int len)
            throws DigitalSignatureException;

    public int engineGetSignatureMode();

    public String engineGetErrorMsg() throws DigitalSignatureException;

    public boolean engineFinish() throws DigitalSignatureException;
}
