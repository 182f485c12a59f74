package oracle.security.digsig;

import com.phaos.cert.X509;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * The VALID constant is 0 and every other status is negative, so a caller can test status < 0 for
 * anything that is not valid.
 */
public abstract class Validator {

  public final static int VALID=0;
  public final static int REVOKED=-1;
  public final static int WAIT=-2;
  public final static int UNKNOWN=-3;

  /** configuration object **/
  protected Properties validatorConfig;
  
  /** validator keystore **/
  protected KeyStore validatorKeyStore;
  
  /** validator store **/
  protected ValidatorStore validatorStore;
  
  /** trusted signer table **/
  protected HashMap validatorTrustPoints;
  
  /** internal certificate mapper **/
  protected CertificateMapper validatorCertificateMapper;

  /**
   * Leaves every field null and reads no keystore. SPIValidator relies on this and hands the
   * keystore to its provider instead.
   */
  Validator() {}

  /**
   * Constructor for validator, called by subclass
   *
   * @param ks provide access to the keystore where the trusted certificates are read from.
   * @param mapper a CertificateMapper for issuerID certificate.
   * @param store the validatorStore.
   * @param prop a property object for the configuration (not used).
   * @exception DigitalSignatureException thrown
   */
  
  Validator(KeyStoreWrapper ks, CertificateMapper mapper, ValidatorStore store, Properties prop) throws DigitalSignatureException {
  
    if (ks==null) {
      throw new DigitalSignatureException("KeyStore parameter is mandatory");
    }
	    
    this.validatorKeyStore = ks.getKeyStore();
    this.validatorConfig = prop;
    this.validatorCertificateMapper = mapper;
    this.validatorStore = store;

    /* initialize trusted certificates */
    try {
      /* read the keystore and initialize a map
	 with all X509 trusted certificates */
      this.validatorTrustPoints = new HashMap();
      // Only certificate entries become trust points; key entries are ignored.
      for (Enumeration e = this.validatorKeyStore.aliases ();
	   e.hasMoreElements();) {
	String alias = (String) e.nextElement();
	if (this.validatorKeyStore.isCertificateEntry(alias)) {
	  X509Certificate cert =
	    (X509Certificate)this.validatorKeyStore.getCertificate(alias);
	  /* now make it a X509 certificate */
	  X509 x509cert = new X509(new ByteArrayInputStream(cert.getEncoded()));
	  // The table is keyed by subject, so two trusted certificates with the same subject keep only
	  // the one enumerated last.
	  this.validatorTrustPoints.put(x509cert.getSubject(), x509cert);
	}
      }
      // This exception is thrown inside the try and caught below, so it surfaces as "Internal
      // error - " followed by this message.
      if (this.validatorTrustPoints.size()==0) {
        throw new DigitalSignatureException("No trusted certificates in key store");
      }
    } catch (Exception e) {
      throw new DigitalSignatureException("Internal error - "+e);
    }

  }
  
  /**
   * @return the class constant VALID, UNKNOWN, WAIT, REVOKED
   *         reflecting that mode that the validator is operating.
   */
  public abstract int getValidationMode();
  
  /**
   * This function returns validator properties.
   *
   * @return validatorProperties in a ValidatorProperties object.
   * @exception DigitalSignatureException if error returning properties.
   */				    
    public abstract ValidatorProperties getValidatorProperties() throws DigitalSignatureException ;

  /**
   * This function determines if a base64 encoded is valid, unknown or
   * revoked.
   *
   * @param cert the certificate
   * @param serverTime the time fetched at server time
   * @return the revocation status values (cf above).
   * @exception DigitalSignatureException thrown if error occurs.
   *
   */
  public abstract int validateCert(String cert, Date serverTime) throws DigitalSignatureException;


}
