package oracle.security.digsig;

import java.util.Date;

/**
 * Platform specific storage for validation information such as CRLs. The caller implements this
 * interface and hands it to <code>DigitalSignatureManager.getValidator</code>.
 */
public interface ValidatorStore {

    /**
     * Stores a validation record.
     * 
     * @param state
     *          the state of the record
     * @param issuerName
     *          the name of the issuer of the record
     * @param issueTime
     *          the time the record was issued
     * @param nextUpdateTime
     *          the time the next record is expected
     * @param base64CRL
     *          the record, a Base64 encoded CRL
     * @return a reference to the stored record
     * @exception DigitalSignatureException
     */
    public String store(int state, String issuerName, Date issueTime,
            Date nextUpdateTime, String base64CRL)
            throws DigitalSignatureException;

    /**
     * Retrieves the validation record of an issuer that applies at a given time.
     * 
     * @param state
     *          the state of the record
     * @param issuerName
     *          the name of the issuer of the record
     * @param validationTime
     *          the time the record must apply to
     * @param base64CRL
     *          receives the record, a Base64 encoded CRL
     * @return a reference to the retrieved record
     * @exception DigitalSignatureException
     */
    public String retreive(int state, String issuerName, Date validationTime,
            StringBuffer base64CRL) throws DigitalSignatureException;
}
