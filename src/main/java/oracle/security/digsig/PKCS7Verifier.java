/*
 * Verifies a base64 PKCS #7 SignedData against trusted CA points and then reports what it
 * contains. finish decodes verifierSignature, takes the first signer info, and finds the signer
 * certificate among the embedded ones by issuer and serial number. It then verifies either the
 * enclosed content or the document buffered in verifierDocBuffer. The parsed signature and signer
 * info are kept so that getSignatureProperties, called after a successful finish, can build a
 * table of algorithms, attribute values, certificates and mapper IDs.
 */
package oracle.security.digsig;

import com.phaos.ASN1.ASN1Date;
import com.phaos.ASN1.ASN1OctetString;
import com.phaos.cert.AttributeSet;
import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X500Name;
import com.phaos.cert.X509;
import com.phaos.cert.cms.CMS;
import com.phaos.cert.cms.CMSDataContentInfo;
import com.phaos.cert.cms.CMSSignedDataContentInfo;
import com.phaos.cert.cms.CMSSignerInfo;
import com.phaos.crypto.AlgID;
import com.phaos.crypto.AlgorithmIdentifier;
import com.phaos.crypto.AuthenticationException;
import com.phaos.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

/**
  * This class implements the Verifier class for verifying 
  * PKCS #7 signed data.
  *
  * <dl><dt>See Also:</dt> <dd>PKCS7Signer</dd></dl>
  */

public class PKCS7Verifier extends Verifier {

  /**
   * Both stay null until finish parses a signature, and getSignatureProperties reads them.
   */
  private CMSSignedDataContentInfo p7Signature;
  private CMSSignerInfo signerInfo;

  // Package-private constructor
  PKCS7Verifier
                 (KeyStoreWrapper theWrappedKS, 
                  CertificateMapper theCertificateMapper,
                  Properties cmsConfigProperties)  
             throws DigitalSignatureException {
    super(theWrappedKS, theCertificateMapper, cmsConfigProperties);
    verifierSignatureFormat = 2;
  }

  public SignatureProperties getSignatureProperties() 
         throws DigitalSignatureException {
      
    ArrayList certChain = new ArrayList();
    Hashtable table = new Hashtable();

    super.getSignatureProperties();

    // Guards against use before finish or after a failed verification.
    if (!verifierStatus || signerInfo == null)
      throw new DigitalSignatureException("Signature verification failed");

    table.put("SignerCertificateType", "X.509");

    // Determine digest algorithm used in signature
    String digest = null;
    // Both SHA-1 identifiers map to the same name; an identifier outside these four adds no
    // DigestAlgorithm entry.
    AlgorithmIdentifier digestAlgID = signerInfo.getDigestAlgID();
    if (digestAlgID.equals(AlgID.sha1) || digestAlgID.equals(AlgID.sha_1)) {
      digest = "sha_1";
      table.put("DigestAlgorithm", "SHA1");
    } else if (digestAlgID.equals(AlgID.sha)) {
        digest = "sha";
        table.put("DigestAlgorithm", "SHA");
      } else if (digestAlgID.equals(AlgID.md5)) {
          digest = "md5";
          table.put("DigestAlgorithm", "MD5");
      } else if (digestAlgID.equals(AlgID.md2)) {
          digest = "md2";
          table.put("DigestAlgorithm", "MD2");
        }

    // The short digest name is prefixed to the key algorithm, so md5 with rsaEncryption gives
    // "md5WithRSAEncryption"; a key algorithm other than RSA or DSA adds no SignatureAlgorithm
    // entry.
    AlgorithmIdentifier digestEncryptionAlgID = signerInfo.getDigestEncryptionAlgID();
    if (digestEncryptionAlgID.equals(AlgID.rsaEncryption))
      table.put("SignatureAlgorithm", digest + "WithRSAEncryption");
    else if (digestEncryptionAlgID.equals(AlgID.dsa))
      table.put("SignatureAlgorithm", digest + "WithDSA");

    // Make signature base64 encoded and place into signer properties
    table.put("SignatureValue", Utils.toBase64(signerInfo.getEncryptedDigest()));
    
    // Authenticated attributes may be absent. When present, only the first value of the
    // signing-time and message-digest attributes is reported, with the digest as base64.
    AttributeSet authAttributes = signerInfo.getAuthenticatedAttributes();
    Vector vec = null;
    if(authAttributes!=null)
    {    
        vec = authAttributes.getAttributeValues(CMS.id_signingTime);
        if (vec != null)
          table.put("SigningTime", (((ASN1Date)(vec.elementAt(0))).getValue()));
    }
 
     if(authAttributes !=null)
     {
         vec = authAttributes.getAttributeValues(CMS.id_messageDigest);
         if (vec != null)
           table.put("DigestValue", Utils.toBase64(((ASN1OctetString)(vec.elementAt(0))).getValue()));
     }
     
     if (verifierSignerCert != null)
       table.put("SignerCertificate", 
                 Utilities.X509toBase64(verifierSignerCert));
   
   if (verifierCertificateMapper != null) {
       String base64Cert = Utilities.X509toBase64(verifierSignerCert);
       String certID = 
         verifierCertificateMapper.getIDByCertificate("X.509", base64Cert);
       table.put("SignerCertificateID", certID);
     }
   
   // Certificate Chain information
   if (verifierSignerCert != null) {
       // Every embedded certificate is listed in the order stored in the signature, which need not
       // start with the signer.
       Vector certs = p7Signature.getCertificates();
       String[] base64Certs = new String[certs.size()];
       Enumeration elements = certs.elements();
       int i = 0;
   
       while (elements.hasMoreElements()) {
         X509 nextCert = (X509)elements.nextElement();
         String base64Cert = Utilities.X509toBase64(nextCert); 
         base64Certs[i] = base64Cert;
         i++;
       } //end while
       table.put("CertificateChain", base64Certs);    
     } //verifierSignerCert != null)
     
     // Built in the same order as CertificateChain, so index i of both arrays refers to the same
     // certificate.
     if (verifierCertificateMapper != null) {
         Vector certs = p7Signature.getCertificates();
         String[] certIDs = new String[certs.size()];
         Enumeration elements = certs.elements();
         int i = 0;
         
         while (elements.hasMoreElements()) {
           X509 nextCert = (X509)elements.nextElement();
           String base64Cert = Utilities.X509toBase64(nextCert);
           String certID =
             verifierCertificateMapper.getIDByCertificate("X.509", base64Cert);
           certIDs[i] = certID;
           i++;
         } //end while
         table.put("CertificateIDChain", certIDs);
       } //verifierCertificateMapper != null)

     // This is a new SignedData with empty content, holding this signer info and the certificate
     // passed to addSignerInfo; the other embedded certificates are never added, and any failure
     // is rethrown.
     if(verifierSignerCert != null)
       try
       {
           CMSSignedDataContentInfo minimalSignature;

           minimalSignature = new CMSSignedDataContentInfo(new CMSDataContentInfo());
           ByteArrayOutputStream buffer = new ByteArrayOutputStream();    
           minimalSignature.addSignerInfo(verifierSignerCert, signerInfo);
           minimalSignature.output(buffer);
           table.put("MinimalSignature", Utils.toBase64(buffer.toByteArray()));

       }
       catch(Exception e)
       {
           throw new DigitalSignatureException("Cannot make minimal signature" + e);
       }
     return (new SignatureProperties(table));
  }

  public boolean finish() throws DigitalSignatureException {
    super.finish();
    try {
      
      // Trust is judged against verifierTrustPoints, and the same policy serves both verify paths
      // below.
      TrustedCAPolicy policy = new TrustedCAPolicy(verifierTrustPoints, false, true);
      
      ByteArrayInputStream sigStream = new ByteArrayInputStream(Utils.fromBase64(verifierSignature.toString()));
      p7Signature =  new CMSSignedDataContentInfo(sigStream);
   
      // Only ever switches verifierAttached on; a detached signature leaves it as it was.
      if(!p7Signature.isDetached()) 
        verifierAttached = true;
      
      verifierMode = 1;

      // With attached content no document is passed; otherwise the bytes already fed into
      // verifierDocBuffer are treated as the signed content.
      CMSDataContentInfo theDoc = 
          ((verifierAttached) ? null :
                                 new CMSDataContentInfo(verifierDocBuffer.toByteArray()));
        
    // get the signerInfo for use in getSignatureProperties() as well
      signerInfo =
        (CMSSignerInfo)p7Signature.signers().nextElement();

      // Determine the signer's certificate from cert chain
    X500Name signerIssuer = signerInfo.getIssuer();
    // Only the first signer info is used; a signature with none makes nextElement throw
    // NoSuchElementException, which is reported as an internal error.
    BigInteger signerSerialNo = signerInfo.getSerialNo();
    Enumeration certs = p7Signature.getCertificates().elements();
    X509 cert;
    
    // If several certificates match both issuer and serial, the last one wins.
    while (certs.hasMoreElements()) {
      cert = (X509)certs.nextElement();
      if (cert.getIssuer().equals(signerIssuer) && cert.getSerialNo().equals(signerSerialNo))
        verifierSignerCert = cert;
  }

  if (verifierSignerCert == null)
        throw new DigitalSignatureException("No signer certificate found");

      // now, check integrity of signature
      if (verifierAttached) { 
        // After verifying, the enclosed content is copied into verifierDocBuffer so callers read
        // the signed document as in the detached case.
        p7Signature.verify(policy);
        byte[] content = ((CMSDataContentInfo)p7Signature.getEnclosed()).getData();
        verifierDocBuffer.write(content, 0, content.length);
        verifierDocBuffer.flush();
      } else {
        p7Signature.verify(policy, theDoc);
      }
      verifierStatus = true;

    } catch (AuthenticationException e) {
      // A verification failure is a normal outcome: the status becomes false and the message is
      // kept, while parse and internal errors still throw.
      verifierStatus = false;
      verifierErrorMessage = e.toString();
    } catch (NoSuchElementException e) {
      throw new DigitalSignatureException("Internal Error - " + e);
    } catch (IOException e) {
      throw new DigitalSignatureException("Internal Error - " + e);
    }

    return verifierStatus;
  }

}
