package oracle.security.digsig;

import java.util.Date;
import java.util.Properties;

/**
 * The interface an external <code>Validator</code> provider implements. The class is named in the
 * configuration and called through <code>SPIValidator</code>.
 */
public interface ValidatorSPI {

    /**
     * Receives the whole configuration, including the validation mode key itself.
     */
    public void init(KeyStoreWrapper ks, CertificateMapper mapper,
            ValidatorStore store, Properties prop) throws DigitalSignatureException;

    public ValidatorProperties engineGetValidatorProperties()
            throws DigitalSignatureException;

    public int engineGetValidationMode();

    /**
     * The date object arrives unchanged; no copy is made.
     */
    public int engineValidateCert(String cert, Date d)
            throws DigitalSignatureException;
}
