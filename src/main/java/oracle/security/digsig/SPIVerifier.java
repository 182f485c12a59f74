/*
 * Hands verification to a VerifierSPI provider loaded by class name: the constructor creates it
 * and passes the keystore wrapper, mapper and properties to init, and each public method forwards
 * to the matching engine method. The update and updateSignature overloads turn their arguments
 * into offset and length form, so the provider needs one byte entry point and one string entry
 * point.
 */
package oracle.security.digsig;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

class SPIVerifier extends Verifier {

  private VerifierSPI spiVerifierImpl;
  
  SPIVerifier(KeyStoreWrapper ks, CertificateMapper mapper, Properties prop,
		  String className) throws DigitalSignatureException {
	    try {
	      Class c = Class.forName( className );
	      spiVerifierImpl = (VerifierSPI) c.newInstance();
	      spiVerifierImpl.init(ks,mapper,prop);
	    } catch (Exception e) {
		    // Unlike the other provider loaders, the message adds the caught exception's text,
		    // such as a ClassNotFoundException or ClassCastException.
		    throw new DigitalSignatureException("Cannot load Verifier provider class " + className + " " + e);
	    }
  }
  	  
		  
  /**
   * Declares no exception, so a provider failure here can surface only as an unchecked exception.
   */
  public void start() {
    spiVerifierImpl.engineStart();
  }

  public boolean isAttached() throws DigitalSignatureException {
    return spiVerifierImpl.engineIsAttached();
  }

  public int getSignatureFormat() throws DigitalSignatureException {
    return spiVerifierImpl.engineGetSignatureFormat();
  }
  
  public SignatureProperties getSignatureProperties() throws DigitalSignatureException {
    return spiVerifierImpl.engineGetSignatureProperties();
  }
  
  public void getDocument(ByteArrayOutputStream doc) throws DigitalSignatureException {
    spiVerifierImpl.engineGetDocument(doc);
  }

  public void updateSignature(String str) throws DigitalSignatureException {
    // The whole string goes through as offset 0 and length str.length(), so "abc" is passed as
    // (str, 0, 3); a null string throws NullPointerException before the provider is reached.
    spiVerifierImpl.engineUpdateSignature(str,0,str.length() );
  }

  public void updateSignature(String s, int offset, int length) throws DigitalSignatureException {
    spiVerifierImpl.engineUpdateSignature(s,offset,length);
  }

  public void update(byte b) throws DigitalSignatureException {
    // A single byte is wrapped in a new one-element array and sent as offset 0, length 1, so each
    // call allocates an array.
    byte[] arr = new byte[1];
    arr[0] = b;
    spiVerifierImpl.engineUpdate(arr,0,1);
  }

  public void update(byte[] b) throws DigitalSignatureException {
    spiVerifierImpl.engineUpdate(b,0,b.length);
  }
  
  public void update(byte[] b, int offset, int len) throws DigitalSignatureException {
    spiVerifierImpl.engineUpdate(b,offset,len);
  }

  public int getSignatureMode() {
    return spiVerifierImpl.engineGetSignatureMode();
  }

  public String getErrorMsg() throws DigitalSignatureException {
    return spiVerifierImpl.engineGetErrorMsg();
  }

  public boolean finish() throws DigitalSignatureException {
    return spiVerifierImpl.engineFinish();
  }

}
