package oracle.security.digsig;

import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * A read-only view over a Hashtable keyed by the constants below. Each getter casts the stored
 * value, so a missing key gives null and a value of another type throws ClassCastException.
 */
public class SignatureProperties {
  public static final String SigningTime="SigningTime";
  public static final String SignerCertificate="SignerCertificate";
  public static final String CertificateChain="CertificateChain";
  public static final String SignerCertificateID="SignerCertificateID";
  public static final String CertificateIDChain="CertificateIDChain";
  public static final String DigestAlgorithm="DigestAlgorithm";
  public static final String SignerCertificateType="SignerCertificateType";
  public static final String DigestValue="DigestValue";
  public static final String SignatureAlgorithm="SignatureAlgorithm";
  public static final String SignatureValue="SignatureValue";
  public static final String MinimalSignature="MinimalSignature";

  private Hashtable propertyMap;

   /**
   * Constructor for an empty Properties Map
   */
  public SignatureProperties() {
    propertyMap=new Hashtable();
  }

  /**
   * Constructor for a Properties Map
   */
  public SignatureProperties(Hashtable newPropertyMap) {
    propertyMap=newPropertyMap;
  }

  /**
   * return the signing time of the signature
   *
   * @return the signing time
   */
  public Date getSigningTime() {
      return (Date)getSignatureProperty(SigningTime);
  }

  /**
   * return the signer's certificate
   *
   * @return the signer's certificate in Base64 encoded binary
   */
  public String getSignerCertificate() {
    return (String)getSignatureProperty(SignerCertificate);
  }

  /*
   * return the cert chain
   *
   * @return an array of strings Base64 encoded binary representation of each certificate in the chain.
   */
  public String[] getCertificateChain() {
    return (String[])getSignatureProperty(CertificateChain);
  }

  /**
   * return the expected type of signer certificate (e.g. X509)
   * used during signature generation (user selected type of certificate).
   *
   * @return the type in its string representation
   */
  public String getSignerCertificateType() {
    return (String)getSignatureProperty(SignerCertificateType);
  }

  /**
   * return the signer's certificate id as used by the signature generator
   * to identify the signer's certificate.
   * This is not necessarily the result of issuerID.
   *
   * @return the certificate ID
   */
  public String getSignerCertificateID() {
    return (String)getSignatureProperty(SignerCertificateID);
  }

  /**
   * return a chain of certificate id as used by the signature generator
   * these certificate ID are not necessarily the result of issuerID.
   *
   * @return an array of certificates ID
   */
  public String[] getCertificateIDChain() {
    // Same lookup as getSignatureProperty, made directly on the map.
    return (String[])propertyMap.get(CertificateIDChain);
  }

  /**
   * return the all keys (CertificateID, ...)
   *
   * @return the set of keys
   */
  public Set keySet() {
    return propertyMap.keySet();
  }

  /**
   * return the signature algorithm of the signature
   *
   * @return the signature algorithm in its string representation
   *
   */
  public String getSignatureAlgorithm() {
    return (String)propertyMap.get(SignatureAlgorithm);
  }

  /**
   * return the signature value properties
   *
   * @return the signature value of the signature
   */
  public String getSignatureValue() {
    return (String)propertyMap.get(SignatureValue);
  }

  /**
   * get the digest algorithm in its string representation
   *
   * @return the digest algorithm in its string representation
   */
  public String getDigestAlgorithm() {
    return (String)propertyMap.get(DigestAlgorithm);
  }

  /**
   * get the digest value
   *
   * @return digest bits encoded in base64
   */
  public String getDigestValue() {
    return (String)propertyMap.get(DigestValue);
  }

  /**
   * return the minimal signature stored in the properties.
   *
   * @return the signature
   */
  public String getMinimalSignature() {
    return (String)propertyMap.get(MinimalSignature);
  }

  /**
   * Hashtable rejects null keys, so a null key throws NullPointerException instead of returning
   * null.
   */
  public Object getSignatureProperty(String key) {
    return propertyMap.get(key);
  }
}
