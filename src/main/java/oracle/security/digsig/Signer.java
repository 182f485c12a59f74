package oracle.security.digsig;

import com.phaos.crypto.AlgID;
import com.phaos.crypto.AlgorithmIdentifier;
import com.phaos.crypto.AlgorithmIdentifierException;
import com.phaos.crypto.MessageDigest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class implements signature generation.
 */


public class Signer {
  public static final String SHA1_WITH_DSA="sha1withdsa";
  public static final String MD5_WITH_RSA="md5withrsa";
  public static final String SHA1_WITH_RSA="sha1withrsa";

  /** signer mode is set to mode of operation to be used for generating the signature **/
  protected int signerMode;

  /** signer format of the generated signature **/
  protected int signerFormat;

  /** signature is attached (true if yes) **/
  protected boolean isAttached;

  /** key to be used for signing **/
  protected String signerAlias;

  /** configuration object **/
  protected Properties signerConfig;

  /** signer private key **/
  protected PrivateKey signerPrivateKey;

  /** signer keystore **/
  protected KeyStore signerKeyStore;

  /** digest **/
  protected byte[] signerDigestBits;

  /** signer certificate **/
  protected X509Certificate signerCertificate;

  /** message digest algorithm **/
  protected MessageDigest signerMessageDigest;

  /** signature buffer -- used when signature is generated in parts **/
  protected StringBuffer signerSignature;

  /** signature algorithm identifier **/
  protected AlgorithmIdentifier signerAlgorithm;

  /** the content digest algorithm **/
  protected AlgorithmIdentifier signerDigestAlgorithm;

  /** the signer's public key algorithm **/
  protected AlgorithmIdentifier signerPKIAlgorithm;

  /** internal buffer to hold content **/
  protected ByteArrayOutputStream signerDocument;

  /** internal certificate mapper **/
  protected CertificateMapper signerCertificateMapper;
  

  /**
   * Constructor for Signer
   *
   * @param ks KeyStoreWrapper object
   * @param mapper a CertificateMapper for issuerID certificate
   * @param prop a property object for configuring the signature properties.
   *
   */
  Signer(KeyStoreWrapper ks, CertificateMapper mapper, Properties prop) throws DigitalSignatureException {
      
      if (ks==null) {
          throw new DigitalSignatureException("KeyStore parameter is mandatory");
      }

    this.isAttached=false;
    this.signerMode=1;

    this.signerKeyStore = ks.getKeyStore();
    this.signerConfig=prop;
    this.signerCertificateMapper=mapper;

    /* default signature algorithm: SHA-1 with RSA */
    this.signerAlgorithm=AlgID.sha_1WithRSAEncryption;
    this.signerDigestAlgorithm=AlgID.sha_1;
    this.signerPKIAlgorithm=AlgID.rsaEncryption;

    /* pick the first key entry of the keystore */
    try {
      // The alias enumeration order decides which key is picked when the keystore holds several.
      // Call setSignerAlias to choose one explicitly.
      for (Enumeration e = signerKeyStore.aliases (); e.hasMoreElements ();) {
	String alias = (String) e.nextElement();
	if (signerKeyStore.isKeyEntry(alias)) {
	  this.signerAlias = alias;
	  break;
	}
      }
      if (this.signerAlias != null) {
	this.signerPrivateKey = (PrivateKey) this.signerKeyStore.getKey(this.signerAlias, null);
	this.signerCertificate = (X509Certificate)this.signerKeyStore.getCertificate(this.signerAlias);
      }
    }
    catch (Exception e) {
      this.signerPrivateKey=null;
      this.signerCertificate=null;
      this.signerAlias = null;
    }
    if (this.signerAlias == null) {
	    throw new  DigitalSignatureException("No signing keys in the keystore");
    }
  }
  
  public void addRecipientCertificate(X509Certificate cert) throws DigitalSignatureException {
  }
  
  public void addRecipientCertificates(X509Certificate[] certs) throws DigitalSignatureException {
  }
  
  public void addRecipientID(String id) throws DigitalSignatureException {
  }
  
  public void addRecipientIDs(String[] ids) throws DigitalSignatureException {
  }
  
  /**
   * A null alias leaves the current key, certificate and alias unchanged. On failure all three are
   * cleared before throwing, and pwd must not be null when newAlias is given.
   */
  public void setSignerAlias(String newAlias,String pwd) throws DigitalSignatureException {
    if (newAlias != null) {
      try {
        this.signerPrivateKey = (PrivateKey)
          this.signerKeyStore.getKey(newAlias, pwd.toCharArray());
        this.signerCertificate = (X509Certificate)
          this.signerKeyStore.getCertificate(newAlias);
        this.signerAlias=newAlias;
      }
      catch (Exception e) {
        this.signerPrivateKey=null;
        this.signerCertificate=null;
        this.signerAlias=null;
        throw new DigitalSignatureException("KeyStore getKey() failed");
      }
    }
  }

  public String getSignerAlias() {
    return this.signerAlias;
  }

  /**
   * Set the mode of operation of the Signer.
   * This function has to be called before start().
   * Only mode 1 is supported.
   *
   * @param signermode the mode  
   * @exception DigitalSignatureException if the mode is not supported
   */
  public void setSignerMode(int signermode) throws DigitalSignatureException {
    if (signermode != 1) {
          throw new DigitalSignatureException("Unsupported Signer Mode");
        }

    this.signerMode = signermode;
  }

  public int getSignerMode() {
    return this.signerMode;
  }

  /**
   * Matching ignores case. Each choice sets the signature, digest and public key algorithms
   * together, so they always agree. Call it before start(), which creates the digest from
   * signerDigestAlgorithm.
   */
  public void setSignatureAlgorithm(String signatureAlgorithm) throws DigitalSignatureException {
    if (signatureAlgorithm.compareToIgnoreCase(SHA1_WITH_DSA)==0) {
      this.signerAlgorithm=AlgID.dsaWithSHA1;
      this.signerDigestAlgorithm = AlgID.sha_1;
      this.signerPKIAlgorithm=AlgID.dsa;
    } else if (signatureAlgorithm.compareToIgnoreCase(MD5_WITH_RSA)==0) {
      this.signerAlgorithm=AlgID.md5WithRSAEncryption;
      this.signerDigestAlgorithm = AlgID.md5;
      this.signerPKIAlgorithm=AlgID.rsaEncryption;
    } else if (signatureAlgorithm.compareToIgnoreCase(SHA1_WITH_RSA)==0) {
      this.signerAlgorithm=AlgID.sha_1WithRSAEncryption;
      this.signerDigestAlgorithm = AlgID.sha_1;
      this.signerPKIAlgorithm=AlgID.rsaEncryption;
    } else {
      throw new DigitalSignatureException("Unsupported signature algorithm");
    }
  }  
  
  public String getSignatureAlgorithm() {
    return this.signerAlgorithm.toString();
  }

  public void setEncryptionAlgorithm(String encryptionalgorithm) throws DigitalSignatureException {

  }
  
  public String getEncryptionAlgorithm() {
    return null;
  }

  /**
   * This tells the Signer generator to include the content in the signature.
   * Default is to exclude
   */
  public void setAttached() {
    this.isAttached=true;
  }
  
  /**
   * answers if the signature already generated includes the content
   *
   * @return true if yes otherwise false
   */
  public boolean isAttached() {
    return this.isAttached;
  }
  
  /**
   * This function returns the document to which the signature applies.
   * This function is valid only if setAttached() was called.
   * The argument must be a valid ByteArrayOutputStream object, the document is written on to it
   * You should call this function after finish().
   * <br>
   *					
   * @param doc the buffer the document is written on to.
   * @exception DigitalSignatureException if the document is not available
   */

  public void getDocument(ByteArrayOutputStream doc) throws DigitalSignatureException {
    // The buffer is reset after it is copied out, so a second call writes nothing.
    if (this.signerDocument == null)
      throw new DigitalSignatureException("Document not available");
    try {
      this.signerDocument.writeTo(doc);
      this.signerDocument.reset();
    } catch (IOException e) {
      throw new DigitalSignatureException("Internal Error");
    }
  }
				    
  /**
   * This function is to be used if the signature is generated incrementaly
   * the StringBuffer object has to be valid and empty.
   * The function writes out the signature.
   *
   * @param signature the buffer the signature is written on to.
   *
   */
				    
  public void getSignature(StringBuffer signature) {
    // Draining the buffer means each part of the signature is handed out only once.
    signature.append(this.signerSignature.toString());
    this.signerSignature.delete(0,this.signerSignature.length());
  }

  /**
   * This function starts a signing process.
   * This function must be called before update can be called.
   *
   * @exception DigitalSignatureException if errors encountered
   */
				    
  public void start() throws DigitalSignatureException {
    
    // Reusing the buffers lets one Signer run several signing passes, and each start() discards
    // content left from the previous pass.
    if (this.isAttached == true) {
      if (this.signerDocument==null)
	this.signerDocument = new ByteArrayOutputStream();
      else 
	this.signerDocument.reset();
    }
    
    switch (this.signerMode) {
    case 1:

      /* allocate the output buffer */
      if (this.signerSignature==null)
	this.signerSignature= new StringBuffer();
      else
	this.signerSignature.delete(0,this.signerSignature.length());
      
      try {
	this.signerMessageDigest = MessageDigest.getInstance(this.signerDigestAlgorithm);
      } catch (AlgorithmIdentifierException e) {
	throw new DigitalSignatureException("Invalid Signature Algorithm");
      }

      break;
      
    // setSignerMode accepts only 1, so this branch is reached only when a subclass sets signerMode
    // directly. In that case no digest is created.
    default:
      break;
    }

  }

  /**
   * Update the content
   * @param oneb the byte added to the signature.
   * @exception DigitalSignatureException if not initialized properly
   */
  public void update(byte oneb) throws DigitalSignatureException {
    
    // When attached, the content is buffered as well as digested, so getDocument can return it
    // after finish().
    if (this.isAttached == true) {
      this.signerDocument.write(oneb);
    }
    
    if (this.signerMessageDigest != null) {
      this.signerMessageDigest.update(oneb);
    } else {
      throw new DigitalSignatureException("Uninitialized Message Digest");
    }

  }

  /**
   * Update the content
   * @param updatearray the array of bytes added to the signature.
   * @exception DigitalSignatureException if not initialized properly
   */
  public void update(byte[] updatearray) throws DigitalSignatureException {
        
    if (this.isAttached == true) {
      try {
	this.signerDocument.write(updatearray);
      } catch (IOException e) {
	throw new DigitalSignatureException("Document update error");
      }
    }
    
    if(this.signerMessageDigest != null) {
      this.signerMessageDigest.update(updatearray);
    } else {
      throw new DigitalSignatureException("Uninitialized Message Digest");
    }

  }

  /**
   * Update the content
   * @param updatearray the array of bytes added to the signature.
   * @param offset the offset in the array of bytes
   * @param len number of byte to include
   * @exception DigitalSignatureException if not initialized properly
   */
  public void update(byte[] updatearray, int offset, int len) throws DigitalSignatureException {
        
    if (this.isAttached == true) {
      this.signerDocument.write(updatearray,offset,len);
    }
    
    if(this.signerMessageDigest != null) {
      this.signerMessageDigest.update(updatearray, offset, len);
    } else {
      throw new DigitalSignatureException("Uninitialized Message Digest");
    }

  }

  /**
   * let the generator finish off the signature.
   *
   * @exception DigitalSignatureException if some setup missing upon return from this method the signature attribute must be readily available.
   */
  public void finish() throws DigitalSignatureException {
    
    if (this.isAttached == true) {
      try {
	this.signerDocument.flush();
      } catch (IOException e) {
	throw new DigitalSignatureException("Document update error");
      }
    }

  if (this.signerMessageDigest == null)
    throw new DigitalSignatureException("Uninitialized message digest");
  
  // digestBits is read before init(), so the result survives the reset. The digest can then be
  // updated again without calling start().
  this.signerMessageDigest.computeCurrent();
  this.signerDigestBits = this.signerMessageDigest.digestBits;
  this.signerMessageDigest.init();
  
  }


}
