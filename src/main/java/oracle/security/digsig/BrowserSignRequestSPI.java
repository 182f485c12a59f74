package oracle.security.digsig;

import java.util.Properties;

/**
 * The interface an external <code>BrowserSignRequest</code> provider implements. The class is
 * named in the configuration and called through <code>SPIBrowserSignRequest</code>.
 */
public interface BrowserSignRequestSPI {

    public void init(CertificateMapper mapper, Properties prop)
            throws DigitalSignatureException;

    public void engineStart(String p1, String p2) throws DigitalSignatureException;

    public void engineUpdate(byte[] b, int offset, int len)
            throws DigitalSignatureException;

    public void engineFinish() throws DigitalSignatureException;

    public boolean engineIsSupported(int format);

    public int engineSetBrowserSignResponse(String p1, String p2, Properties p3)
            throws DigitalSignatureException;

    public String engineGetBrowserSignRequestHTML(Properties p1, Properties p2,
            Properties p3) throws DigitalSignatureException;

    public Object engineGetBrowserSignRequestOAF(Properties p1, Properties p2,
            Properties p3, Object p4) throws DigitalSignatureException;

    public int engineGetSignatureFormat();

    public String engineGetSignature() throws DigitalSignatureException;

    public void engineAddRecipientID(String id) throws DigitalSignatureException;
}
