package oracle.security.digsig;

/**
 * Maps a certificate to the ID the caller knows it by. The caller implements this interface and
 * hands it to the <code>DigitalSignatureManager</code>.
 */
public interface CertificateMapper {

    /**
     * Returns the ID of a certificate.
     * 
     * @param certificateType
     *          the type of the certificate, for example "X.509"
     * @param base64Certificate
     *          the certificate, Base64 encoded
     * @return the ID of the certificate
     * @exception DigitalSignatureException
     */
    public String getIDByCertificate(String certificateType,
            String base64Certificate) throws DigitalSignatureException;
}
