package oracle.security.digsig;

import java.util.Properties;

/**
 * This class represents the Digital Signature Manager. It can be used to get
 * <code>Signer</code>, <code>Verifier</code>, <code>
 * BrowserSignRequest</code> and <code>Validator</code> objects to perform
 * the various cryptographic operations.
 */
public class DigitalSignatureManager {

    /**
     * PKCS7 format of <CODE>BrowserSignRequest </CODE> can be specified in
     * the configuration using the key
     * DigitalSignatureManager.PKCS7_BSR_PROVIDER_KEY. The value of this key is
     * a class name fully qualified.
     */
    public static final String PKCS7_BSR_PROVIDER_KEY = 
        "oracle.security.digsig.browsersignrequest.provider.PKCS7";

    /**
     * PKCS7 format of <CODE>Verifier </CODE> can be specified in the
     * configuration using the key
     * DigitalSignatureManager.PKCS7_VERIFIER_PROVIDER_KEY. The value of this
     * key is a class name fully qualified.
     */
    public static final String PKCS7_VERIFIER_PROVIDER_KEY = 
        "oracle.security.digsig.verifier.provider.PKCS7";

    /**
     * EXTERNAL format of <CODE>BrowserSignRequest </CODE> can be specified in
     * the configuration using the key
     * DigitalSignatureManager.EXTERNAL_BSR_PROVIDER_KEY. The value of this key
     * is a class name fully qualified.
     */
    public static final String EXTERNAL_BSR_PROVIDER_KEY = 
        "oracle.security.digsig.browsersignrequest.provider.EXTERNAL";

    /**
     * EXTERNAL format of <CODE>Verifier </CODE> can be specified in the
     * configuration using the key
     * DigitalSignatureManager.EXTERNAL_VERIFIER_PROVIDER_KEY. The value of
     * this key is a class name fully qualified.
     */
    public static final String EXTERNAL_VERIFIER_PROVIDER_KEY = 
        "oracle.security.digsig.verifier.provider.EXTERNAL";

    /**
     * Default validation mode can be specified in the configuration using the
     * key DigitalSignatureManager.DEFAULT_VALIDATOR_MODE_KEY. <br>
     * Supported values are 'crl' and 'external'.
     */
    public static final String DEFAULT_VALIDATOR_MODE_KEY = 
        "oracle.security.digsig.validator.mode.default";

    /**
     * crl Validator can be specified in the configuration using the key
     * DigitalSignatureManager.CRL_VALIDATOR_PROVIDER_KEY. The value of this key
     * is a class name fully qualified.
     */
    public static final String CRL_VALIDATOR_PROVIDER_KEY = 
        "oracle.security.digsig.validator.provider.CRL";

    /**
     * EXTERNAL format of <CODE>Validator </CODE> can be specified in the
     * configuration using the key
     * DigitalSignatureManager.EXTERNAL_VALIDATOR_PROVIDER_KEY. The value of
     * this key is a class name fully qualified.
     */
    public static final String EXTERNAL_VALIDATOR_PROVIDER_KEY = 
        "oracle.security.digsig.validator.provider.EXTERNAL";

    /**
     * Shared, not copied, with every Signer, Verifier, BrowserSignRequest and Validator this
     * manager creates.
     */
    private KeyStoreWrapper dsmKeyStore;

    private Properties dsmConfig;

    private CertificateMapper dsmCertificateMapper;

    /**
     * Constructor.
     * 
     * @param dsmKeyStore
     *          the keystore to be used.
     * @param dsmCertificateMapper
     *          a valid CertificateMapper to be used.
     * @param dsmConfig
     *          Properties that will govern the behavior
     * 
     * @throws DigitalSignatureException
     */
    public DigitalSignatureManager(KeyStoreWrapper dsmKeyStore,
            CertificateMapper dsmCertificateMapper, Properties dsmConfig) throws 
            DigitalSignatureException {
        this.dsmKeyStore = dsmKeyStore;
        this.dsmCertificateMapper = dsmCertificateMapper;
        this.dsmConfig = dsmConfig;
    }

    /**
     * Set the current configuration of the Digital Signature Manager
     * 
     * @param dsmConfig
     *          Properties that will govern the behavior
     * 
     */
    public void setConfiguration(Properties dsmConfig) {
        // Only objects created after this call see the new properties; existing ones keep the old
        // reference.
        this.dsmConfig = dsmConfig;
    }

    /**
     * Get the current configuration of the Digital Signature Manager
     * 
     * @return Properties that will govern the behavior
     * 
     */
    public Properties getConfiguration() {
        return dsmConfig;
    }

    /**
     * This method returns the <code>Signer</code> corresponding to a
     * particular signature format
     * 
     * @param  format 
     *         the format desired (2 for PKCS7).
     * 
     * @return  the Signer with the corresponding format.
     * @exception DigitalSignatureException
     *            if the format is not supported
     */
    public Signer getSigner(int format) throws DigitalSignatureException {

        // Currently we have only PKCS#7 signer.
        if (format != 2) {
            throw new DigitalSignatureException("Unsupported signature format");
        }
        return new PKCS7Signer(dsmKeyStore, dsmCertificateMapper, dsmConfig);
    }

    /**
     * This method returns the <code>Verifier</code> corresponding to a 
     * particular signature format
     * 
     * @param  format 
     *         the format desired (2 for PKCS7, -1 for EXTERNAL).
     *
     * @return  the Verifier requested.
     * 
     * @exception DigitalSignatureException
     *            if the format is not supported or not configured
     */
    public Verifier getVerifier(int format) throws DigitalSignatureException {

        Verifier verifier = null;

        // default the use.pkcs7 boolean to true
        boolean usePKCS7 = true;

        String spiClassName = null;

        // Check if the format is supported (2 is PKCS7, -1 is EXTERNAL)
        if (!((format == 2) || (format == -1))) {
            throw new DigitalSignatureException("Unsupported signature format");
        }

        switch (format) {
        case 2:
            // A configured SPI class name replaces the built-in PKCS7Verifier for format 2.
            if ((dsmConfig != null) &&
                    ((spiClassName = 
                        dsmConfig.getProperty(PKCS7_VERIFIER_PROVIDER_KEY))
                            != null)) {
                verifier = new SPIVerifier(dsmKeyStore, 
                                           dsmCertificateMapper, dsmConfig,
                                           spiClassName);
                usePKCS7 = false;
            }

            // If there is no SPI configured for this provider, then fall
            // back onto the default PKCS7 implementation for Verifier
            if (usePKCS7) {
                verifier = new PKCS7Verifier(dsmKeyStore, dsmCertificateMapper,
                        dsmConfig);
            }
            break;

        case -1:
            // For the EXTERNAL case, we need a provider specified.
            if ((dsmConfig != null) &&
                    ((spiClassName = 
                        dsmConfig.getProperty(EXTERNAL_VERIFIER_PROVIDER_KEY))
                            != null)) {
                verifier = new SPIVerifier(dsmKeyStore, dsmCertificateMapper,
                        dsmConfig, spiClassName);
            } else {
                throw new DigitalSignatureException(
                        "No EXTERNAL provider for verifier configured");
            }
            break;
        }

        return verifier;
    }

    /**
     * This method returns the <code>BrowserSignRequest</code> corresponding
     * to a particular signature format.
     * 
     * @param format 
     *        the format desired (2 for PKCS7, -1 for EXTERNAL).
     *
     * @return  the <code>BrowserSignRequest</code> with the corresponding
     *          format.
     * 
     * @exception DigitalSignatureException
     *            if the format is not supported or not configured
     */
    public BrowserSignRequest getBrowserSignRequest(int format) throws 
            DigitalSignatureException {

        BrowserSignRequest returnBSR = null;

        // Check if the format is supported (2 is PKCS7, -1 is EXTERNAL)
        if (!((format == 2) || (format == -1))) {
            throw new DigitalSignatureException("Unsupported signature format");
        }

        // default usePKCS7 to true
        boolean usePKCS7 = true;
        String spiClassName = null;

        switch (format) {
        case 2:

            // A configured class takes precedence; without one, the built-in PKCS7 request is
            // used.
            if ((dsmConfig != null) &&
                    ((spiClassName = 
                        dsmConfig.getProperty(PKCS7_BSR_PROVIDER_KEY))
                            != null)) {
                returnBSR = new SPIBrowserSignRequest(dsmCertificateMapper,
                        dsmConfig, spiClassName);
                usePKCS7 = false;
            }

            // If there is no SPI configured for this provider, then fall
            // back onto the default PKCS7 implementation for
            // BrowserSignRequest
            if (usePKCS7) {
                returnBSR = new PKCS7BrowserSignRequest(dsmCertificateMapper,
                        dsmConfig);
            }
            break;

        case -1:
            // for external, the provider needs to be configured
            if ((dsmConfig != null) &&
                    ((spiClassName = 
                        dsmConfig.getProperty(EXTERNAL_BSR_PROVIDER_KEY))
                            != null)) {
                returnBSR = new SPIBrowserSignRequest(dsmCertificateMapper,
                        dsmConfig, spiClassName);
            } else {
                throw new DigitalSignatureException(
                        "No EXTERNAL provider for browser sign request configured");
            }
            break;
        }
        return returnBSR;
    }

    /**
     * This method returns the <code>Validator</code> object to be used for
     * certificate validation.
     * 
     * @param  validatorStore 
     *         ValidatorStore object providing platform specific storage
     *         for validation information.
     *
     * @return the 
     *         <code>Validator</code> object
     * 
     * @exception DigitalSignatureException
     * 
     */
    public Validator getValidator(ValidatorStore validatorStore) throws 
            DigitalSignatureException {

        Validator returnValidator = null;
        int dsmMode;
        String validatorMode = null;
        String spiClassName = null;

        // default the use.crl boolean to true
        boolean useCRL = true;

        // Unlike signers and verifiers, a validator needs a configured mode; there is no default.
        if ((dsmConfig == null) ||
                ((validatorMode = 
                    dsmConfig.getProperty(DEFAULT_VALIDATOR_MODE_KEY)) == null)) {
            throw new DigitalSignatureException(
                    "Default Validation Mode not configured");
        }

        // Choose the appropriate mode: 1 is CRL, -1 is EXTERNAL
        validatorMode = validatorMode.toLowerCase();
        if (validatorMode.equals("crl")) {
            dsmMode = 1;
        } else if (validatorMode.equals("external")) {
            dsmMode = -1;
        } else {
            throw new DigitalSignatureException(
                "Unsupported Validation Mode");
        }

        switch (dsmMode) {
        case 1: {

            // check if there is an SPI for CRLs 
            if ((dsmConfig != null) &&
                        ((spiClassName = 
                            dsmConfig.getProperty(CRL_VALIDATOR_PROVIDER_KEY))
                                != null)) {
                returnValidator = new SPIValidator(dsmKeyStore,
                                                   dsmCertificateMapper,
                                                   validatorStore, 
                                                   dsmConfig, spiClassName);
                useCRL = false;
            }            

            // If there is no SPI configured for this provider, then fall
            // back onto the default CRL implementation for Validator
            if (useCRL) {
                // The CRLValidator constructor fetches and verifies the configured CRLs, so this
                // call can do network or file I/O and can throw.
                returnValidator = new CRLValidator(dsmKeyStore,
                                                   dsmCertificateMapper, 
                                                   validatorStore, dsmConfig);
            }

            break;
        }
        // The last case has no break, which is harmless because nothing follows it.
        case -1: {
            // For the EXTERNAL case, we need a provider specified.
            if ((dsmConfig != null) &&
                    ((spiClassName = 
                        dsmConfig.getProperty(EXTERNAL_VALIDATOR_PROVIDER_KEY))
                            != null)) {
                returnValidator = new SPIValidator(dsmKeyStore,
                                                   dsmCertificateMapper,
                                                   validatorStore, dsmConfig, 
                                                   spiClassName);
            } else {
                throw new DigitalSignatureException(
                        "No EXTERNAL provider for validator configured");
            }
        }
        }
        return returnValidator;
    }
}
