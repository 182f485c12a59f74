package oracle.security.digsig;

import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * A read-only view over a Hashtable keyed by the constants below. A missing key gives null and a
 * value of the wrong type throws ClassCastException.
 */
public class ValidatorProperties {

  /**
   * These key names are package-private, so code outside the package must use the string values.
   * Those differ from some constant names: TimeOfIssue is "IssueTime" and TimeOfNextUpdate is
   * "NextUpdateTime".
   */
  static final String IssuerName="IssuerName";
  static final String ValidatorRecord="ValidatorRecord";
  static final String TimeOfIssue="IssueTime";
  static final String TimeOfNextUpdate="NextUpdateTime";
  static final String ValidatorReference="ValidatorReference";
  static final String RevocationReason="RevocationReason";
  
  private Hashtable propertyMap;

  /**
   * Constructor for an empty Properties Map
   */
  public ValidatorProperties() {
    propertyMap=new Hashtable();
  }

  /**
   * Constructor for a Properties Map
   */
  public ValidatorProperties(Hashtable newPropertyMap) {
    propertyMap=newPropertyMap;
  }

  /*
   * return the keys of the properties map
   *
   * @return a Java Set object containing the keys.
   */
  public Set keySet() {
    return this.propertyMap.keySet();
  }

  /**
   * get the issuerName attribute
   *
   * @return the issuerName as string
   */
  public String getIssuerName() {
    return (String)getValidatorProperty(IssuerName);
  }

  /**
   * get the validatorRecord attribute
   *
   * @return the validatorRecord as a Base64 encoded CRL.
   */

  public String getValidatorRecord() {
    return (String)getValidatorProperty(ValidatorRecord);
  }
  
  /**
   * get the issueTime attribute when the validation record was issued.
   *
   * @return the issueTime
   */
  public Date getIssueTime() {
    return (Date)getValidatorProperty(TimeOfIssue);
  }
  
  /**
   * get the nextUpdateTime attribute
   * the time when we can expected that an update of the information
   * will become available.
   *
   * @return the nextUpdateTime
   */
  public Date getNextUpdateTime() {
    return (Date)getValidatorProperty(TimeOfNextUpdate);
  }

  /**
   * get the validatorReference attribute
   *
   * @return the validatorReference
   */
  public String getValidatorReference() {
    return (String)getValidatorProperty(ValidatorReference);
  }
  
  /**
   * get the revocationReason attribute.
   *
   * @return the revocationReason 
   */
  public String getRevocationReason() {
    return (String)getValidatorProperty(RevocationReason);
  }
  

  /**
   * Hashtable rejects null keys, so a null key throws NullPointerException.
   */
  public Object getValidatorProperty(String key) {
    return propertyMap.get(key);
  }

}
