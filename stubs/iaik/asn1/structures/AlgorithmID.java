// Stand-in for a class of another library that cannot be had here: an algorithm identifier
// with the JCA names of its engines, which the installed providers serve.
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.NULL;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmID implements Cloneable {

  /** SHA-1 */
  public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "sha1", "SHA-1");
  /** MD5 */
  public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "md5", "MD5");
  /** SHA-256 */
  public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "sha256", "SHA-256");
  /** HMAC with SHA-1 */
  public static final AlgorithmID hMAC_SHA1 = new AlgorithmID("1.3.6.1.5.5.8.1.2", "hMAC_SHA1", "HmacSHA1");
  /** AES-128 in CBC mode */
  public static final AlgorithmID aes128_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.2", "aes128_CBC", "AES/CBC/PKCS5Padding");
  /** AES-192 in CBC mode */
  public static final AlgorithmID aes192_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.22", "aes192_CBC", "AES/CBC/PKCS5Padding");
  /** AES-256 in CBC mode */
  public static final AlgorithmID aes256_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.42", "aes256_CBC", "AES/CBC/PKCS5Padding");
  /** AES-128 key wrap */
  public static final AlgorithmID cms_aes128_wrap = new AlgorithmID("2.16.840.1.101.3.4.1.5", "cms_aes128_wrap", "AESWrap");
  /** RSA */
  public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "rsaEncryption", "RSA");
  /** RSA-PSS */
  public static final AlgorithmID rsassaPss = new AlgorithmID("1.2.840.113549.1.1.10", "rsassaPss", "RSASSA-PSS");
  /** DSA */
  public static final AlgorithmID dsa = new AlgorithmID("1.2.840.10040.4.1", "dsa", "DSA");
  /** DSA with SHA-1 */
  public static final AlgorithmID dsaWithSHA1 = new AlgorithmID("1.2.840.10040.4.3", "dsaWithSHA1", "SHA-1/DSA");
  /** EC public key */
  public static final AlgorithmID ecPublicKey = new AlgorithmID("1.2.840.10045.2.1", "ecPublicKey", "EC");
  /** ECDSA with SHA-256 */
  public static final AlgorithmID ecdsa_With_SHA256 = new AlgorithmID("1.2.840.10045.4.3.2", "ecdsa_With_SHA256", "SHA256withECDSA");
  /** plain ECDSA with SHA-256 */
  public static final AlgorithmID ecdsa_plain_With_SHA256 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.3", "ecdsa_plain_With_SHA256", "SHA256withECDSAPlain");
  /** Diffie-Hellman */
  public static final AlgorithmID dhKeyAgreement = new AlgorithmID("1.2.840.113549.1.3.1", "dhKeyAgreement", "DH");
  /** Ephemeral-Static Diffie-Hellman */
  public static final AlgorithmID esdhKeyAgreement = new AlgorithmID("1.2.840.113549.1.9.16.3.5", "esdhKeyAgreement", "ESDH");
  /** PBE with SHA-1 and three-key Triple DES */
  public static final AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("1.2.840.113549.1.12.1.3", "pbeWithSHAAnd3_KeyTripleDES_CBC", "PBEWithSHA1AndDESede");

  /**
   * This stub knows only these eighteen, both for lookup by name and for naming decoded
   * identifiers, while the library's own AlgorithmID holds many more.
   */
  private static final AlgorithmID[] algorithms = { sha1, md5, sha256, hMAC_SHA1, aes128_CBC, aes192_CBC,
    aes256_CBC, cms_aes128_wrap, rsaEncryption, rsassaPss, dsa, dsaWithSHA1, ecPublicKey, ecdsa_With_SHA256,
    ecdsa_plain_With_SHA256, dhKeyAgreement, esdhKeyAgreement, pbeWithSHAAnd3_KeyTripleDES_CBC };

  private ObjectID algorithm_;
  private String implementationName_;
  private ASN1Object parameter_;
  private boolean encodeAbsentParametersAsNull_ = true;

  /**
   * Constructor.
   *
   * @param oid The dotted object identifier.
   * @param name The name.
   * @param implementationName The JCA name of the algorithm.
   */
  public AlgorithmID(String oid, String name, String implementationName) {
    algorithm_ = new ObjectID(oid, name);
    implementationName_ = implementationName;
  }

  /**
   * Decodes an AlgorithmIdentifier.
   *
   * @param algorithmID The ASN.1 AlgorithmIdentifier.
   * @exception CodingException If it is no AlgorithmIdentifier.
   */
  public AlgorithmID(ASN1Object algorithmID) throws CodingException {
    int count = algorithmID.countComponents();
    if (count < 1 || count > 2 || !algorithmID.getComponentAt(0).isA(ASN.ObjectID)) {
      throw new CodingException("No AlgorithmIdentifier!");
    }
    String oid = (String)algorithmID.getComponentAt(0).getValue();
    algorithm_ = new ObjectID(oid, oid);
    // An identifier outside the table keeps its dotted form as both name and JCA name, so the
    // engine getters then ask providers for that string.
    implementationName_ = oid;
    for (AlgorithmID known : algorithms) {
      if (known.algorithm_.getID().equals(oid)) {
        algorithm_ = known.algorithm_;
        implementationName_ = known.implementationName_;
      }
    }
    if (count == 2) {
      parameter_ = algorithmID.getComponentAt(1);
    }
  }

  /**
   * A static algorithm ID whose name or implementation name is the given one, ignoring case.
   *
   * @param name The name.
   * @return The algorithm ID, or null if none has that name.
   */
  public static AlgorithmID getAlgorithmID(String name) {
    for (AlgorithmID known : algorithms) {
      if (known.algorithm_.getName().equalsIgnoreCase(name) || known.implementationName_.equalsIgnoreCase(name)) {
        return known;
      }
    }
    return null;
  }

  /**
   * @return A copy of this algorithm ID.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      throw new InternalError(ex);
    }
  }

  /**
   * Algorithm IDs are equal when their object identifiers are.
   */
  public boolean equals(Object obj) {
    return (obj instanceof AlgorithmID) && ((AlgorithmID)obj).algorithm_.getID().equals(algorithm_.getID());
  }

  public int hashCode() {
    return algorithm_.getID().hashCode();
  }

  /**
   * @return The object identifier.
   */
  public ObjectID getAlgorithm() {
    return algorithm_;
  }

  /**
   * @return The JCA name of the algorithm.
   */
  public String getImplementationName() {
    return implementationName_;
  }

  /**
   * @return The parameters, or null if absent.
   */
  public ASN1Object getParameter() {
    return parameter_;
  }

  /**
   * @param parameter The parameters.
   */
  public void setParameter(ASN1Object parameter) {
    parameter_ = parameter;
  }

  /**
   * Sets the parameters from their encoding.
   *
   * @param params The parameters.
   * @exception InvalidAlgorithmParameterException If they cannot be encoded.
   */
  public void setAlgorithmParameters(AlgorithmParameters params) throws InvalidAlgorithmParameterException {
    try {
      parameter_ = DerCoder.decode(params.getEncoded());
    }
    catch (Exception ex) {
      throw new InvalidAlgorithmParameterException(ex.toString());
    }
  }

  /**
   * @param nullEncoding Whether absent parameters are encoded as ASN.1 NULL.
   */
  public void encodeAbsentParametersAsNull(boolean nullEncoding) {
    encodeAbsentParametersAsNull_ = nullEncoding;
  }

  /**
   * @return The ASN.1 AlgorithmIdentifier.
   */
  public ASN1Object toASN1Object() {
    if (parameter_ != null) {
      return new SEQUENCE(algorithm_, parameter_);
    }
    return encodeAbsentParametersAsNull_ ? new SEQUENCE(algorithm_, new NULL()) : new SEQUENCE(algorithm_);
  }

  /**
   * @return The parameters from any installed provider.
   * @exception NoSuchAlgorithmException If they cannot be decoded.
   */
  public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException {
    return getAlgorithmParameters(null, null);
  }

  /**
   * The parameters as {@link AlgorithmParameters}.
   *
   * @param implementation The JCA name of the parameters, null for this algorithm's.
   * @param provider The provider name, null for any installed provider.
   * @return The parameters, or null if there are none or no installed provider has them.
   * @exception NoSuchAlgorithmException If the named provider has them not, or they cannot be decoded.
   */
  public AlgorithmParameters getAlgorithmParameters(String implementation, String provider)
    throws NoSuchAlgorithmException {
    if (parameter_ == null || parameter_.isA(ASN.NULL)) {
      return null;
    }
    String name = (implementation == null) ? keyName() : implementation;
    try {
      AlgorithmParameters params = (provider == null) ? AlgorithmParameters.getInstance(name)
                                                       : AlgorithmParameters.getInstance(name, provider);
      params.init(DerCoder.encode(parameter_));
      return params;
    }
    catch (NoSuchAlgorithmException ex) {
      if (provider != null) {
        throw ex;
      }
      return null;
    }
    catch (Exception ex) {
      throw new NoSuchAlgorithmException(ex.toString());
    }
  }

  // the implementation name up to its first '/'
  private String keyName() {
    int slash = implementationName_.indexOf('/');
    return (slash == -1) ? implementationName_ : implementationName_.substring(0, slash);
  }

  // BouncyCastle's plain "RSA" cipher is unpadded
  private String cipherName() {
    return equals(rsaEncryption) ? "RSA/ECB/PKCS1Padding" : implementationName_;
  }

  // The JCA engines of this algorithm, from any installed provider or from the named one.

  public Signature getSignatureInstance() throws NoSuchAlgorithmException {
    return Signature.getInstance(implementationName_);
  }

  public Signature getSignatureInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return Signature.getInstance(implementationName_, provider);
  }

  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(implementationName_);
  }

  public MessageDigest getMessageDigestInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return MessageDigest.getInstance(implementationName_, provider);
  }

  public Mac getMacInstance() throws NoSuchAlgorithmException {
    return Mac.getInstance(implementationName_);
  }

  public Mac getMacInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return Mac.getInstance(implementationName_, provider);
  }

  public Cipher getCipherInstance() throws NoSuchAlgorithmException {
    try {
      return Cipher.getInstance(cipherName());
    }
    catch (NoSuchPaddingException ex) {
      throw new NoSuchAlgorithmException(ex.toString());
    }
  }

  public Cipher getCipherInstance(String provider)
    throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    return Cipher.getInstance(cipherName(), provider);
  }

  public KeyGenerator getKeyGeneratorInstance() throws NoSuchAlgorithmException {
    return KeyGenerator.getInstance(keyName());
  }

  public KeyGenerator getKeyGeneratorInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return KeyGenerator.getInstance(keyName(), provider);
  }

  public KeyPairGenerator getKeyPairGeneratorInstance() throws NoSuchAlgorithmException {
    return KeyPairGenerator.getInstance(keyName());
  }

  public KeyPairGenerator getKeyPairGeneratorInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return KeyPairGenerator.getInstance(keyName(), provider);
  }

  public KeyFactory getKeyFactoryInstance() throws NoSuchAlgorithmException {
    return KeyFactory.getInstance(keyName());
  }

  public KeyFactory getKeyFactoryInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return KeyFactory.getInstance(keyName(), provider);
  }

  public KeyAgreement getKeyAgreementInstance() throws NoSuchAlgorithmException {
    return KeyAgreement.getInstance(implementationName_);
  }

  public KeyAgreement getKeyAgreementInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return KeyAgreement.getInstance(implementationName_, provider);
  }

  public SecretKeyFactory getSecretKeyFactoryInstance() throws NoSuchAlgorithmException {
    return SecretKeyFactory.getInstance(implementationName_);
  }

  public SecretKeyFactory getSecretKeyFactoryInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    return SecretKeyFactory.getInstance(implementationName_, provider);
  }
}
