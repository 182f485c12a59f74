package oracle.security.digsig;

import java.util.Properties;

/**
 * This class represents a browser interactive sign request to get a signature
 * on some piece of data. The steps for getting a signature on some data using
 * the browser interactive mode (using the
 * <code>DigitalSignatureManager</code>) are as follows. <br>
 * <ol>
 * <li>Create a <code>BrowserSignRequest</code> object
 * </li>
 * <li>Set the text to be signed using the {@link
 * oracle.security.digsig.BrowserSignRequest#update update()} method </li>
 * <li>Finish the operation using the {@link
 * oracle.security.digsig.BrowserSignRequest#finish finish()} method </li>
 * <li>The HTML/OAF page is then sent to the browser and the user can choose the
 * signing certificate. The signature is returned. If all is OK, a SUCCESS value
 * is returned, else FAILURE or CANCEL is returned. </li>
 * </ol>
 * 
 * Instances must not be created directly. Instead one should use the
 * <code>DigitalSignatureManager.getBrowserSignRequest</code> method to create
 * an object that conforms to the desired signature format.
 */
public abstract class BrowserSignRequest {

    /**
     * Package-private, so only classes in this package can subclass; callers obtain instances
     * through DigitalSignatureManager.getBrowserSignRequest.
     */
    BrowserSignRequest() {
    }

    /**
     * Both arguments are ignored here; a subclass that needs the mapper or properties must keep
     * its own references.
     */
    BrowserSignRequest(CertificateMapper mapper, Properties props) {

    }


    /**
     * HTML user interface type
     */
    public static final int UITYPE_HTML = 1;
    
    /**
     * OAF user interface type
     */
    public static final int UITYPE_OAF = 2;
    
    /**
     * JSP user interface type
     */
    public static final int UITYPE_JSP = 3;
    
    /**
     * External user interface type
     */
    public static final int UITYPE_EXTERNAL = 4;
    
    /**
     * Result codes returned by setBrowserSignResponse: 0 means the signature was returned, and the
     * negative values mean failure or user cancel.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final int CANCEL = -2;

    /**
     * Marks the beginning of a sign request.
     * 
     * @param mecanism
     *            the algorithm used to sign
     * @param returnURL
     *            URL for the browser to send POST data of success or failure.
     * @throws DigitalSignatureException
     */
    public abstract void start(String mecanism, String returnURL)
            throws DigitalSignatureException;

    /**
     * Send some data to be signed to the browser. This method can be called
     * several times.
     * 
     * @param data
     *            the data to sign
     * @param offset
     *            offset in the data
     * @param len
     *            length to sign
     * @throws DigitalSignatureException
     */
    public abstract void update(byte[] data, int offset, int len)
            throws DigitalSignatureException;

    /**
     * Send 1 byte of data to be signed to the browser.
     * 
     * @param data
     *            the data to sign
     * @throws DigitalSignatureException
     */
    public void update(byte data) throws DigitalSignatureException {
        // Wraps the single byte in a one-element array so that all data reaches the abstract
        // three-argument update.
        byte[] buf = new byte[1];
        buf[0] = data;
        update(buf, 0, 1);
    }

    /**
     * Send some data to be signed to the browser.
     * 
     * @param data
     *            the data to sign
     * @throws DigitalSignatureException
     */
    public void update(byte[] data) throws DigitalSignatureException {
        // The whole array is passed as offset 0 and length data.length; a null array throws
        // NullPointerException here rather than a DigitalSignatureException.
        update(data, 0, data.length);
    }

    /**
     * Marks the completion of the signature
     * 
     * @throws DigitalSignatureException
     */
    public abstract void finish() throws DigitalSignatureException;

    /**
     * Marks the return of the signature This method will extract the signature
     * only if the response is SUCCESS.
     * 
     * @param postData
     *            Post data obtained from the browser.
     * @param sigInfo
     *            Signing status posted by the browser.
     * @throws DigitalSignatureException
     */
    public int setBrowserSignResponse(String postData, String sigInfo)
            throws DigitalSignatureException {
        // Delegates with null properties, so implementations of the three-argument form must
        // accept a null props argument.
        return setBrowserSignResponse(postData, sigInfo, null);
    }

    /**
     * Marks the return of the signature This method will extract the signature
     * only if the response is SUCCESS.
     * 
     * @param postData
     *            Post data obtained from the browser.
     * @param sigInfo
     *            Signing status posted by the browser.
     * @param props
     *            Properties
     * @throws DigitalSignatureException
     */
    public abstract int setBrowserSignResponse(String postData, String sigInfo,
            Properties props) throws DigitalSignatureException;

    /**
     * Checks if the <code>BrowserSignRequest</code> supports a given user interface type.
     * 
     * @param uiType
     *            the user interface type to check
     */
    public abstract boolean isSupported(int uiType);

    /**
     * Returns the HTML page to be used to sign the data
     * 
     * @param signerGUIText
     *            Texts shown on the page, or null for the defaults.
     * @param browserPostFields
     *            Optional fields posted back with the signature.
     * @param browserConfig
     *            Properties
     * @return String The HTML page.
     * @throws DigitalSignatureException
     *             DigitalSignatureException
     */
    public abstract String getBrowserSignRequestHTML(Properties signerGUIText,
            Properties browserPostFields, Properties browserConfig) throws 
            DigitalSignatureException;

    /**
     * Returns the OAFUI page to be used to sign the data.
     * 
     * @param signerGUIText
     *            Texts shown on the page, or null for the defaults.
     * @param browserPostFields
     *            Optional fields posted back with the signature.
     * @param browserConfig
     *            Properties
     * @param uiDef
     *            OAFUI page definition
     * @return Object OAF UI definition
     * @throws DigitalSignatureException
     *             DigitalSignatureException
     */
    public abstract Object getBrowserSignRequestOAF(Properties signerGUIText,
            Properties browserPostFields, Properties browserConfig, Object uiDef) throws 
            DigitalSignatureException;


    /**
     * Returns the format being used by this request.
     * 
     * @return int The format used.
     */
    public abstract int getSignatureFormat();

    /**
     * Returns the signature.
     * 
     * @return String The signature returned.
     * @throws DigitalSignatureException
     */
    public abstract String getSignature() throws DigitalSignatureException;

    /**
     * Add a recipient certificate ID.
     * 
     * @param id
     *            String The recipient certificate ID.
     * @throws DigitalSignatureException
     */
    public abstract void addRecipientID(String id)
            throws DigitalSignatureException;

    /**
     * Add an array of recipient ids.
     * 
     * @param ids
     *            String[] An array of recipients.
     * @throws DigitalSignatureException
     *             DigitalSignatureException
     */
    public void addRecipientIDs(String[] ids) throws DigitalSignatureException {
        // Ids are added in array order, one call each; if one call throws, the ids before it stay
        // added. A null array throws NullPointerException.
        for (int i = 0; i < ids.length; i++)
            addRecipientID(ids[i]);
    }
}
