/*
 * Declares the calls a BrowserSignRequest forwards to an external provider. init receives the
 * certificate mapper and the manager's configuration. engineStart, engineUpdate and engineFinish
 * then pass the mechanism, return URL and document. The remaining methods build the page, take the
 * posted response and return the signature.
 */
package oracle.security.digsig;

import java.util.Properties;

/**
 * The interface an external <code>BrowserSignRequest</code> provider implements. The class is
 * named in the configuration and called through <code>SPIBrowserSignRequest</code>.
 */
public interface BrowserSignRequestSPI {

    public void init(CertificateMapper mapper, Properties prop)
            throws DigitalSignatureException;

    public void engineStart(String mecanism, String returnURL) throws DigitalSignatureException;

    public void engineUpdate(byte[] b, int offset, int len)
            throws DigitalSignatureException;

    public void engineFinish() throws DigitalSignatureException;

    public boolean engineIsSupported(int uiType);

    /**
     * The int is handed back unchanged by setBrowserSignResponse, whose two-argument form passes
     * null props.
     */
    public int engineSetBrowserSignResponse(String postData, String sigInfo, Properties props)
            throws DigitalSignatureException;

    public String engineGetBrowserSignRequestHTML(Properties signerGUIText,
            Properties browserPostFields, Properties browserConfig)
            throws DigitalSignatureException;

    public Object engineGetBrowserSignRequestOAF(Properties signerGUIText,
            Properties browserPostFields, Properties browserConfig, Object uiDef)
            throws DigitalSignatureException;

    public int engineGetSignatureFormat();

    public String engineGetSignature() throws DigitalSignatureException;

    public void engineAddRecipientID(String id) throws DigitalSignatureException;
}
