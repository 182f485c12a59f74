package oracle.security.digsig;

import com.phaos.cert.X509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/*

@(#)Verifier.java         - Base signature verification class

*/

/**
 *  This class comprises core signature verification capabilities.
 */

public class Verifier {

  public static final boolean SUCCESS = true;
  public static final boolean FAILURE = !SUCCESS;

  private static final int VERIFIER_STATE_START           = 1;
  private static final int VERIFIER_STATE_UPDATE_DOC      = 2;
  private static final int VERIFIER_STATE_UPDATE_SIG      = 3;
  private static final int VERIFIER_STATE_FINISH          = 4;

  private int                 verifierState;
  protected int               verifierMode;
  protected boolean           verifierStatus;

  protected X509              verifierSignerCert;
  protected X509Certificate   verifierSignerX509Cert;
  protected boolean           verifierAttached;
  protected Properties        verifierConfig;  // directs implementation
  protected KeyStore          verifierKeyStore;
  protected Vector            verifierTrustPoints; // trusted certificates from the key store
  protected int               verifierSignatureFormat;
  protected String            verifierErrorMessage;

  protected StringBuffer                 verifierSignature;
  protected ByteArrayOutputStream        verifierDocBuffer;
  protected CertificateMapper verifierCertificateMapper;

  protected VerifierSPI verifierSPIImpl;

  Verifier() {}

  /**
   * Creates a verifier using the trusted certificates of a key store.
   *
   * @param     ks  Contains certificates used to verify signatures.<p>
   *                This parameter is mandatory.
   *<p>
   * @param     cm A mapping method which associates certificate
   *                data corresponding to a signature with one
   *                or more certificates in the keystore.
   *<p>
   * @param     p a {@link java.util.Properties} object which contains
   *                configuration values.
   *
   * @exception DigitalSignatureException if the key store is missing, holds no
   *                trusted certificates or cannot be read.
   */

  Verifier (KeyStoreWrapper ks, CertificateMapper cm, Properties p)
  throws DigitalSignatureException
  {

    if (ks == null) throw new DigitalSignatureException
      ("KeyStore parameter is mandatory");

    verifierConfig = p;
    verifierKeyStore = ks.getKeyStore();
    verifierCertificateMapper = cm;
    verifierSignature = new StringBuffer();
    // 256 is only the starting capacity; the buffer grows as document bytes are added.
    verifierDocBuffer = new ByteArrayOutputStream (256);
    verifierErrorMessage = new String();

    try {


      verifierTrustPoints = new Vector();
      Enumeration e = verifierKeyStore.aliases();
      while (e.hasMoreElements()) {
        String alias = (String) e.nextElement();
        if (alias != null) {
          // Only trusted certificate entries become trust points; key entries and their chains are
          // skipped.
          if (verifierKeyStore.isCertificateEntry (alias)) {
            // assume we only have full length X.509 public key certs
            X509Certificate xc = (X509Certificate) verifierKeyStore.getCertificate (alias);
            if (xc != null) {
              // Each trusted certificate is rebuilt from its encoded bytes, so the trust points
              // hold X509 objects rather than the key store's own certificate objects.
              X509 x5 = new X509 (new ByteArrayInputStream (xc.getEncoded()));
              verifierTrustPoints.addElement (x5);
            } // end of if (xc != null)
          }  // end of if (verifierKeyStore.isCertificateEntry (alias))
        } // end of if (alias != null)
      } // end of while

      // This throw sits inside the try, so the catch below rewraps it and callers see the message
      // prefixed with "Internal error - ".
      if (verifierTrustPoints.size() == 0) {
        throw new DigitalSignatureException ("No trusted certificates in key store");
      } // end of if

    } catch (Exception e) {
        throw new DigitalSignatureException ("Internal error - "+e);
    }; // end of try

  } // end of Verifier

  /**
   * Must be called before signature verification sequence is
   * initiated
   */

  public void start() {
    // A mode of -1 means no signature mode has been determined yet.
    verifierMode = -1;
    verifierAttached = false;
    verifierSignerCert = null;
    // Resetting to an empty message makes getErrorMsg throw until a new error is recorded.
    verifierErrorMessage = new String();
    // Both buffers are cleared so data from an earlier verification is not mixed into the next
    // one.
    verifierDocBuffer.reset();
    verifierSignature.delete (0, verifierSignature.length());
    // Status starts as FAILURE and stays so unless verification sets it otherwise.
    verifierStatus = FAILURE;
    verifierState = VERIFIER_STATE_START;
  }


  /**
   * Check detached signature state
   *<p>
   * Only valid after verification; signature is
   * attached or detached with respect to relevant document.
   *<p>
   * @return  true if signature is attached to a document, false if it
   *          is detached.
   * <p>
   * @exception DigitalSignatureException if the verifier has not finished
   *<p>
   */

  public boolean isAttached() throws DigitalSignatureException {

    if (verifierState != VERIFIER_STATE_FINISH)
      throw new DigitalSignatureException ("Verifier in invalid state");

    return verifierAttached;

  } // end of isAttached


  /**
   * Support differentiation of signature flavours
   *<p>
   * @return the signature encoding scheme.
   * <p>
   * @exception DigitalSignatureException
   */
   public int getSignatureFormat()
   throws DigitalSignatureException {
     // Unlike the other getters, this one does not check that the verifier has finished.
     return (verifierSignatureFormat);
   }


  /**
   * Signature Properties
   *<P>
   * May only be called after the {@link #finish} method; currently
   * always returns null.
   *<p>
   * @return a SignatureProperties object, or null.
   *<P>
   * @exception DigitalSignatureException if the verifier has not finished
   * <p>
   */

  public SignatureProperties getSignatureProperties() throws DigitalSignatureException {

    if (verifierState != VERIFIER_STATE_FINISH)
      throw new DigitalSignatureException ("Verifier in invalid state");


    return null;
  }

  /**
   * Writes the buffered document to the given stream and clears the buffer.
   *
   * @param b the stream which receives the document content
   * @exception DigitalSignatureException if writing fails
   *<p>
   */
  public void getDocument (ByteArrayOutputStream b) throws DigitalSignatureException {
    try {
      verifierDocBuffer.writeTo (b);
      b.flush();
    } catch (IOException e) {
      throw new DigitalSignatureException ("Internal error.", e);
    } // end of try - catch
    // The buffer is drained after writing, so a second call without new updates writes nothing.
    verifierDocBuffer.reset();
  } // end of getDocument


  /**
   * Update signature text for signature verification
   *
   */

  public void updateSignature (String s) throws DigitalSignatureException {
    updateSignature (s, 0, s.length());
  }

  public void updateSignature (String s, int off, int len) throws DigitalSignatureException {
    // off and len index characters of s; a range outside s makes the append throw
    // IndexOutOfBoundsException.
    verifierSignature.append (s.toCharArray(), off, len);
  }

  /** Appends document bytes to the document buffer.
   *
   *@param     ochar     an 8-bit char
   *
   */

  public void update (byte ochar) throws DigitalSignatureException {
   byte[] b = new byte [1];
   b[0] = ochar;
   update (b, 0, 1);
 }

  public void update (byte[] b) throws DigitalSignatureException {
    update (b, 0, b.length);
  }

  public void update (byte[] b, int off, int len) throws DigitalSignatureException {
    verifierDocBuffer.write(b, off, len);
  }

  public int getSignatureMode () {
    return verifierMode;
  } // returns signature mode

  /** Get last recorded error message */
  public String getErrorMsg() throws DigitalSignatureException {

    // An empty or whitespace-only message means no error has been recorded since the last start.
    if (verifierErrorMessage.trim().length() == 0)
      throw new DigitalSignatureException("No previous error");

    return verifierErrorMessage;

  }

  public boolean finish() throws DigitalSignatureException {

    // A signature made only of whitespace counts as missing.
    if (verifierSignature.toString().trim().length() == 0)
      throw new DigitalSignatureException ("Insufficient signature data provided");

    // This is the only place the state becomes FINISH, which isAttached and getSignatureProperties
    // require. A throw above leaves the state unchanged.
    verifierState = VERIFIER_STATE_FINISH;

    return SUCCESS;

  } // end of finish

} // end of Verifier
