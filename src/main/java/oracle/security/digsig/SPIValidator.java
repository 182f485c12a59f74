/*
 * Adapts a reflectively loaded ValidatorSPI provider to the Validator API, passing keystore
 * wrapper, mapper, store and properties to its init. It calls the no-argument superclass
 * constructor, so Validator's own keystore and trust-point setup is not run.
 */
package oracle.security.digsig;

import java.util.Date;
import java.util.Properties;

class SPIValidator extends Validator {

  private ValidatorSPI spiValidatorImpl;

  SPIValidator(KeyStoreWrapper ks, CertificateMapper mapper, ValidatorStore store, 
               Properties prop, String className) throws DigitalSignatureException {
    try {
      Class c = Class.forName( className );
      spiValidatorImpl = (ValidatorSPI) c.newInstance();
      spiValidatorImpl.init(ks,mapper,store,prop);
    } catch (Exception e) {
	    // Any Exception from loading, the cast or init is replaced by one naming only the class.
	    throw new DigitalSignatureException("Cannot load Validator provider class " + className);
    }
  }

  public ValidatorProperties getValidatorProperties() throws DigitalSignatureException {
    return spiValidatorImpl.engineGetValidatorProperties();
  }

  public int getValidationMode() {
    return spiValidatorImpl.engineGetValidationMode();
  }
  
  public int validateCert(String cert, Date d) throws DigitalSignatureException {
      return spiValidatorImpl.engineValidateCert(cert,d);
  }
}
