package oracle.security.digsig;

import com.phaos.ASN1.ASN1String;
import com.phaos.cert.CRL;
import com.phaos.cert.CRLDistPoint;
import com.phaos.cert.GeneralName;
import com.phaos.cert.X509;
import com.phaos.cert.extension.CRLDistPointExtension;
import com.phaos.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Enumeration;

/**
 * This class holds some utility functions that are frequently accessed
 */

class Utilities {

  /**
   * This method gets the CRL after downloading it from the distributionpoint.
   * Supports "FILE:" and "HTTP:" URI

   * @param url distributionpoint URI
   * @return the CRL
   * @exception DigitalSignatureException when communication fails or other errors
   */

  static CRL getCRL(String url) throws DigitalSignatureException {
    try {
      CRL crl = null;
      
      // The scheme check ignores case. A "file:" prefix is dropped and the remainder is the path,
      // so "file:/tmp/a.crl" opens "/tmp/a.crl". "https:" does not match "HTTP:" and is rejected.
      if (url.toUpperCase().startsWith("FILE:")) {
        crl = new CRL(new File(url.substring("FILE:".length())));
      } else if (url.toUpperCase().startsWith("HTTP:")) {
        /* open the url connection */
        URL u = new URL(url);
        // try-with-resources closes the HTTP stream even when parsing the CRL fails.
        try (InputStream in = u.openStream()) {
          crl = new CRL(in);
        }
      } else {
        throw new DigitalSignatureException("Unsupported URI scheme");
      }
      
      return crl;
    } catch (Exception e) {
      throw new DigitalSignatureException("Exception during CRL download"+e);
    }
  }

  /** 
   * converts X509 into a base64 string.
   *					    
   * @param x the X509 to be converted.
   * @return Base64 form of the X509
   */
				    
    static String X509toBase64(X509 x) {
      return Utils.toBase64(x.getEncoded());
    }

  /**
   * converts Base64 encoded X509 to X509 an allocated blank new one
   *
   * @param s the Base64 form of X509
   * @return the X509 decoded.
   * @exception DigitalSignatureException if encoding problem with the Base64 certificate
   */
    static X509 Base64toX509(String s) throws DigitalSignatureException {
      try {
	// Bad Base64 and bad DER both end as the same encoding exception.
	ByteArrayInputStream bais = new ByteArrayInputStream(Utils.fromBase64(s));
	X509 x = new X509(bais);
	bais.close();

	return x;
      } catch (Exception e) {
	throw new DigitalSignatureException("X509 certificate encoding exception");
      }
    }
  

  /** 
   * converts X509 CRL into a base64 string.
   *					    
   * @param x the X509 CRL to be converted.
   * @return Base64 form of the CRL
   */
				    
  static String X509CRLtoBase64(CRL x) {
    return Utils.toBase64(x.getEncoded());
  }

  /**
   * converts Base64 encoded X509CRL to CRL and allocated a new one during this operation.
   *
   * @param s the Base64 form of X509CRL
   * @return the CRL decoded.
   * @exception DigitalSignatureException if encoding problem with the Base64 certificate
   */
  static CRL Base64toX509CRL(String s) throws DigitalSignatureException {
    try {

      ByteArrayInputStream bais = new ByteArrayInputStream(Utils.fromBase64(s));
      CRL crl = new CRL(bais);
      bais.close();

      return crl;
    } catch (Exception e) {
      throw new DigitalSignatureException("X509 certificate encoding exception");
    }
  }

  /**
   * returns the first HTTP distribution point contained in the certificate 
   *
   * @param cert the certificate
   * @return the distribution point, or null if none is found
   */
  
  static String  getCRLDistributionPoints(X509 cert) { 

    String distpoint = null;
    
    
     if (cert!=null) {
      CRLDistPointExtension distPointExtension =
	(CRLDistPointExtension)cert.getExtension(new CRLDistPointExtension().getType());
      if (distPointExtension == null)
	return distpoint;
      for ( Enumeration e = distPointExtension.getCRLDistPoints().elements() ;
	    e.hasMoreElements() ;) {
	CRLDistPoint distPoint = (CRLDistPoint)e.nextElement();
	boolean found=false;
	for ( Enumeration f = distPoint.getDistPointName().getFullName().elements() ;
	      f.hasMoreElements() ;) {
	  GeneralName gn = (GeneralName)f.nextElement();
	  // Only URI names are considered; names of other types are skipped.
	  if (gn.getType() != GeneralName.Type.URI)
	    continue;
	  ASN1String asn1String = (ASN1String)gn.getValue();
	  if (asn1String.getValue().toLowerCase().startsWith("http://")) {
	    distpoint = asn1String.getValue();
	    found=true;
	    break;
	  }
	}
	// The flag carries the inner break out of the outer loop.
	if (found)
	  return distpoint;
      }
    }
    
    return distpoint;
  }

  /**
  * Escapes all characters that are not letters or digits, "*", "@", "-","_","+",".","/" into %<hex value>
  * (%XX, or %uXXXX above 0xff), which JavaScript's unescape() decodes
  * @param str the string to be scanned for escapable characters.
  * @return null if the input is null otherwise the input string with escaped characters.
  *
  */
  static String StringEscape(String str) {
    if (str == null)
      return null;
    StringBuffer res = new StringBuffer();
    StringCharacterIterator it = new StringCharacterIterator(str);
    for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
      /* identify the character to escape */
      if (Character.isLetterOrDigit(c) ||
	  (c == '*') ||
	  (c == '@') ||
	  (c == '-') ||
	  (c == '_') ||
	  (c == '+') ||
	  (c == '.') ||
	  (c == '/')
	  )
	res.append(c);
      else {
	// "%%" emits a literal percent sign and the hex digits are lowercase. For example, ' ' becomes
	// "%20", '~' becomes "%7e" and '€' (0x20ac) becomes "%u20ac".
	res.append(String.format(c < 0x100 ? "%%%02x" : "%%u%04x", (int) c));
      }
    }
    return res.toString();
  }

      
}
