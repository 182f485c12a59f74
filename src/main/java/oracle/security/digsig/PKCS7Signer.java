/*
 * Produces a base64 PKCS #7 SignedData from the state a Signer has gathered, all in finish. It
 * runs the superclass finish first, then wraps either no content or the buffered document. It
 * signs the encoding of three authenticated attributes rather than the document itself, attaches
 * the key store's certificate chain for the signer alias, and appends the encoded result to
 * signerSignature. Each caught library exception is rethrown as DigitalSignatureException carrying
 * only its toString text.
 */
package oracle.security.digsig;

import com.phaos.ASN1.ASN1Date;
import com.phaos.ASN1.ASN1OctetString;
import com.phaos.cert.AttributeSet;
import com.phaos.cert.X509;
import com.phaos.cert.cms.CMS;
import com.phaos.cert.cms.CMSDataContentInfo;
import com.phaos.cert.cms.CMSSignedDataContentInfo;
import com.phaos.cert.cms.CMSSignerInfo;
import com.phaos.crypto.AlgorithmIdentifierException;
import com.phaos.crypto.DSAPrivateKey;
import com.phaos.crypto.InvalidKeyException;
import com.phaos.crypto.RSAPrivateKey;
import com.phaos.crypto.Signature;
import com.phaos.crypto.SignatureException;
import com.phaos.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

/**
  * This class implements an Signer object for generating
  * PKCS #7 signed data CMS signatures.
  *
  * <dl><dt>See Also:</dt> <dd>PKCS7BrowserSignRequest</dd></dl>
  */

public class PKCS7Signer extends Signer {

  // Package-private constructor
  PKCS7Signer
                (KeyStoreWrapper theWrappedKS, 
                 CertificateMapper theCertificateMapper,
                 Properties cmsConfigProperties) 
            throws DigitalSignatureException {
    super(theWrappedKS, theCertificateMapper, cmsConfigProperties);
    // This is format code 2, the same value PKCS7BrowserSignRequest and PKCS7Verifier use.
    signerFormat = 2;
  }

  public void finish() throws DigitalSignatureException {
    super.finish();
    try {
      CMSSignedDataContentInfo signedData;
      
      
      // Detached output wraps an empty data content, so a verifier must supply the document
      // separately; attached output embeds all bytes of signerDocument.
      if (!isAttached) {
        // Make a detached signature
        signedData = new CMSSignedDataContentInfo(new CMSDataContentInfo());
      } else {
        // Create enclosing CMS Signed data
        CMSDataContentInfo content = 
          new CMSDataContentInfo(signerDocument.toByteArray());
        signedData = new CMSSignedDataContentInfo(content);
      }

      // The signature covers these attributes, not the content; the message-digest attribute
      // carrying signerDigestBits is what ties it to the document. Signing time is the local clock
      // when finish runs.
      AttributeSet attrSet = new AttributeSet();
      attrSet.addAttribute(CMS.id_signingTime, new ASN1Date
                                               (Calendar.getInstance().getTime()));
      attrSet.addAttribute(CMS.id_messageDigest, 
                           new ASN1OctetString(signerDigestBits));
      attrSet.addAttribute(CMS.id_contentType, CMS.id_data);

      Signature theSig = Signature.getInstance(signerAlgorithm);
      // The key's algorithm name is matched ignoring case, and its encoding is re-read into the
      // library's own key class; any other name, for example "EC", is rejected.
      if (signerPrivateKey.getAlgorithm().compareToIgnoreCase("RSA") == 0)
        theSig.setPrivateKey(new RSAPrivateKey(signerPrivateKey.getEncoded()));
      else if (signerPrivateKey.getAlgorithm().compareToIgnoreCase("DSA") == 0)
        theSig.setPrivateKey(new DSAPrivateKey(signerPrivateKey.getEncoded()));
      else
        throw new DigitalSignatureException("Invalid private key");
      
      theSig.setDocument(Utils.toBytes(attrSet));
      byte[] sigData = theSig.sign();

      // Define the certificate chain received from the signature.
      Vector phaosCertChain = new Vector();
      // Certificates are converted one by one through their DER encoding. Element 0, the first
      // entry for signerAlias, is used as the signer certificate, and the full chain including it
      // is embedded.
      Certificate[] theCertificateChain = signerKeyStore.getCertificateChain(signerAlias);
      X509Certificate[] x509Chain = new X509Certificate[theCertificateChain.length];
      int i;
      for (i = 0; i < theCertificateChain.length; i++)
        x509Chain[i] = (X509Certificate)theCertificateChain[i];
      for (i = 0; i < x509Chain.length; i++)
        phaosCertChain.add(i, new X509(x509Chain[i].getEncoded()));

      X509 signerCert = (X509)phaosCertChain.elementAt(0);
      CMSSignerInfo signerInfo = 
        new CMSSignerInfo(signerCert, 
                          signerDigestAlgorithm, 
                          signerPKIAlgorithm, 
                          attrSet, 
                          null, 
                          sigData);
      signedData.addSignerInfo(signerCert, signerInfo);
      signedData.addCertificates(phaosCertChain);
      
      ByteArrayOutputStream sigStream = new ByteArrayOutputStream();
      signedData.output(sigStream);

      // Appends rather than replaces, so any text already in signerSignature stays in front of the
      // new base64.
      signerSignature.append( Utils.toBase64(sigStream.toByteArray()) );
      
    } catch (AlgorithmIdentifierException e) {
      throw new DigitalSignatureException(e.toString());
    } catch (SignatureException e) {
      throw new DigitalSignatureException(e.toString());
    } catch (IOException e) {
      throw new DigitalSignatureException(e.toString());
    } catch (KeyStoreException e) {
      throw new DigitalSignatureException(e.toString());
    } catch (InvalidKeyException e) {
      throw new DigitalSignatureException(e.toString());
    } catch (CertificateException e) {
      throw new DigitalSignatureException(e.toString());
    }
  }

}
