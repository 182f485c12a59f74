/*
 * Buffers a document, turns it into a self-submitting HTML page that has the browser sign it, and
 * converts the browser's posted reply into a signature string. A caller is expected to call start
 * to set the return URL and clear the buffer, call update for the document bytes, and then call
 * getBrowserSignRequestHTML. The page posts two reserved hidden fields back to that URL. Their
 * values go to setBrowserSignResponse, after which getSignature yields either the signed data or
 * the error text the page chose.
 */
package oracle.security.digsig;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
  * This class implements the BrowserSignRequest interface for generating
  * CMS Signed Data.  It does so by using a JavaScript applet to display a 
  * prompt box to the user asking them if they'd like to sign a message.  
  *
  *<dl><dt>See Also:</dt> <dd>BrowserSignRequest</dd></dl>
  */

public class PKCS7BrowserSignRequest extends BrowserSignRequest {

  /**
   * Collects the bytes passed to update; start empties it, and getBrowserSignRequestHTML decodes
   * it with the platform default charset as the text to sign.
   */
  private ByteArrayOutputStream theData;
  private String returnURL = null;
  private String userID = null;
  /**
   * Both stay null until setBrowserSignResponse stores the posted fields, and getSignature refuses
   * to run while either is null.
   */
  private String sigData = null;
  private String sigInfo = null;
  /**
   * Only changes when browserConfig has an "attached" key, so otherwise it keeps false or the
   * value set for an earlier page.
   */
  private boolean isAttached = false;
  
  public PKCS7BrowserSignRequest(CertificateMapper theCertificateMapper, Properties cmsConfigProperties) {
    super(theCertificateMapper, cmsConfigProperties);
    theData = new ByteArrayOutputStream();
  }

  // Start the signature request
  public void start(String userID, String returnURL) throws DigitalSignatureException {
    // Checked before any assignment, so a rejected call leaves the earlier state and buffered
    // bytes untouched.
    if (returnURL == null) 
      throw new DigitalSignatureException("returnURL cannot be null");
    this.userID = userID;
    this.returnURL = returnURL;
    // Drops bytes from an earlier request so one object can be reused for a new document.
    theData.reset();
  }

  // Update the document to sign
  public void update(byte[] data, int offset, int length) 
      throws DigitalSignatureException {
    try {
      // ByteArrayOutputStream throws unchecked exceptions for a null array or a range outside it,
      // for example offset 8 and length 4 on a 10-byte array; these are wrapped so callers see
      // only DigitalSignatureException.
      theData.write(data, offset, length);
    } catch (Exception e) {
      throw new DigitalSignatureException("Update failed", e);
    }
  }

  // Finish the document and signature generation
  public void finish() throws DigitalSignatureException {}

  // Handed the data from the auto posting client side javascript once it
  // has been posted to the return URL address.
  public int setBrowserSignResponse(String sigData, 
                                         String sigInfo,
                                         Properties browserResponseProperties)
    throws DigitalSignatureException {
    // Both checks run before storing, so a null argument leaves any earlier response in place.
    if (sigData == null)
      throw new DigitalSignatureException("sigData cannot be null");
    if (sigInfo == null)
      throw new DigitalSignatureException("sigInfo cannot be null");

    this.sigData = sigData;
    this.sigInfo = sigInfo;
    // Always returns SUCCESS; any failure is reported through the exception instead.
    return SUCCESS;
  }

  // Only the HTML UI type is supported
  public boolean isSupported(int type) {
    // getBrowserSignRequestOAF always throws, so HTML is the only way to build a request.
    if (type == UITYPE_HTML)
      return true;
    return false;
  }

  // Generate an OAF request for the client signing.
  public Object getBrowserSignRequestOAF
              (Properties signerGUIText,
               Properties browserPostFields,
               Properties browserConfig,
               Object containerObject)
         throws DigitalSignatureException {
    throw new DigitalSignatureException("Unsupported UI Type");
  }

  /**
   * Builds hidden inputs from the post fields, checks the GUI text and configuration for required
   * keys, and joins everything into one page string. Values placed in HTML markup go through
   * htmlEscape, while values placed inside the script's unescape("...") literals go through
   * Utilities.StringEscape. It reads returnURL and the buffered document, so start and update must
   * come first. Setting isAttached is a side effect of this method.
   */
  public String getBrowserSignRequestHTML(Properties signerGUITextProperties,
                                          Properties browserPostFieldsProperties,
                                          Properties browserConfigProperties) 
      throws DigitalSignatureException {
    
    StringWriter hiddenFields = new StringWriter();
    Enumeration hFields;

    // Names are compared to the reserved fields ignoring case, so "Oracle_Security_DigSig_SigData"
    // is rejected: the page already has those fields for the script to fill, and a clash would
    // post two values under one name. Inputs follow the Properties enumeration order, not
    // insertion order.
    if (browserPostFieldsProperties != null) {
      hFields = browserPostFieldsProperties.propertyNames();
      while (hFields.hasMoreElements()) {
        String mName = (String)hFields.nextElement();
        if (mName.equalsIgnoreCase("oracle_security_digsig_sigdata") ||
            mName.equalsIgnoreCase("oracle_security_digsig_siginfo")) 
          throw new DigitalSignatureException
              ("Can't have hidden field '" + mName + "'");
        hiddenFields.write
          ("  <INPUT type=\"hidden\" name=\"" +
           htmlEscape(mName) + "\" value=\"" +
           htmlEscape(browserPostFieldsProperties.getProperty(mName)) + "\">\n");
      }
    }

    // A caller-supplied set is used as given, with no merging with these defaults, so it must hold
    // all six keys or the checks below throw.
    if (signerGUITextProperties == null) {
      signerGUITextProperties = new Properties();
      signerGUITextProperties.setProperty("title", "Create Digital Signature");
      signerGUITextProperties.setProperty("internalError", "Internal Error");
      signerGUITextProperties.setProperty("preamble", "You are requested to sign the following message:");
      signerGUITextProperties.setProperty("postamble", "If you agree to sign this message, click OK.  Otherwise, click cancel.");
      signerGUITextProperties.setProperty("userCancel", "User Cancelled Signing");
      signerGUITextProperties.setProperty("incompatibleBrowser", "Incompatible Browser");
    }
    // The title is the only text that lands in markup, so it is left raw here and is escaped with
    // htmlEscape at output.
    String title = signerGUITextProperties.getProperty("title");
    String internalError = 
        Utilities.StringEscape(signerGUITextProperties.getProperty("internalError"));
    String preamble = 
        Utilities.StringEscape(signerGUITextProperties.getProperty("preamble"));
    String postamble = 
        Utilities.StringEscape(signerGUITextProperties.getProperty("postamble"));
    String userCancel = 
        Utilities.StringEscape(signerGUITextProperties.getProperty("userCancel"));
    String incompatibleBrowser = 
        Utilities.StringEscape(signerGUITextProperties.getProperty("incompatibleBrowser"));
    if (title == null)
      throw new DigitalSignatureException("Missing guiText title property");
    if (internalError == null)
      throw new DigitalSignatureException("Missing guiText internalError property");
    if (preamble == null)
      throw new DigitalSignatureException("Missing guiText preamble property");
    if (postamble == null)
      throw new DigitalSignatureException("Missing guiText postamble property");
    if (userCancel == null)
      throw new DigitalSignatureException("Missing guiText userCancel property");
    if (incompatibleBrowser == null)
      throw new DigitalSignatureException("Missing guiText incompatibleBrowser property");
    
    // There is no default configuration, so browserConfig and its capicomURL key are both
    // required; capicomURL becomes the codebase of the object element.
    if (browserConfigProperties == null)
        throw new DigitalSignatureException("browserConfig must not be null!");
      String capicomURL = 
                browserConfigProperties.getProperty("capicomURL");
      String isAttachedStr = 
                browserConfigProperties.getProperty("attached");
    
      if (capicomURL == null)
        throw new DigitalSignatureException("browserConfig must specify the capicomURL property");
      // Matching ignores case, so "YES" gives an attached signature, while "true" or "no" gives a
      // detached one.
      if (isAttachedStr != null)
        isAttached = isAttachedStr.equalsIgnoreCase("yes");
    
    String theDataEscaped = 
        Utilities.StringEscape(theData.toString());
    
    // Both reserved fields start as "uninitialized", and the script submits the form without user
    // action. Browser type 2 with version 4.x signs through crypto.signText and marks siginfo
    // "error" when the result starts with "error". Type 1 with version 5 or later shows preamble,
    // document and postamble in a confirm box, then signs with the VBScript SignMessage or posts
    // userCancel. Any other browser posts incompatibleBrowser, and window.onerror posts
    // internalError. Only "goodSignature" and "error" are written to siginfo.
    return
      ("<html>\n<head>\n<title>"+htmlEscape(title)+"</title>\n"+
       "</head>\n"+
       "<body>\n\n"+
       "<object classid=\"clsid:A996E48C-D3DC-4244-89F7-AFA33EC60679\"\n"+
       " codebase=\""+htmlEscape(capicomURL)+"\">\n"+
       "</object>\n\n"+
       "<FORM action=\""+htmlEscape(returnURL)+"\" method=\"post\" name=\"submitter\">\n"+
       "  <INPUT type=\"hidden\" name=\"oracle_security_digsig_sigdata\" value=\"uninitialized\">\n"+
       "  <INPUT type=\"hidden\" name=\"oracle_security_digsig_siginfo\" value=\"uninitialized\">\n"+
        hiddenFields.toString()+
       "</FORM>\n"+
  "<script language=\"VBScript\">\n"+
  "<!--\n\n"+
  "function StringToBinary(str)\n"+
  "  Const adTypeText = 2\n"+
  "  Const adTypeBinary = 1\n"+
  "  Dim binStream\n"+
  "  Set binStream = CreateObject(\"ADODB.Stream\")\n"+
  "  binStream.Type = adTypeText\n"+
  "  binStream.Open\n"+
  "  binStream.WriteText(str)\n"+
  "  binStream.Position = 0\n"+
  "  binStream.Type = adTypeBinary\n"+
  "  binStream.Position = 0\n"+
  "  StringToBinary = binStream.Read\n"+
  "  End Function\n"+
  "function SignMessage(oString)\n"+
  "  Dim oSigner\n"+
  "  Dim oSignedData\n"+
  "  Set oSignedData = CreateObject(\"CAPICOM.SignedData\")\n"+
  "  Set oSigner = CreateObject(\"CAPICOM.Signer\")\n"+
  "  Dim oAttr\n"+
  "  Set oAttr = CreateObject(\"CAPICOM.Attribute\")\n"+
  "  oAttr.Name = 0\n"+
  "  oAttr.Value = Now\n"+
  "  oSigner.AuthenticatedAttributes.Add oAttr\n"+
  "  oSignedData.content = StringToBinary(oString)\n"+
    // The second argument of Sign is bDetached: false keeps the content in the signature.
    (isAttached ?
     "  SignMessage = oSignedData.Sign(oSigner, false, 0)\n" :
     "  SignMessage = oSignedData.Sign(oSigner, true, 0)\n")+
  "end function\n\n"+
  "// -->\n"+
  "</script>\n\n"+
  "<script language=\"JavaScript\">\n"+
  "<!--\n\n"+
  "function errorHandle() {\n"+
  "  document.submitter.oracle_security_digsig_siginfo.value = \"error\";\n"+
  "  document.submitter.oracle_security_digsig_sigdata.value = unescape(\"" + internalError + "\");\n"+
  "  document.submitter.submit();\n"+
  "  return null;\n"+
  "}\n\n"+
  "window.onerror = errorHandle;\n\n"+
  "function getBrowserType() {\n"+
  "  if(navigator.appName == \"Microsoft Internet Explorer\")\n"+
  "    return 1;\n"+
  "  else if(navigator.appName == \"Netscape\")\n"+
  "    return 2;\n"+
  "  else\n"+
  "    return 0;\n"+
  "}\n\n"+
  "function getBrowserVersion() {\n"+
  "  if(getBrowserType() == 1) {\n"+
  "    var verString = navigator.appVersion;\n"+
  "    var MSIEloc = verString.indexOf(\"MSIE \");\n"+
  "    if(MSIEloc == -1)\n"+
  "      return -1;\n"+   
  "    return parseFloat(verString.substring(MSIEloc+5));\n"+
  "  } else\n"+
  "    return parseFloat(navigator.appVersion);\n"+
  "}\n\n"+
  "var browserType = getBrowserType();\n"+
  "var browserVersion = getBrowserVersion();\n"+
  "var dataString = unescape(\""+theDataEscaped+"\");\n\n"+
  "if(browserType == 2 && (browserVersion >= 4 && browserVersion < 5)) {\n"+
  "  document.submitter.oracle_security_digsig_siginfo.value = \"goodSignature\";\n"+
  "  document.submitter.oracle_security_digsig_sigdata.value = crypto.signText(dataString, \"ask\");\n"+
  "  if(document.submitter.oracle_security_digsig_sigdata.value.indexOf(\"error\") == 0) {\n"+
  "    document.submitter.oracle_security_digsig_siginfo.value = \"error\";\n"+
  "  }\n"+
  "} else if(browserType == 1 && browserVersion >= 5) {\n"+
  "  if(confirm(unescape(\""+preamble+"\") + \"\\n\" + dataString + \"\\n\\n\" + unescape(\""+postamble+"\"))) {\n"+
  "    document.submitter.oracle_security_digsig_siginfo.value = \"goodSignature\";\n"+
  "    document.submitter.oracle_security_digsig_sigdata.value = SignMessage(dataString);\n"+
  "  } else {\n"+
  "    document.submitter.oracle_security_digsig_siginfo.value = \"error\";\n"+
  "    document.submitter.oracle_security_digsig_sigdata.value = unescape(\""+userCancel+"\");\n"+     
  "  }\n"+
  "} else {\n"+
  "  document.submitter.oracle_security_digsig_siginfo.value = \"error\";\n"+
  "  document.submitter.oracle_security_digsig_sigdata.value = unescape(\""+incompatibleBrowser+"\");\n"+  
  "}\n\n"+
  "document.submitter.submit();\n\n"+
  "// -->\n"+
  "</script>\n"+
  "</body>\n"+
  "</html>\n");
  }

  // The signature format produced by this request (PKCS #7)
  public int getSignatureFormat() {
    // This is the same format code 2 that PKCS7Signer and PKCS7Verifier assign in their
    // constructors.
    return 2;
  }

  // Get the response signature data
  public String getSignature() 
       throws DigitalSignatureException {
    // Comparison is exact and case-sensitive. "error" raises an exception whose message is the
    // posted sigData, such as the userCancel text or the crypto.signText error string.
    // "goodSignature" returns sigData exactly as posted, and a value such as "Error" gives the
    // generic exception.
    if (sigInfo == null || sigData == null)
      throw new DigitalSignatureException
              ("Need to call setBrowserSignResponse() before getSignature()");
    if (sigInfo.equals("error"))
      throw new DigitalSignatureException(sigData);
    if (sigInfo.equals("goodSignature"))
      return sigData;
    throw new DigitalSignatureException("Unidentified Problem Occurred");
  }

  // Add a recipient - not supported.
  public void addRecipientID(String id) throws DigitalSignatureException {}

  // Encode text for use in HTML element content and attribute values
  private static String htmlEscape(String s) {
    // Null passes through as null rather than becoming an empty string. Each of the five listed
    // characters becomes an entity, so a"b<c turns into a&quot;b&lt;c, and a value cannot end
    // either a double- or single-quoted attribute.
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
