/*
 * Puts a provider class, named at construction and loaded by reflection, behind the
 * BrowserSignRequest API. The constructor creates the provider and hands it the certificate mapper
 * and properties through init. Each public method then passes its arguments unchanged to the
 * matching engine method and returns that result. No state or call order is checked here.
 */
package oracle.security.digsig;

import java.util.Properties;

class SPIBrowserSignRequest extends BrowserSignRequest {
	
  /**
   * Set only by the constructor, which throws if loading fails, so no instance with a null
   * delegate is ever returned.
   */
  private  BrowserSignRequestSPI spiBrowserSignRequestImpl = null; 

  SPIBrowserSignRequest(CertificateMapper mapper, Properties prop, String className) throws DigitalSignatureException {
    try {
      // The named class must be on the class path and have an accessible no-argument constructor;
      // a class not implementing BrowserSignRequestSPI fails at the cast below.
      Class c = Class.forName(className);
      spiBrowserSignRequestImpl = (BrowserSignRequestSPI) c.newInstance();
      spiBrowserSignRequestImpl.init(mapper,prop);
    } catch (Exception e) {
	    // Any Exception from lookup, instantiation, the cast or init ends up here, and the message
	    // names only the class; Errors such as linkage failures are not Exceptions and pass
	    // through unwrapped.
	    throw new DigitalSignatureException("Cannot load BrowserSignRequestprovider class " + className);
    }
  }

  public void start(String mecanism,String returnURL) throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineStart(mecanism,returnURL);
  }

  public void update(byte[] b, int offset, int len) throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineUpdate(b,offset,len);
  }
  
  public void finish() throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineFinish();
  }

  public boolean isSupported(int uiType) {
    return spiBrowserSignRequestImpl.engineIsSupported(uiType);
  }

  public int setBrowserSignResponse(String postData,String sigInfo,Properties props) throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineSetBrowserSignResponse(postData,sigInfo,props);
  }

  public String getBrowserSignRequestHTML(Properties signerGUIText,Properties browserPostFields,Properties browserConfig) throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineGetBrowserSignRequestHTML(signerGUIText,browserPostFields,browserConfig);
  }

  public Object getBrowserSignRequestOAF(Properties signerGUIText,Properties browserPostFields,Properties browserConfig,Object uiDef) throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineGetBrowserSignRequestOAF(signerGUIText,browserPostFields,browserConfig,uiDef);
  }

  public int getSignatureFormat() {
    return spiBrowserSignRequestImpl.engineGetSignatureFormat();
  }

  public String getSignature() throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineGetSignature();
  }

  public void addRecipientID(String id) throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineAddRecipientID(id);
  }

}
