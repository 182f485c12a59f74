package oracle.security.digsig;

import com.phaos.cert.CRL;
import com.phaos.cert.CRLReason;
import com.phaos.cert.X500Name;
import com.phaos.cert.X509;
import com.phaos.cert.extension.CRLReasonExtension;
import com.phaos.crypto.AuthenticationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * This is the CRL based Validator. It uses the Utilities class to fetch CRLs
 * for completing revocation checks.
 */
public class CRLValidator extends Validator {

    /**
     * Internal states produced by isCRLRecent and validateCert; they are mapped to the public
     * results 0, -1, -2 and -3 at the end of validateCert.
     */
    private static final int CRLVALIDATOR_OK = 1;
    private static final int CRLVALIDATOR_WAIT = 2;
    private static final int CRLVALIDATOR_NEXT = 3;
    private static final int CRLVALIDATOR_PREV = 4;
    private static final int CRLVALIDATOR_NOTOK = 5;

    /**
     * Prefix matched against upper-cased configuration keys, so any key that starts with this text
     * in any case, plus any suffix, names one CRL location.
     */
    public static final String CRLVALIDATOR_URL = 
        "ORACLE.SECURITY.DIGSIG.VALIDATOR.CRL.URL";

    public static final String CRLVALIDATOR_FILE_URI_SCHEME = "FILE:";
    public static final String CRLVALIDATOR_HTTP_URI_SCHEME = "HTTP:";

    /**
     * All four maps are keyed by the X500Name of the CRL issuer, which is also what a
     * certificate's getIssuer returns for the lookup.
     */
    private HashMap validatorIDs = new HashMap();
    private HashMap validatorCRLs = new HashMap();
    private HashMap validatorURLs = new HashMap();
    /**
     * Filled only by validateCert; getValidatorProperties relies on it being empty until then.
     */
    private Hashtable validatorProperties = new Hashtable();

    CRLValidator(KeyStoreWrapper keystore, CertificateMapper mapper,
            ValidatorStore validatorStore, Properties props) throws 
            DigitalSignatureException {

        // The superclass must run first, because verifyCRL reads validatorTrustPoints, which it
        // supplies.
        super(keystore, mapper, validatorStore, props);

        ArrayList crls = null;

        // If we have config information, fetch the configured CRLs and store
        // the verified ones in validatorCRLs.
        if (props != null) {
            crls = new ArrayList();
            for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                // Upper-casing the key makes the prefix match case-insensitive, for example
                // "oracle.security.digsig.validator.crl.url.1".
                if (key.toUpperCase().
                        startsWith(CRLVALIDATOR_URL)) {
                    crls.add(props.getProperty(key));
                }
            }

            if (crls.size() != 0) {
                // A CRL whose issuer has no trust point makes verifyCRL throw, which aborts the
                // whole constructor rather than skipping that CRL.
                fetchAndVerifyCRLs(crls);
            }
        }

        // We come here only if the validator store is available. We store
        // the CRLs that we are aware of (generally through configuration)
        if (validatorStore != null) {
            Set set = validatorCRLs.keySet();
            Iterator i = set.iterator();
            String id = null;

            while (i.hasNext()) {
                X500Name name = (X500Name) i.next();
                CRL crl = (CRL) validatorCRLs.get(name);

                // store the CRL and retrieve the ID.
                id = validatorStore.store(CRLVALIDATOR_OK, name.toString(), crl
                        .getDate(), crl.getNextDate(), 
                        Utilities.X509CRLtoBase64(crl));

                // if a valid ID is returned, store that with the IssuerName as
                // the key.
                if (id != null) {
                    // An issuer gets an ID only when the store returns a non-null one;
                    // validateCert then reads a null reference for that issuer.
                    validatorIDs.put(name, id);
                }
            }
        }        
    }

    /*
    * routine to fetch and verify all CRLs named in the configuration
    */
    private void fetchAndVerifyCRLs(ArrayList crls)
        throws DigitalSignatureException {
        CRL newCRL;
        for (Iterator i = crls.iterator(); i.hasNext();) {
            String crlName = (String) i.next();

            // retrieve the CRL
            newCRL = Utilities.getCRL(crlName);

            // verify the CRL. If it is verified, store it in the HashMap.
            if (verifyCRL(newCRL)) {
                // A later CRL from the same issuer replaces the earlier one, so only the last
                // configured CRL per issuer is kept.
                validatorCRLs.put(newCRL.getIssuer(), newCRL);
                validatorURLs.put(newCRL.getIssuer(), crlName);
            }
        }
    }

    private boolean verifyCRL(CRL crl) throws DigitalSignatureException {
        X509 cert = null;
        boolean validation = false;

        // get the trustpoint matching the CRL Issuer to get the public key to
        // verify the CRL. If no such trustpoint exists, then there is no way
        // to check the CRL.
        cert = (X509) validatorTrustPoints.get(crl.getIssuer());
        // Throws rather than returning false, so callers never see an unverifiable CRL as merely
        // failing verification.
        if (cert == null) {
            throw new DigitalSignatureException("CRL cannot be verified");
        }
        try {
            crl.setPublicKey(cert.getPublicKey());
            // Returns false for a bad signature; an AuthenticationException is turned into a
            // DigitalSignatureException instead.
            validation = crl.verify();
        } catch (AuthenticationException ae) {
            throw new DigitalSignatureException(
                    "CRL Verification exception" + ae);
        }
        return validation;
    }
    
    /*
    * routine to determine if a CRL is within its issue and next update date
    */
    private int isCRLRecent(CRL crl, Date vDate) {

        // An issuer with no loaded CRL needs one fetched, as an out-of-date CRL does.
        if (crl == null) {
            return CRLVALIDATOR_NEXT;
        }
        Date issueDate = crl.getDate();
        Date nextDate = crl.getNextDate();

        // case 1: vDate is greater than nextDate and nextDate is still in
        // the future: wait
        if (vDate.after(nextDate) &&
                nextDate.after(Calendar.getInstance().getTime())) {
            // vDate is past nextDate, but nextDate has not arrived yet, so no newer CRL can exist;
            // the status is reported as not yet available.
            return CRLVALIDATOR_WAIT;
        }

        // case 2: vDate is greater than nextDate and nextDate has passed:
        // a newer CRL is needed
        if (vDate.after(nextDate) &&
                nextDate.before(Calendar.getInstance().getTime())) {
            return CRLVALIDATOR_NEXT;
        }

        // case 3: vDate is less than issueDate: an older CRL is needed
        if (vDate.before(issueDate)) {
            // Checked only after the nextDate cases, so a vDate after nextDate never reaches this
            // test.
            return CRLVALIDATOR_PREV;
        }

        // case 4: vDate is between nextDate and issueDate (the ideal case)
        if (vDate.after(issueDate) && vDate.before(nextDate)) {
            // Both comparisons are strict: a vDate equal to issueDate or nextDate falls through to
            // NOTOK.
            return CRLVALIDATOR_OK;
        }

        return CRLVALIDATOR_NOTOK;
    }

    /**
     * Gets the validator specified properties, which includes the validator
     * store reference.
     */
    public ValidatorProperties getValidatorProperties() throws 
            DigitalSignatureException {

        // Sanity check
        // If validateCert() is not called, validatorProperties would be
        // empty.
        if (validatorProperties.isEmpty()) {
            // Only a validateCert call whose state is not NOTOK fills these properties, so a call
            // ending in -3 leaves this still throwing.
            throw new DigitalSignatureException(
                    "validateCert() needs to be called first - invalid state");
        }
        return new ValidatorProperties(validatorProperties);
    }

    /**
     * Get the validation mode
     */
    public int getValidationMode() {
        // Mode 1 is the value DigitalSignatureManager uses for CRL mode.
        return 1;
    }

    /**
     * This method checks the status of the cert by consulting previously
     * downloaded revocation information. If the available revocation
     * information is out of date, then it will try to fetch it.
     * <p>
     * This method returns an integer indicating the status of the cert:
     * 0 if the cert is OK, -1 if it is revoked, -2 if the status is not yet
     * available and -3 if it is unknown.
     */
    public int validateCert(String cert, Date vDate) throws 
            DigitalSignatureException {

        // Starts as UNKNOWN; it is changed only when a usable CRL state is reached.
        int returnStatus = UNKNOWN;
        int intStatus = CRLVALIDATOR_NOTOK; // Set it to a default invalid status
        X509 x509Cert = null;
        CRL crl = null;
        String crlUrl = null;
        String validatorReference = null;


        // check if parameters are valid
        if (cert == null) {
            throw new DigitalSignatureException(
                    "validateCert - Invalid parameters");
        }
        // Decoded before the date default so a malformed certificate fails first. A null vDate
        // means the current time.
        x509Cert = Utilities.Base64toX509(cert);
        if (vDate == null) {
            vDate = Calendar.getInstance().getTime();
        }

        // Get the CRL corresponding to the issuer of the cert.
        crl = (CRL) validatorCRLs.get(x509Cert.getIssuer());

        validatorReference = (String) validatorIDs.get(x509Cert.getIssuer());

        if ((intStatus = 
                isCRLRecent(crl, vDate)) != 
                CRLVALIDATOR_OK) {
            switch (intStatus) {
            case CRLVALIDATOR_NEXT: {
                    /*
                     * The current CRL that is available is beyond its next
                     * update time. Try to fetch a new CRL and use it only if
                     * it is verified.
                     */

                // get crl uri from the configuration
                crlUrl = (String) validatorURLs.get(x509Cert.getIssuer());
                // if there is no configured uri, use the CDP of the cert
                if (crlUrl == null) {
                    crlUrl = Utilities.getCRLDistributionPoints(x509Cert);
                }
                // When no URL was configured, the one returned from the certificate's distribution
                // points is used; with neither, no CRL is fetched and the status is unknown.
                crl = (crlUrl == null) ? null : Utilities.getCRL(crlUrl);

                // Verify the CRLs that have been parsed
                // Store the CRL only if they are verified
                intStatus = isCRLRecent(crl, vDate);
                switch (intStatus) {
                case CRLVALIDATOR_OK: {
                    // Only a CRL of the certificate's own issuer can tell its status.
                    if (crl.getIssuer().equals(x509Cert.getIssuer()) && verifyCRL(crl)) {
                        // add the new CRL to the validatorStore
                        if (validatorStore != null) {
                            validatorReference = validatorStore.store(
                                    CRLVALIDATOR_OK, 
                                    crl.getIssuer().toString(),
                                    crl.getDate(), crl.getNextDate(), Utilities
                                            .X509CRLtoBase64(crl));
                            // if there is something new that is placed in the
                            // store, make sure that the IDs are updated
                            validatorIDs.put(crl.getIssuer(), validatorReference);
                        }
                        // copy crl to the map in memory
                        validatorCRLs.put(crl.getIssuer(), crl);
                    } else {
                        intStatus = CRLVALIDATOR_NOTOK;
                    }
                    break;
                }

                case CRLVALIDATOR_PREV: {
                    /*
                     * A current design decision has been taken to not support
                     * this case. If the date when the document was signed was
                     * before the issue date of the CRL, we do not load in any
                     * older CRLs. This is done so that the validator knows the state
                     * of the cert at the time the signature was made.
                     */
                    throw new DigitalSignatureException(
                            "CRL Validator - Invalid State");
                }

                // A freshly fetched CRL that is still out of date yields unknown status rather
                // than another fetch.
                case CRLVALIDATOR_NEXT:
                case CRLVALIDATOR_NOTOK: {
                    intStatus = CRLVALIDATOR_NOTOK;
                    break;
                }

                }
                break;
            }

            // We need to load in the CRL from the validator store here
            // but only if there is something there to load
            case CRLVALIDATOR_PREV:
                // Defaults to unknown so that without a store, or with a CRL that fails
                // verification, the result stays -3.
                intStatus = CRLVALIDATOR_NOTOK;
                // load in the CRL from the validator store
                if (validatorStore != null) {
                    StringBuffer crlString = new StringBuffer();
                    // Fills crlString with a base64 CRL for this issuer valid at vDate; the
                    // fetched CRL is used for this call only and is not cached.
                    validatorReference = validatorStore.retreive(CRLVALIDATOR_OK, 
                            x509Cert.getIssuer().toString(), vDate, crlString);
                    crl = Utilities.Base64toX509CRL(crlString.toString());

                    // Use the CRL only if it is verified
                    if (verifyCRL(crl)) {
                        intStatus = CRLVALIDATOR_OK;
                    }
                }
                break;
            }
        }

        // The status code is determined here

        if (intStatus == CRLVALIDATOR_NOTOK) {
            returnStatus = UNKNOWN;
        } else {
            if (intStatus == CRLVALIDATOR_WAIT) {
                // WAIT still falls through to fill validatorProperties from the current CRL, even
                // though the status is WAIT.
                returnStatus = WAIT;
            } else {
                // The revocation check reads the CRL chosen above, whether cached, newly fetched
                // or loaded from the store.
                returnStatus = ((crl.isRevoked(x509Cert
                        .getSerialNo())) ? REVOKED : VALID);
            }

            // Prepare the ValidatorProperties
            validatorProperties.clear();
            validatorProperties.put("IssuerName", crl.getIssuer()
                    .toString());

            // put the entire CRL in the validatorProperties
            validatorProperties.put("ValidatorRecord",
                    Utilities.X509CRLtoBase64(crl));
            validatorProperties.put("IssueTime", crl
                    .getDate());
            validatorProperties.put("NextUpdateTime", 
                                    crl.getNextDate());
            if (validatorStore != null) {
                // Without a store, no ValidatorReference entry is added.
                validatorProperties.put("ValidatorReference", 
                                        validatorReference);

            }
            if (returnStatus == REVOKED) {
                // Get the reason extension of the revoked certificate entry
                CRLReasonExtension crlRevoked = 
                    ((CRLReasonExtension) crl
                        .getRevokedCertificate(x509Cert.getSerialNo())
                        .getExtension(
                            (new CRLReasonExtension())
                                .getType()));
                // RFC 5280 leaves the reason code out for an unspecified reason.
                if (crlRevoked != null) {
                    CRLReason crlReason = crlRevoked.getReason();
                    validatorProperties.put("RevocationReason", crlReason
                            .toString());
                }
            }

        }
        return returnStatus;
    }
}
