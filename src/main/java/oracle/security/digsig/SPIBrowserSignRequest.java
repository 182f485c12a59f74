package oracle.security.digsig;

import java.util.Properties;

class SPIBrowserSignRequest extends BrowserSignRequest {
	
  private  BrowserSignRequestSPI spiBrowserSignRequestImpl = null; 

  SPIBrowserSignRequest(CertificateMapper mapper, Properties prop, String className) throws DigitalSignatureException {
    try {
      Class c = Class.forName(className);
      spiBrowserSignRequestImpl = (BrowserSignRequestSPI) c.newInstance();
      spiBrowserSignRequestImpl.init(mapper,prop);
    } catch (Exception e) {
	    throw new DigitalSignatureException("Cannot load BrowserSignRequestprovider class " + className);
    }
  }

  public void start(String p1,String p2) throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineStart(p1,p2);
  }

  public void update(byte[] b, int offset, int len) throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineUpdate(b,offset,len);
  }
  
  public void finish() throws DigitalSignatureException {
    spiBrowserSignRequestImpl.engineFinish();
  }

  public boolean isSupported(int format) {
    return spiBrowserSignRequestImpl.engineIsSupported(format);
  }

  public int setBrowserSignResponse(String p1,String p2,Properties p3) throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineSetBrowserSignResponse(p1,p2,p3);
  }

  public String getBrowserSignRequestHTML(Properties p1,Properties p2,Properties p3) throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineGetBrowserSignRequestHTML(p1,p2,p3);
  }

  public Object getBrowserSignRequestOAF(Properties p1,Properties p2,Properties p3,Object p4) throws DigitalSignatureException {
    return spiBrowserSignRequestImpl.engineGetBrowserSignRequestOAF(p1,p2,p3,p4);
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
