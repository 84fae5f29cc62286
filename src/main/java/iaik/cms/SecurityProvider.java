package iaik.cms;

import iaik.DebugCMS;
import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Central access point for the cryptographic engines used by the CMS classes.
 * If a provider name is set, every engine is first requested from the provider
 * with that name; if this fails, any installed provider is used.
 * Using this class, you will be able to do the following at a single location:
 * <ul>
 * <li>setting the name of the {@link java.security.Security Security} Provider to
 *             be used
 * <li>setting the {@link java.security.SecureRandom SecureRandom} to be used
 * <li>getting instances of JCA/JCE classes, like
 *             {@link java.security.MessageDigest MessageDigest},
 *             {@link java.security.Signature Signature},
 *             {@link java.security.KeyFactory KeyFactory},
 *             {@link javax.crypto.Mac Mac},
 *             {@link javax.crypto.Cipher Cipher}, ...
 * <li>simplifying usage of some of the CMS-common algorithms
 *             like {@link #encryptKey encryptKey},
 *             {@link #decryptKey decryptKey},
 *             {@link #verifySignatureFromHash verifySignatureFromHash}, ...
 * </ul>
 *
 * If you wish to use a different {@link java.security.SecureRandom SecureRandom},
 * you may set it with {@link #setSecureRandom setSecureRandom} or extend
 * this class, overriding the {@link #getSecureRandom getSecureRandom} method.
 * After constructing an instance of your custom {@link SecurityProvider},
 * invoke the {@link #setSecurityProvider setSecurityProvider} method to
 * make your custom {@link SecurityProvider} known to the CMS framework.<p>
 *
 * If no {@link SecurityProvider} has been set, {@link #getSecurityProvider getSecurityProvider}
 * tries to instantiate <code>iaik.cms.IaikProvider</code> and falls back to this class.
 * The instance is created once and then reused.
 */
public class SecurityProvider {

  /**
   * Random number generator to be used for random generation.
   */
  protected SecureRandom random_;

  /**
   * Name of the provider to be asked first on all JCE requests.
   * If null, any installed provider is used.
   */
  protected String providerName_;

  /**
   * The current security provider.
   */
  private static SecurityProvider provider;


  // ------- cipher names
  /**
   * The name for RSA in ECB mode with block type 2 for decryption.
   */
  public static final String ALG_CIPHER_RSA_DECRYPT = "RSA/ECB/PKCS1Padding/Decrypt";


  /**
   * The name for RSA in ECB mode with block type 2 for encryption.
   */
  public static final String ALG_CIPHER_RSA_ENCRYPT = "RSA/ECB/PKCS1Padding/Encrypt";


  /**
   * The name for RSA in ECB mode with block type 1 for
   * signature verification.
   */
  public static final String ALG_CIPHER_RSA_VERIFY = "RSA/ECB/PKCS1Padding/Verify";


  /**
   * The name for RSA in ECB mode with block type 1 for signature creation.
   */
  public static final String ALG_CIPHER_RSA_SIGN = "RSA/ECB/PKCS1Padding/Sign";


  /**
   * The name for RSA in ECB mode with PKCS#1 padding, used for both encryption and
   * decryption as well as for both generating and verifying signatures.
   */
  public static final String ALG_CIPHER_RSA = "RSA/ECB/PKCS1Padding";

  // ------- key exchange algorithm names

  /**
   * The name for the Static-Static Diffie-Hellman key agreement algorithm (SSDH).
   */
  public static final String ALG_KEYEX_SSDH = "SSDH";


  /**
   * The name for the Ephemeral-Static Diffie-Hellman key agreement
   * algorithm (ESDH).
   */
  public static final String ALG_KEYEX_ESDH = "ESDH";


  /**
   * The name for the Diffie-Hellman key agreement algorithm (DH).
   */
  public static final String ALG_KEYEX_DH = "DH";

  // ------- signature algorithm names

  /**
   * The name for RSA Probabilistic Signature Scheme (PSS) without hashing step.
   */
  public static final String ALG_SIGNATURE_RAWRSAPSS = "RawRSASSA-PSS";

  /**
   * The name for plain ECDSA without hashing step.
   */
  public static final String ALG_SIGNATURE_RAWECDSA_PLAIN = "RawECDSAPlain";

  /**
   * The name for ECDSA without hashing step.
   */
  public static final String ALG_SIGNATURE_RAWECDSA  = "RawECDSA";

  /**
   * The name for DSA without hashing step.
   */
  public static final String ALG_SIGNATURE_RAWDSA  = "RawDSA";

  /**
   * The name for DSA with SHA-1 hashing step.
   */
  public static final String ALG_SIGNATURE_SHADSA = "SHA1withDSA";

  // ------- HMAC algorithm names

  /**
   * The name for the keyed hash message authentication code
   * corresponding to the SHA-1 digest.
   */
  public static final String ALG_HMAC_SHA = "HmacSHA1";


  /**
   * The name for the keyed hash message authentication code
   * corresponding to the MD5 digest
   */
  public static final String ALG_HMAC_MD5 = "HmacMD5";


  // ------- Digest algorithm names

  /**
   * The name for the Secure Hash Algorithm (SHA) digest, often also
   * called SHA1.
   */
  public static final String ALG_DIGEST_SHA = "SHA";


  /**
   * The name for the MD5 digest.
   */
  public static final String ALG_DIGEST_MD5 = "MD5";

  // ------- PKC Implementation names

  /**
   * The name for Password-Based Encryption KEK implementation.
   */
  public static final String IMPLEMENTATION_NAME_PWRI_KEK = "PWRI-KEK";


  /**
   * The name for Password-Based Key Derivation Function 2
   * implementation.
   */
  public static final String IMPLEMENTATION_NAME_PBKDF2 = "PBKDF2";


  /**
   * The name for RSA OAEP Implementation.
   */
  public static final String IMPLEMENTATION_NAME_RSA_OAEP = "RSAES-OAEP";


  /**
   * The name for RSA Encryption and PKCS #1 v1.5 RSA signing implementation.
   */
  public static final String IMPLEMENTATION_NAME_RSA = "RSA";


  /**
   * The name for RSA PSS implementation.
   */
  public static final String IMPLEMENTATION_NAME_RSA_PSS = "RSASSA-PSS";


  /**
   * The name for plain ECDSA implementation.
   */
  public static final String IMPLEMENTATION_NAME_ECDSA_PLAIN = "ECDSAPlain";


  /**
   * The name for ECDSA implementation.
   */
  public static final String IMPLEMENTATION_NAME_ECDSA = "ECDSA";


  /**
   * The name for SHA-1/DSA implementation.
   */
  public static final String IMPLEMENTATION_NAME_DSA = "SHA-1/DSA";


  // compression parameters

  /** Compression parameter */
  public static final int DECOMPRESS = 1;
  /** Compression parameter */
  public static final int COMPRESS = 0;

  // CMS crypt parameters

  /**
   * Cipher is initialized for key unwrapping.
   */
  public static final int CIPHER_UNWRAP = 4;
  /**
   * Cipher is initialized for key wrapping.
   */
  public static final int CIPHER_WRAP = 3;
  /**
   * Cipher is initialized for decryption.
   */
  public static final int CIPHER_DECRYPT = 2;
  /**
   * Cipher is initialized for encryption.
   */
  public static final int CIPHER_ENCRYPT = 1;
  /**
   * Cipher is not initialized.
   */
  public static final int CIPHER_NONE = 0;

  /**
   * Signature is initialized for verification.
   */
  public static final int SIGNATURE_VERIFY = 2;
  /**
   * Signature is initialized for signing.
   */
  public static final int SIGNATURE_SIGN = 1;
  /**
   * Signature has not been initialized.
   */
  public static final int SIGNATURE_NONE = 0;

  /**
   * Debug.
   */
  private static boolean debug = DebugCMS.getDebugMode() && false;


  /**
   * Wrap key with given key. The key to wrap must be an instance of
   * {@link javax.crypto.SecretKey SecretKey}, the key used for wrapping
   * may be any given {@link Key}.
   * So a secret key may be wrapped using a public key, a private key or
   * another secret key.
   *
   * @param sentKey The key to wrap.
   * @param keyEncAlg The id of key encryption algorithm.
   * @param wrappingKey The key to be used for wrapping the key.
   * @param params The initialization params for key encryption. May be null.
   * @return The wrapped encrypted key.
   * @exception java.security.InvalidKeyException If the key does not match.
   * @exception BadPaddingException If wrong padding found.
   * @exception IllegalBlockSizeException If block size is irregular.
   * @exception InvalidAlgorithmParameterException If the init params are not
   *              supported.
   * @exception java.security.NoSuchAlgorithmException If corresponding
   *              Algorithm not found in one of the installed crypto packages.
   */
  public byte[] wrapKey(SecretKey sentKey, AlgorithmID keyEncAlg,
                        Key wrappingKey, AlgorithmParameters params)
    throws BadPaddingException, IllegalBlockSizeException,
           InvalidAlgorithmParameterException, InvalidKeyException,
           NoSuchAlgorithmException {
    // The WRAP mode causes getCipher to write any generated parameters back into keyEncAlg, so
    // they can be encoded alongside the wrapped key.
    Cipher cipher = getCipher(keyEncAlg, SecurityProvider.CIPHER_WRAP, wrappingKey, params);
    return cipher.wrap(sentKey);
  }


  /**
   * Verify the signature calculated over the given signed attributes.
   *
   * @param signatureAlgId The Algorithm ID of the signature.
   * @param digestAlgId The AlgorithmID of the message digest (used only if signature is RSA*).
   * @param senderPublicKey The signer's public key.
   * @param authenticatedSignedAttributesHash The signed data (hashed with digestAlgId if signature is RSA*).
   * @param signature The signature to verify.
   * @exception SignatureException If errors while verification occur.
   * @exception java.security.InvalidKeyException If the key is invalid.
   * @exception java.security.NoSuchAlgorithmException If corresponding Algorithm not found in one of the installed crypto packages.
   * @return true if signature valid.
   */
  public boolean verifySignatureFromSignedAttributes(AlgorithmID signatureAlgId, AlgorithmID digestAlgId, PublicKey senderPublicKey,
                                                     byte[] authenticatedSignedAttributesHash, byte[] signature)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
    boolean result;
    String implName = signatureAlgId.getImplementationName();
    // The RSA test compares the implementation name by reference with the constant, or checks for
    // a "/RSA" suffix such as "SHA-1/RSA". An equal but separately built "RSA" string that has no
    // slash does not match here.
    if (implName == IMPLEMENTATION_NAME_RSA || implName.endsWith("/" + IMPLEMENTATION_NAME_RSA)) {
      // RSA verification hashes the signed attributes first with digestAlgId, because
      // verifySignatureFromHash expects a digest and rebuilds the DigestInfo from it.
      result = verifySignatureFromHash(signatureAlgId, digestAlgId, senderPublicKey, getHash(digestAlgId, authenticatedSignedAttributesHash),
                                       signature);
    }
    else {
      // DSA and ECDSA signature scheme
      Signature sig = getSignature(signatureAlgId, SecurityProvider.SIGNATURE_VERIFY, senderPublicKey);
      // The parameter spec is taken from the overridable getAlgorithmParameterSpec, which returns
      // null in this class. Because of that, setParameter runs only when a subclass supplies a
      // spec.
      try {
        AlgorithmParameterSpec spec = getAlgorithmParameterSpec(signatureAlgId);
        if (spec != null) {
          // The deprecated string-keyed setParameter is called with an empty name, so the spec
          // object is what carries the meaning to the engine.
          sig.setParameter("", spec);
        }
      }
      catch (InvalidParameterSpecException np) {
        // A bad parameter spec is reported as NoSuchAlgorithmException, so callers see one
        // exception type for an unusable algorithm ID.
        throw new NoSuchAlgorithmException("Error getting parameters from algorithm ID: " + np.toString());
      }
      // For non-RSA schemes the engine obtained from the algorithm ID does its own hashing, so the
      // raw signed attributes are passed in, not a digest.
      sig.update(authenticatedSignedAttributesHash);
      result = sig.verify(signature);
    }
    return result;
  }

  /**
   * Verify the signature for the already calculated hash.
   *
   * @param signatureAlgId The Algorithm ID of the signature.
   * @param digestAlgId The AlgorithmID of the message digest (used only if signature is RSA*).
   * @param senderPublicKey The signer's public key.
   * @param authenticatedSignedAttributesHash The already calculated message digest.
   * @param signature The signature to verify.
   * @exception SignatureException If errors while verification occur.
   * @exception java.security.InvalidKeyException If the key is invalid.
   * @exception java.security.NoSuchAlgorithmException If corresponding Algorithm not found in one of the installed crypto packages.
   * @return true if signature valid.
   */
  public boolean verifySignatureFromHash(AlgorithmID signatureAlgId, AlgorithmID digestAlgId, PublicKey senderPublicKey,
                                         byte[] authenticatedSignedAttributesHash, byte[] signature)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
    boolean rc = false;
    Signature sig;
    String implName = signatureAlgId.getImplementationName();
    if (implName == IMPLEMENTATION_NAME_RSA || implName.endsWith("/" + IMPLEMENTATION_NAME_RSA)) {
      // RSA signature scheme
      Cipher cipher;
      byte[] digestValue;
      try {
        // The "/Verify" suffix is mapped to plain "RSA/ECB/PKCS1Padding" inside getCipher.
        // Decrypting with the public key recovers the block that the signer encrypted with the
        // private key.
        cipher = getCipher(ALG_CIPHER_RSA_VERIFY, SecurityProvider.CIPHER_DECRYPT, senderPublicKey, (AlgorithmParameters)null);
        digestValue = cipher.doFinal(signature);
      }
      catch (Exception ex) {
        // Every cipher failure, including bad padding from a wrong key or a damaged signature,
        // surfaces as a SignatureException rather than a false result.
        throw new SignatureException("Cannot verify RSA signature: " + ex.toString());
      }
      // An absent digest parameter is encoded as an explicit NULL, as PKCS#1 v1.5 and the signing
      // side do, because the comparison below is byte for byte against the recovered block. A
      // different parameter encoding would fail an otherwise matching signature.
      if (digestAlgId.getParameter() == null) {
        // use NULL parameter encoding for the digest algorithm ID
        digestAlgId.encodeAbsentParametersAsNull(true);
      }
      // The expected block is the DER DigestInfo, which is the digest algorithm ID followed by the
      // precomputed hash. The RSA decryption above returns the signer's DigestInfo with PKCS#1
      // padding removed, so both sides should hold identical bytes.
      byte digestAlgInfo[] = (new DigestInfo(digestAlgId, authenticatedSignedAttributesHash)).toByteArray();
      // The result is decided only by exact equality of the two blocks. A different length or any
      // differing byte gives false rather than an exception.
      rc = CryptoUtils.equalsBlock(digestAlgInfo, digestValue);
    }
    else {
      // PSS is matched by exact name, while RSA PKCS#1 is matched by suffix. "RSASSA-PSS" does not
      // end with "/RSA", so it always reaches this branch.
      if (implName.equals(IMPLEMENTATION_NAME_RSA_PSS)) {
        // The raw PSS engine is used because the input here is already a hash, and the engine must
        // not hash it again.
        sig = getSignature(ALG_SIGNATURE_RAWRSAPSS, SecurityProvider.SIGNATURE_VERIFY, senderPublicKey);
        AlgorithmParameterSpec spec = null;
        try {
          spec = getAlgorithmParameterSpec(signatureAlgId);
          if (spec != null) {
            sig.setParameter("", spec);
          }
        }
        catch (InvalidParameterSpecException np) {
          // A broken PSS parameter spec is reported as an unsupported algorithm rather than as a
          // signature failure.
          throw new NoSuchAlgorithmException("Error getting PSS parameters from algorithm ID: " + np.toString());
        }
        // finally update with data
        sig.update(authenticatedSignedAttributesHash);
        rc = sig.verify(signature);
      }
      else if (implName.equals(IMPLEMENTATION_NAME_DSA) || implName.equals("SHA/DSA") || implName.equals("DSA")){
        sig = getSignature(ALG_SIGNATURE_RAWDSA, SecurityProvider.SIGNATURE_VERIFY, senderPublicKey);
        sig.update(authenticatedSignedAttributesHash);
        rc = sig.verify(signature);
      }
      else if (implName.indexOf("ECDSA") != -1) {
        // The plain variant is chosen when "ECDSAPlain" occurs anywhere in the name, and the
        // standard raw ECDSA engine is chosen otherwise. The two variants use different signature
        // encodings, so a wrong choice makes verification fail.
        if (implName.indexOf(IMPLEMENTATION_NAME_ECDSA_PLAIN) == -1) {
          sig = getSignature(ALG_SIGNATURE_RAWECDSA, SecurityProvider.SIGNATURE_VERIFY, senderPublicKey);
        }
        else {
          sig = getSignature(ALG_SIGNATURE_RAWECDSA_PLAIN, SecurityProvider.SIGNATURE_VERIFY, senderPublicKey);
        }
        sig.update(authenticatedSignedAttributesHash);
        rc = sig.verify(signature);
      }
      else {
        // Any other implementation name is rejected rather than being verified with a guessed
        // engine.
        throw new NoSuchAlgorithmException("Algorithm " + signatureAlgId.getAlgorithm().getName() + " not supported!");
      }
    }
    return rc;
  }


  /**
   * Unwrap a wrapped key with given unwrapping key.
   * The result must be a {@link javax.crypto.SecretKey SecretKey}.
   *
   * @param wrappedKey The wrapped key.
   * @param keyEncryptionAlgID The id of key encryption algorithm.
   * @param unwrappingKey The key to be used for unwrapping the key.
   * @param params The initialization params for key encryption. May be null.
   * @param algorithm The name of the algorithm of the unwrapped key.
   * @return The unwrapped key.
   * @exception java.security.InvalidKeyException When no valid key delivered.
   * @exception InvalidAlgorithmParameterException When cipher parameters are invalid
   * @exception java.security.NoSuchAlgorithmException If corresponding Algorithm
   *            not found in one of the installed crypto packages.
   */
  public SecretKey unwrapKey(byte wrappedKey[], AlgorithmID keyEncryptionAlgID,
                             Key unwrappingKey, AlgorithmParameters params, String algorithm)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    Cipher cipher = getCipher(keyEncryptionAlgID, SecurityProvider.CIPHER_UNWRAP, unwrappingKey, params);
    // The unwrapped key is always requested as Cipher.SECRET_KEY, so the cast to SecretKey holds
    // for a conforming provider.
    return (SecretKey)cipher.unwrap(wrappedKey, algorithm, Cipher.SECRET_KEY);
  }


  /**
   * Set a SecurityProvider.
   * <b>Note:</b> This method should be invoked only once at
   *    startup time, setting the custom {@link SecurityProvider}
   *    in use.
   *
   * @param prov The new security provider.
   */
  public static void setSecurityProvider(SecurityProvider prov) {
    provider = prov;
  }


  /**
   * Explicitely set a custom instance of {@link java.security.SecureRandom SecureRandom}
   * to be used in {@link #getSecureRandom getSecureRandom}.
   *
   * @param random The custom {@link java.security.SecureRandom SecureRandom} instance.
   */
  public void setSecureRandom(SecureRandom random) {
    this.random_ = random;
  }


  /**
   * Get an {@link java.security.Signature Signature} object for the given
   * algorithm.
   *
   * @param algorithm The algorithm implementation to use by Signature factory.
   * @param mode Signing or verify mode ({@link #SIGNATURE_SIGN}
   *             or {@link #SIGNATURE_VERIFY}).
   * @param key The key to sign or verifiy, depending on the mode parameter.
   * @return an {@link java.security.Signature Signature} object.
   * @exception InvalidKeyException If the given key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Signature getSignature(String algorithm, int mode, Key key)
    throws NoSuchAlgorithmException, InvalidKeyException {
    Signature sig = null;

    // The preferred provider is tried first. Any exception from that attempt, not only a missing
    // algorithm, leads to the default provider lookup.
    if (providerName_ != null) {
      try {
        sig = Signature.getInstance(algorithm, providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (sig == null) {
      sig = Signature.getInstance(algorithm);
    }
    // A mode other than SIGN or VERIFY returns the engine uninitialised. The key is cast to the
    // matching key type, so a wrong key type throws ClassCastException.
    if (mode == SIGNATURE_SIGN) {
      sig.initSign((PrivateKey)key);
    }
    else if (mode == SIGNATURE_VERIFY) {
      sig.initVerify((PublicKey)key);
    }

    return sig;
  }


  /**
   * Get an {@link java.security.Signature Signature} object for the given
   * algorithm.
   *
   * @param algorithm The algorithm ID to use by Signature factory.
   * @param mode Signing or verify mode ({@link #SIGNATURE_SIGN}
   *             or {@link #SIGNATURE_VERIFY}).
   * @param key The key to sign or verifiy, depending on the mode parameter.
   * @return an {@link java.security.Signature Signature} object.
   * @exception InvalidKeyException If the given key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Signature getSignature(AlgorithmID algorithm, int mode, Key key)
    throws NoSuchAlgorithmException, InvalidKeyException {
    Signature sig = null;

    if (providerName_ != null) {
      try {
        sig = algorithm.getSignatureInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (sig == null) {
      sig = algorithm.getSignatureInstance();
    }
    if (mode == SIGNATURE_SIGN) {
      sig.initSign((PrivateKey)key);
    }
    else if (mode == SIGNATURE_VERIFY) {
      sig.initVerify((PublicKey)key);
    }

    return sig;
  }


  /**
   * Get the installed security providing interface.
   *
   * @return the Security Provider.
   */
  public static SecurityProvider getSecurityProvider() {
    // The singleton is created lazily without synchronisation, so concurrent first calls may build
    // more than one instance, and the last assignment wins.
    if (provider == null) {
      try {
        Class providerClass = Class.forName("iaik.cms.IaikProvider");
        // Any Throwable, including a missing class or a failed construction, falls back to the
        // provider-independent base class.
        provider = (SecurityProvider)providerClass.newInstance();
      }
      catch (Throwable thr) {
        // never mind, we use the default security provider then...
      }
      if (provider == null) {
        provider = new SecurityProvider();
      }
    }
    return provider;
  }

  /**
   * Return the previously set {@link java.security.SecureRandom SecureRandom}.
   * If <b>null</b> (not yet set) a new, default {@link java.security.SecureRandom SecureRandom}
   * is created and returned.
   *
   * @return The previously set {@link java.security.SecureRandom SecureRandom}, or default
   *         {@link java.security.SecureRandom SecureRandom} otherwise.
   */
  public SecureRandom getSecureRandom() {
    SecureRandom sr =  random_;
    // A default instance is created on every call while none is set, and it is never cached in
    // random_.
    if(sr == null) {
      sr = new SecureRandom();
    }
    return sr;
  }

  /**
   * Get a {@link javax.crypto.SecretKeyFactory SecretKeyFactory} for the given algorithm.
   *
   * @param alg The algorithm ID.
   * @return SecretKeyFactory object.
   * @exception NoSuchAlgorithmException If algorithm not found in installed crypto providers.
   */
  public SecretKeyFactory getSecretKeyFactory(AlgorithmID alg)
    throws NoSuchAlgorithmException {
    if (providerName_ != null) {
      try {
        return alg.getSecretKeyFactoryInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    return alg.getSecretKeyFactoryInstance();
  }

  /**
   * Get the PBE-Key for the given password, created by the secret key factory
   * of the given algorithm ID.
   *
   * @param password The password.
   * @param algId The Algorithm Id.
   * @return A Password-based Encryption key.
   * @exception InvalidKeySpecException If the given key is invalid.
   * @exception NoSuchAlgorithmException If the corresponding algorithm
   *            is not found in one of the installed crypto packages.
   */
  public Key getPBEKey(char[] password, AlgorithmID algId)
    throws InvalidKeySpecException, NoSuchAlgorithmException {
    // The key spec holds only the password. Salt and iteration count are not set at this stage.
    PBEKeySpec keySpec = new PBEKeySpec(password);
    SecretKeyFactory pbeFactory = getSecretKeyFactory(algId);
    return pbeFactory.generateSecret(keySpec);
  }

  /**
   * Get an OutputStreamMacEngine object.
   *
   * @param macAlgId The algorithm ID of the MAC.
   * @param macKey The key to use..
   * @param params The parameters to use.
   * @param out The output stream to wrap.
   * @return OutputStreamMacEngine object.
   * @exception InvalidAlgorithmParameterException If an inappropriate MAC ID.
   * @exception InvalidKeyException If the key is not valid
   *         for the specified Mac implementation.
   * @exception NoSuchAlgorithmException If the corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public OutputStreamMacEngine getOutputStreamMacEngine(AlgorithmID macAlgId,
                                  Key macKey, AlgorithmParameterSpec params, OutputStream out)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    // The key is required here, whereas getMac would return an unkeyed Mac for a null key.
    if (macKey == null) {
      throw new NullPointerException("Mac key must not be null!");
    }
    Mac mac = getMac(macAlgId, macKey, params);
    return new u(out, mac);
  }

  /**
   * Get an OutputStreamHashEngine object.
   *
   * @param hashAlgId The algorithm ID of the digest.
   * @param out The output stream to wrap.
   * @return OutputStreamHashEngine object.
   * @exception NoSuchAlgorithmException If the corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(AlgorithmID hashAlgId, OutputStream out)
    throws NoSuchAlgorithmException {
    MessageDigest messageDigest = getMessageDigest(hashAlgId);
    return new h(out, messageDigest);
  }

  /**
   * Get an OutputStreamCompressEngine object.
   *
   * @param compressAlgId The algorithm ID of the compressor.
   * @param out The output stream to wrap.
   * @param mode compress or decompress mode ({@link #COMPRESS}
   *             or {@link #DECOMPRESS}).
   * @return OutputStreamCompressEngine object.
   * @exception NoSuchAlgorithmException If the corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public OutputStreamCompressEngine getOutputStreamCompressEngine(AlgorithmID compressAlgId,
                                  OutputStream out, int mode) throws  NoSuchAlgorithmException {
    // Only zlib is supported, and any other compression ID throws.
    if (compressAlgId.equals(CMSAlgorithmID.zlib_compress)) {
      return new w(out, mode);
    }
    throw new NoSuchAlgorithmException("Algorithm " + compressAlgId.getAlgorithm().getName() + " not available!");
  }

  /**
   * Gets a PublicKey from an ASN.1 SubjectPublicKeyInfo structure.
   *
   * @param subjectPublicKeyInfoASN
   *          The ASN.1 SubjectPublicKeyInfo structure.
   * @return An instance of the public key stored in the ASN.1 representation.
   * @exception CMSException If the public key cannot be created.
   */
  public PublicKey getOriginatorPublicKey(ASN1Object subjectPublicKeyInfoASN) throws CMSException {
    PublicKey out = null;
    X509EncodedKeySpec pubKeySpec;
    KeyFactory keyFactory;
    AlgorithmID keyAlgId = null;
    try {
      // The key spec needs the full DER SubjectPublicKeyInfo, while the key factory is chosen from
      // its first component, the algorithm identifier.
      pubKeySpec = new X509EncodedKeySpec(DerCoder.encode(subjectPublicKeyInfoASN));
      keyAlgId = new AlgorithmID(subjectPublicKeyInfoASN.getComponentAt(0));
      keyFactory = getKeyFactory(keyAlgId);
      out = keyFactory.generatePublic(pubKeySpec);
    }
    catch (CodingException e) {
      throw new CMSException("Invalid key encoding: " + e.getMessage());
    }
    catch (NoSuchAlgorithmException e) {
      throw new CMSException("No KeyFactory for " + keyAlgId.getAlgorithm().getName());
    }
    catch (InvalidKeySpecException e) {
      throw new CMSException("Invalid key encoding: " + e.getMessage());
    }
    return out;
  }

  /**
   * Parse a comma-separated list of MIC algorithms, returning an array
   * of <code>AlgorithmID</code>s.
   * @param micalgs A comma-separated list of MIC algorithms (i.e.
   *          "sha1,sha-1,sha1-md5")
   * @return An array of
   *           <code>AlgorithmID</code>s, empty if none found
   */
  public AlgorithmID[] getMicAlgs(String micalgs) {
    AlgorithmID[] algids;
    AlgorithmID algid;
    StringTokenizer st;
    String strmicalg;
    Vector vmicalg = new Vector();
    if (micalgs != null) {
      st = new StringTokenizer(micalgs, ",");
      while (st.hasMoreTokens()) {
        // Tokens are trimmed, so "sha1, md5" yields two IDs. Unknown names are dropped silently,
        // so the result may be shorter than the list or empty.
        strmicalg = st.nextToken().trim();
        algid = parseAlgorithmId(strmicalg);
        if (algid != null) {
          vmicalg.addElement(algid);
        }
      }
    } // end if
    algids = new AlgorithmID[vmicalg.size()];
    vmicalg.copyInto(algids);
    return algids;
  }


  /**
   * Parse the given string finding the corresponding algorithm ID.
   * @return An algorithm ID or null if none found
   */
  private static AlgorithmID parseAlgorithmId(String strmicaldg) {
    AlgorithmID algid = null;
    if (strmicaldg != null) {
      if (strmicaldg.equalsIgnoreCase("SHA") ||
          strmicaldg.equalsIgnoreCase("SHA-1") || strmicaldg.equalsIgnoreCase("SHA1") ||
          strmicaldg.equalsIgnoreCase("RSA-SHA1")) {
        // A clone is returned so that callers can change parameters without altering the shared
        // static AlgorithmID.
        algid = (AlgorithmID)AlgorithmID.sha1.clone();
      }
      else if (strmicaldg.equalsIgnoreCase("MD5") || strmicaldg.equalsIgnoreCase("RSA-MD5")) {
        algid = (AlgorithmID)AlgorithmID.md5.clone();
      }
      else {
        // arbitrary algorithm ID
        algid = AlgorithmID.getAlgorithmID(strmicaldg.toUpperCase(Locale.US));
        if (algid != null) {
          algid = (AlgorithmID)algid.clone();
        }
      }
    } // end if
    return algid;
  }


  /**
   * Get a {@link java.security.MessageDigest MessageDigest} object.
   *
   * @param hashAlgId The algorithm ID of the digest.
   * @return MessageDigest object.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public MessageDigest getMessageDigest(AlgorithmID hashAlgId)
    throws NoSuchAlgorithmException {
    MessageDigest messageDigest = null;

    if (providerName_ != null) {
      try {
        messageDigest = hashAlgId.getMessageDigestInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (messageDigest == null) {
      messageDigest = hashAlgId.getMessageDigestInstance();
    }
    return messageDigest;
  }

  /**
   * Get a new {@link javax.crypto.Mac Mac} object.
   *
   * @param macAlgName The alorithm name of the MAC.
   * @param macKey The key to use. If null, no init is performed.
   * @param params The parameters to use. If null and macKey not null,
   *               the Mac will be inited only with key.
   * @return Mac object.
   * @exception InvalidAlgorithmParameterException If algorithm parameters are invalid.
   * @exception InvalidKeyException If the key is not valid
   *         for the specified Mac implementation.
   * @exception NoSuchAlgorithmException If the corresponding algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Mac getMac(String macAlgName, Key macKey, AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    Mac mac = null;

    // create new Instance
    if (providerName_ != null) {
      try {
        mac = Mac.getInstance(macAlgName, providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (mac == null) {
      mac = Mac.getInstance(macAlgName);
    }

    // init only if key is given
    if (macKey != null) {
      // A null params initialises with the key alone, so the provider applies its defaults.
      if (params == null) {
        mac.init(macKey);
      }
      else {
        mac.init(macKey, params);
      }
    }
    return mac;
  }

  /**
   * Get a new {@link javax.crypto.Mac Mac} object.
   *
   * @param macAlgId The algorithm id of the MAC.
   * @param macKey The key to use. If null, no init is performed.
   * @param params The parameters to use. If null and macKey not null,
   *               the Mac will be inited only with key.
   * @return MAC object for usage.
   * @exception InvalidAlgorithmParameterException If algorithm parameters are invalid.
   * @exception InvalidKeyException If the key is not valid
   *         for the specified Mac implementation.
   * @exception NoSuchAlgorithmException If the corresponding algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Mac getMac(AlgorithmID macAlgId, Key macKey, AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    Mac mac = null;

    // create new Instance
    if (providerName_ != null) {
      try {
        mac = macAlgId.getMacInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (mac == null) {
      mac = macAlgId.getMacInstance();
    }

    // init only if key is given
    if (macKey != null) {
      if (params == null) {
        mac.init(macKey);
      }
      else {
        mac.init(macKey, params);
      }
    }
    return mac;
  }


  /**
   * Get a {@link java.security.KeyPairGenerator KeyPairGenerator} object.
   *
   * @param algId The algorithm to use by {@link java.security.KeyPairGenerator KeyPairGenerator} factory.
   * @return KeyPairGenerator object.
   * @exception NoSuchAlgorithmException If algorithm not found in installed crypto providers.
   */
  public KeyPairGenerator getKeyPairGenerator(AlgorithmID algId)
    throws NoSuchAlgorithmException {
    if (providerName_ != null) {
      try {
        return algId.getKeyPairGeneratorInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    return algId.getKeyPairGeneratorInstance();
  }

  /**
   * Get a CMS-level {@link javax.crypto.KeyGenerator KeyGenerator} object.
   *
   * @param keyGenAlgId The algorithm to use by {@link javax.crypto.KeyGenerator KeyGenerator} factory.
   * @param keySize The size of key, or -1 to use the default size.
   * @return KeyGenerator object.
   * @exception NoSuchAlgorithmException If algorithm not found in installed crypto providers.
   */
  public KeyGenerator getKeyGenerator(AlgorithmID keyGenAlgId, int keySize)
    throws NoSuchAlgorithmException {
    KeyGenerator keyGenerator = null;

    // create new Instance
    if (providerName_ != null) {
      try {
        keyGenerator = keyGenAlgId.getKeyGeneratorInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (keyGenerator == null) {
      keyGenerator = keyGenAlgId.getKeyGeneratorInstance();
    }

    // take the key size of AES from the algorithm ID
    if (keySize == -1) {
      // Only the three AES CBC IDs imply a size. For example, aes192_CBC with keySize -1
      // initialises the generator with 192 bits, while other algorithms keep the provider default.
      if (keyGenAlgId.equals(AlgorithmID.aes256_CBC)) {
        keySize = 256;
      }
      else if (keyGenAlgId.equals(AlgorithmID.aes192_CBC)) {
        keySize = 192;
      }
      else if (keyGenAlgId.equals(AlgorithmID.aes128_CBC)) {
        keySize = 128;
      }
    }

    // init
    if (keySize == -1) {
      keyGenerator.init(getSecureRandom());
    }
    else {
      keyGenerator.init(keySize, getSecureRandom());
    }

    return keyGenerator;
  }

  /**
   * Get a CMS-level {@link javax.crypto.KeyGenerator KeyGenerator} object.
   *
   * @param keyGenAlgId The algorithm to use by {@link javax.crypto.KeyGenerator KeyGenerator} factory.
   * @param params The params to use.
   * @return KeyGenerator object for usage.
   * @exception InvalidAlgorithmParameterException When algorithm parameters are invalid.
   * @exception NoSuchAlgorithmException If algorithm not found in installed crypto providers.
   */
  public KeyGenerator getKeyGenerator(AlgorithmID keyGenAlgId, AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
    KeyGenerator keyGenerator = null;

    // create new Instance
    if (providerName_ != null) {
      try {
        keyGenerator = keyGenAlgId.getKeyGeneratorInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (keyGenerator == null) {
      keyGenerator = keyGenAlgId.getKeyGeneratorInstance();
    }

    // init
    keyGenerator.init(params, getSecureRandom());

    return keyGenerator;
  }

  /**
   * Get a CMS-level {@link java.security.KeyFactory KeyFactory} object.
   *
   * @param keyAlgId The algorithm to use by {@link java.security.KeyFactory KeyFactory} factory.
   * @return KeyFactory object.
   * @exception NoSuchAlgorithmException If algorithm not found in installed crypto providers.
   */
  public KeyFactory getKeyFactory(AlgorithmID keyAlgId)
    throws NoSuchAlgorithmException {
    if (providerName_ != null) {
      try {
        return keyAlgId.getKeyFactoryInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    return keyAlgId.getKeyFactoryInstance();
  }

  /**
   * Get a CMS-level {@link javax.crypto.KeyAgreement KeyAgreement} object.
   *
   * @param keyAgreeAlgId The algorithm to use by {@link javax.crypto.KeyAgreement KeyAgreement} factory.
   * @param senderPrivate The sender's private key.
   * @param params The parameters to initialize the key agreement with.
   * @return KeyAgreement object for usage.
   * @exception InvalidAlgorithmParameterException If the parameters are invalid.
   * @exception InvalidKeyException If the given key cannot be processed.
   * @exception NoSuchAlgorithmException If algorithm not found in installed crypto providers.
   */
  public KeyAgreement getKeyAgreement(AlgorithmID keyAgreeAlgId, Key senderPrivate, AlgorithmParameterSpec params)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
    KeyAgreement keyAgreement = null;

    // create new Instance
    if (providerName_ != null) {
      try {
        keyAgreement = keyAgreeAlgId.getKeyAgreementInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (keyAgreement == null) {
      keyAgreement = keyAgreeAlgId.getKeyAgreementInstance();
    }

    // init
    keyAgreement.init(senderPrivate, params, getSecureRandom());

    return keyAgreement;
  }

  /**
   * Get an InputStreamMacEngine object.
   *
   * @param macAlgId The algorithm ID of the MAC.
   * @param macKey The key to use..
   * @param params The parameters to use.
   * @param in The input stream to wrap.
   * @return InputStreamMacEngine object.
   * @exception InvalidAlgorithmParameterException If an inappropriate MAC ID.
   * @exception InvalidKeyException If the key is not valid
   *         for the specified Mac implementation.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public InputStreamMacEngine getInputStreamMacEngine(AlgorithmID macAlgId, Key macKey,
                                  AlgorithmParameterSpec params, InputStream in)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    if (macKey == null) {
      throw new NullPointerException("Mac key must not be null!");
    }
    Mac mac = getMac(macAlgId, macKey, params);
    return new o(in, mac);
  }

  /**
   * Get an InputStreamHashEngine object.
   *
   * @param hashAlgId The algorithm ID of the digest.
   * @param in The input stream to wrap.
   * @return InputStreamHashEngine object.
   * @exception NoSuchAlgorithmException If the corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public InputStreamHashEngine getInputStreamHashEngine(AlgorithmID hashAlgId,
                                  InputStream in) throws NoSuchAlgorithmException {
    MessageDigest messageDigest = getMessageDigest(hashAlgId);
    return new i(in, messageDigest);
  }

  /**
   * Get an InputStreamCompressEngine object.
   *
   * @param compressAlgId The algorithm ID of the compressor.
   * @param in The InputStream to wrap.
   * @param mode compress or decompress mode ({@link #COMPRESS}
   *             or {@link #DECOMPRESS}).
   * @param bufsize The size of the buffer to use.
   * @return InputStreamCompressEngine object.
   * @exception NoSuchAlgorithmException If the corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public InputStreamCompressEngine getInputStreamCompressEngine(AlgorithmID compressAlgId,
                                  InputStream in, int mode, int bufsize) throws  NoSuchAlgorithmException {
    if (compressAlgId.equals(CMSAlgorithmID.zlib_compress)) {
      return new r(in, mode, bufsize);
    }
    throw new NoSuchAlgorithmException("Algorithm " + compressAlgId.getAlgorithm().getName() + " not available!");
  }

  /**
   * Get an InputStreamCipherEngine object.
   *
   * @param cryptAlgId The algorithm ID of the cipher.
   * @param mode The cipher mode ({@link #CIPHER_ENCRYPT}, {@link #CIPHER_DECRYPT}, ...).
   * @param key The crypt key.
   * @param params The parameters to use.
   * @return InputStreamCipherEngine object.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public InputStreamCipherEngine getInputStreamCipherEngine(AlgorithmID cryptAlgId,
                                  int mode, Key key, AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    j inCipherEngine = new j();
    inCipherEngine.initCipher(cryptAlgId, mode, key, params);
    // The IV is written back only for encryption or wrapping, and only when the algorithm ID has
    // no parameters yet. Existing parameters are never replaced here.
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // return IV to caller..
      if (cryptAlgId.getParameter() == null) {
        AlgorithmParameters nParams = inCipherEngine.getParameters();
        if (nParams != null) {
          // Storing the engine's parameters in cryptAlgId lets the recipient decrypt with the same
          // IV. The caller's AlgorithmID instance is modified.
          cryptAlgId.setAlgorithmParameters(nParams);
        }
      }
    }
    return inCipherEngine;
  }


  /**
   * Get an InputStreamCipherEngine object.
   *
   * @param cryptAlgId The algorithm ID of the cipher.
   * @param mode The cipher mode ({@link #CIPHER_ENCRYPT}, {@link #CIPHER_DECRYPT}, ...).
   * @param key The crypt key.
   * @param params The parameters to use.
   * @return InputStreamCipherEngine object.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public InputStreamCipherEngine getInputStreamCipherEngine(AlgorithmID cryptAlgId,
                                  int mode, Key key, AlgorithmParameters params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    j inCipherEngine = new j();
    inCipherEngine.initCipher(cryptAlgId, mode, key, params);
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // return IV to caller..
      if (cryptAlgId.getParameter() == null) {
        AlgorithmParameters nParams = inCipherEngine.getParameters();
        if (nParams != null) {
          cryptAlgId.setAlgorithmParameters(nParams);
        }
      }
    }
    return inCipherEngine;
  }

  /**
   * Get the hash for the given input according to the given algorithm.
   *
   * @param digestAlgId The AlgorithmId specifying the algorithm to be used.
   * @param buf The buffer containing the data.
   * @return The byte array representation of the hash for the given input.
   * @exception java.security.NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public byte[] getHash(AlgorithmID digestAlgId, byte[] buf)
    throws NoSuchAlgorithmException {
    MessageDigest messageDigest = getMessageDigest(digestAlgId);
    return messageDigest.digest(buf);
  }


  /**
   * Get the {@link javax.crypto.Cipher Cipher} object using given cipher.
   *
   * @param cryptAlgName The name of the cryptographic algorithm.
   * @param mode The cipher mode; if {@link #CIPHER_NONE}, the cipher is not initialized.
   * @param key The crypt key.
   * @param params The parameters to use. May be null.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Cipher getCipher(String cryptAlgName, int mode, Key key,
                          AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    Cipher cipher = null;

    // map the RSA PKCS#1 variants to the plain transformation name
    if (cryptAlgName.startsWith(SecurityProvider.ALG_CIPHER_RSA)) {
      cryptAlgName = SecurityProvider.ALG_CIPHER_RSA;
    }

    // get cipher
    if (providerName_ != null) {
      try {
        // The named provider is tried first. Any failure, including an unknown provider, leaves
        // cipher null, so lookup falls back to every installed provider.
        cipher = Cipher.getInstance(cryptAlgName, providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (cipher == null) {
      try {
        cipher = Cipher.getInstance(cryptAlgName);
      }
      catch (NoSuchPaddingException ex) {
        // A padding lookup failure is reported as NoSuchAlgorithmException, which keeps the
        // exception signature of the method unchanged.
        throw new NoSuchAlgorithmException(ex.toString());
      }
    }

    // initialize cipher
    if (mode != CIPHER_NONE) {
      // An unknown internal mode converts to -1, which Cipher.init rejects.
      int cipherMode = convertCipherMode(mode);
      if (params == null) {
        cipher.init(cipherMode, key, getSecureRandom());
      }
      else {
        cipher.init(cipherMode, key, params, getSecureRandom());
      }
    }
    return cipher;
  }

  /**
   * Get the {@link javax.crypto.Cipher Cipher} object using given cipher.
   *
   * @param cryptAlgName The name of the cryptographic algorithm.
   * @param mode The cipher mode; if {@link #CIPHER_NONE}, the cipher is not initialized.
   * @param key The crypt key.
   * @param params The parameters to use. May be null.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Cipher getCipher(String cryptAlgName, int mode, Key key,
                          AlgorithmParameters params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    Cipher cipher = null;

    // map the RSA PKCS#1 variants to the plain transformation name
    if (cryptAlgName.startsWith(SecurityProvider.ALG_CIPHER_RSA)) {
      cryptAlgName = SecurityProvider.ALG_CIPHER_RSA;
    }

    // get cipher
    if (providerName_ != null) {
      try {
        cipher = Cipher.getInstance(cryptAlgName, providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (cipher == null) {
      try {
        cipher = Cipher.getInstance(cryptAlgName);
      }
      catch (NoSuchPaddingException ex) {
        throw new NoSuchAlgorithmException(ex.toString());
      }
    }

    // initialize cipher
    if (mode != CIPHER_NONE) {
      int cipherMode = convertCipherMode(mode);
      if (params == null) {
        cipher.init(cipherMode, key, getSecureRandom());
      }
      else {
        cipher.init(cipherMode, key, params, getSecureRandom());
      }
    }
    return cipher;
  }


  /**
   * Get the {@link javax.crypto.Cipher Cipher} object using given cipher
   * with initialized parameters. If mode is DECRYPT or UNWRAP, <code>cryptAlgId</code>
   * should already hold the parameters (especially the IV).<br>
   * If mode is ENCRYPT or WRAP, the parameters of the cipher are set into
   * <code>cryptAlgId</code> after the cipher has been initialized.
   *
   * @param cryptAlgId The algorithm id and  parameters of the cryptographic algorithm.
   * @param mode The cipher mode; if {@link #CIPHER_NONE}, the cipher is not initialized.
   * @param key The crypt key.
   * @param params The parameters to use. May be null.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Cipher getCipher(AlgorithmID cryptAlgId, int mode, Key key,
                          AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    Cipher cipher = null;

    // convert mode
    int cipherMode = convertCipherMode(mode);

    // get cipher
    if (providerName_ != null) {
      try {
        cipher = cryptAlgId.getCipherInstance(providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    if (cipher == null) {
      cipher = cryptAlgId.getCipherInstance();
    }

    // initialize cipher
    if (mode != CIPHER_NONE) {

      // The parameters are resolved in order: the explicit spec first, then the spec from the
      // overridable getAlgorithmParameterSpec, then, for decryption and unwrapping only, the raw
      // ASN.1 parameter of the algorithm ID.
      if (params == null) {
        try {
          // first try to get the parameter spec for the given AlgorithmId
          params = getAlgorithmParameterSpec(cryptAlgId);
        }
        catch (InvalidParameterSpecException np) {
          throw new InvalidAlgorithmParameterException("Error getting parameters from AlgorithmID: " + np.getMessage());
        }
      }
      // When encrypting or wrapping, null params are allowed so that the provider generates a
      // fresh IV. Decryption instead needs the IV that was stored in the algorithm ID.
      if ((mode == CIPHER_DECRYPT || mode == CIPHER_UNWRAP) && params == null) {
        // try to get parameters from AlgorithmID
        ASN1Object algIdParams = cryptAlgId.getParameter();
        if (algIdParams != null) {
          // An OCTET STRING parameter is taken to be an IV, as with CBC content encryption where
          // the IV is the sole parameter.
          if (algIdParams.isA(ASN.OCTET_STRING)) {
            // default => assume IV
            params = new IvParameterSpec((byte[])algIdParams.getValue());
          }
          else if (!algIdParams.isA(ASN.NULL)) {
            // if it was a NULL parameter, just don't use any parameters, for other cases abort
            throw new InvalidAlgorithmParameterException(
              "Cannot initialize cipher with unknown parameters from AlgorithmID!");
          }
        }
      }
      // Passing a null spec here lets the provider pick defaults or a random IV from the
      // SecureRandom.
      cipher.init(cipherMode, key, params, getSecureRandom());

      // After encryption or wrapping, the provider's chosen parameters (typically the generated
      // IV) are written back into cryptAlgId. The recipient depends on them, so the algorithm ID
      // passed in is modified by this call.
      if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
        AlgorithmParameters nParams = cipher.getParameters();
        if (nParams != null) {
          cryptAlgId.setAlgorithmParameters(nParams);
        }
        else if (cryptAlgId.getParameter() == null) {
          // no AlgorithmParameters available, use the IV as parameter
          byte[] iv = cipher.getIV();
          if (iv != null) {
            cryptAlgId.setParameter(new OCTET_STRING(iv));
          }
        }
      }
    }
    return cipher;
  }


  /**
   * Get the {@link javax.crypto.Cipher Cipher} object using given cipher
   * with initialized parameters. If mode is DECRYPT or UNWRAP, <code>cryptAlgId</code>
   * should already hold the parameters (especially the IV).<br>
   * If mode is ENCRYPT or WRAP, the parameters of the cipher are set into
   * <code>cryptAlgId</code> after the cipher has been initialized.
   *
   * @param cryptAlgId The algorithm id and  parameters of the cryptographic algorithm.
   * @param mode The cipher mode; if {@link #CIPHER_NONE}, the cipher is not initialized.
   * @param key The crypt key.
   * @param params The parameters to use. May be null.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public Cipher getCipher(AlgorithmID cryptAlgId, int mode, Key key,
                          AlgorithmParameters params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    Cipher cipher = null;

    // Missing parameters are first derived from the algorithm ID itself, because a DECRYPT call
    // needs the IV that the sender stored there.
    if (params == null) {
      params = getAlgorithmParameters(cryptAlgId);
    }

    if (params == null) {
      // When there are still no parameters, this delegates to the spec-based overload, which also
      // covers the OCTET STRING IV fallback and writes the IV back on encryption.
      cipher = getCipher(cryptAlgId, mode, key, (AlgorithmParameterSpec)null);
    }
    else {
      // get cipher
      if (providerName_ != null) {
        try {
          cipher = cryptAlgId.getCipherInstance(providerName_);
        }
        catch (Exception ex) {
          // fall through, try with other provider
        }
      }
      if (cipher == null) {
        cipher = cryptAlgId.getCipherInstance();
      }

      // initialize cipher
      if (mode != CIPHER_NONE) {
        int cipherMode = convertCipherMode(mode);

        cipher.init(cipherMode, key, params, getSecureRandom());
        if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
          AlgorithmParameters nParams = cipher.getParameters();
          if (nParams != null) {
            cryptAlgId.setAlgorithmParameters(nParams);
          }
          else if (cryptAlgId.getParameter() == null) {
            // Here params is always non-null, because the null case took the branch above. The
            // given parameters are therefore stored whenever the cipher reports none and the ID is
            // empty.
            if (params != null) {
              // use the given parameters
              cryptAlgId.setAlgorithmParameters(params);
            }
            else {
              // no AlgorithmParameters available, use the IV as parameter
              byte[] iv = cipher.getIV();
              if (iv != null) {
                cryptAlgId.setParameter(new OCTET_STRING(iv));
              }
            }
          }
        } // end if CIPHER_ENCRYPT
      } // end if mode != CIPHER_NONE
    }
    return cipher;
  }

  /**
   * Get the {@link iaik.cms.ByteArrayCipherEngine ByteArrayCipherEngine} object using given cipher.
   * The engine is ready to use.
   *
   * @param cryptAlgId The algorithm id and  parameters of the cryptographic algorithm.
   * @param mode The cipher mode.
   * @param key The crypt key.
   * @param params The parameters to use. May be null.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public ByteArrayCipherEngine getByteArrayCipherEngine(AlgorithmID cryptAlgId, int mode, Key key,
                          AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    l byteCipherEngine = new l();
    byteCipherEngine.initCipher(cryptAlgId, mode, key, params);
    // This follows the same write-back rule as the stream engine. Parameters are stored into an
    // empty algorithm ID after encrypt or wrap, so that they travel with the ciphertext.
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // return IV to caller..
      if (cryptAlgId.getParameter() == null) {
        AlgorithmParameters nParams = byteCipherEngine.getParameters();
        if (nParams != null) {
          cryptAlgId.setAlgorithmParameters(nParams);
        }
      }
    }
    return byteCipherEngine;
  }

  /**
   * Get the {@link iaik.cms.ByteArrayCipherEngine ByteArrayCipherEngine} object using given cipher.
   * The engine is ready to use.
   *
   * @param cryptAlgId The algorithm id and  parameters of the cryptographic algorithm.
   * @param mode The cipher mode.
   * @param key The crypt key.
   * @param params The parameters to use. May be null.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid.
   * @exception InvalidKeyException The key is invalid.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public ByteArrayCipherEngine getByteArrayCipherEngine(AlgorithmID cryptAlgId, int mode, Key key,
                          AlgorithmParameters params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    l byteCipherEngine = new l();
    byteCipherEngine.initCipher(cryptAlgId, mode, key, params);
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // return IV to caller..
      if (cryptAlgId.getParameter() == null) {
        AlgorithmParameters nParams = byteCipherEngine.getParameters();
        if (nParams != null) {
          cryptAlgId.setAlgorithmParameters(nParams);
        }
      }
    }
    return byteCipherEngine;
  }


  /**
   * Get uninitialized {@link java.security.AlgorithmParameters AlgorithmParameters}
   * for the specified algorithm. The {@link AlgorithmParameters#init init}
   * method has to be invoked after invocation of this method.
   *
   * @param algorithm The String representation of the encryption algorithm.
   * @return The {@link java.security.AlgorithmParameters AlgorithmParameters}, or null
   *         if no provider name is set.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public AlgorithmParameters getAlgorithmParameters(String algorithm)
    throws NoSuchAlgorithmException {
    AlgorithmParameters algParams = null;
    if (providerName_ != null) {
      // A failure with the named provider falls back to any provider. If no provider name is set,
      // null is returned without any lookup.
      try {
        algParams = AlgorithmParameters.getInstance(algorithm, providerName_);
      }
      catch (Exception ex) {
        algParams = AlgorithmParameters.getInstance(algorithm);
      }
    }
    return algParams;
  }


  /**
   * Get the {@link java.security.AlgorithmParameters AlgorithmParameters}
   * corresponding to the specified algorithm and implementation.
   *
   * @param algorithmId The AlgorithmId of the encryption algorithm.
   * @param implementation The String representation of the implementation.
   * @return The {@link java.security.AlgorithmParameters AlgorithmParameters}.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public AlgorithmParameters getAlgorithmParameters(AlgorithmID algorithmId,
                    String implementation) throws NoSuchAlgorithmException {
    // The provider name is passed through as it stands, and it may be null.
    return algorithmId.getAlgorithmParameters(implementation, providerName_);
  }


  /**
   * Get the {@link java.security.AlgorithmParameters AlgorithmParameters}
   * corresponding to the specified AlgorithmID.
   *
   * @param algorithmID The AlgorithmID of the encryption algorithm.
   * @return The {@link java.security.AlgorithmParameters AlgorithmParameters}.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public AlgorithmParameters getAlgorithmParameters(AlgorithmID algorithmID)
    throws NoSuchAlgorithmException {
    if (providerName_ != null) {
      try {
        return algorithmID.getAlgorithmParameters(null, providerName_);
      }
      catch (Exception ex) {
        // fall through, try with other provider
      }
    }
    return algorithmID.getAlgorithmParameters();
  }


  /**
   * Get the {@link java.security.spec.AlgorithmParameterSpec AlgorithmParameterSpec}
   * corresponding to the specified AlgorithmID.
   * May be overridden in case you know proprietary {@link java.security.spec.AlgorithmParameterSpec AlgorithmParameterSpec}
   * algorithms. This implementation always returns null.
   *
   * @param algorithmID The AlgorithmID of the algorithm.
   * @return The {@link java.security.spec.AlgorithmParameterSpec AlgorithmParameterSpec}.
   * @exception InvalidParameterSpecException If the parameters are invalid.
   */
  public AlgorithmParameterSpec getAlgorithmParameterSpec(AlgorithmID algorithmID)
    throws InvalidParameterSpecException {
    // This returns null in this class, so the callers above take their parameters from the
    // algorithm ID or from the provider.
    return null;
  }

  /**
   * Get the ASN.1 representation of the encoding of the given public key.
   *
   * @param pubKey The public key.
   * @return The decoded ASN.1 structure of the key encoding.
   * @exception iaik.cms.CMSException If the key encoding cannot be decoded.
   */
  public ASN1Object getASN1OriginatorPublicKey(PublicKey pubKey)
     throws CMSException {
    ASN1Object pub;
    try {
      pub = DerCoder.decode(pubKey.getEncoded());
    }
    catch (CodingException ex) {
      throw new CMSException(ex.toString());
    }

    return pub;
  }

  /**
   * Get an asymmetric keypair suitable for a specific recipient.
   * This implementation always throws a NoSuchAlgorithmException.
   *
   * @param keyAgreeAlgId The KeyAgreement Algorithm to use.
   * @param recipPublicKey The recipient's public key.
   * @return A (probably ephemeral) keypair yielding a key usable for the recipient's
   *         public Key.
   * @exception InvalidAlgorithmParameterException If an appropriate keypair cannot be generated.
   * @exception InvalidKeyException If recipient public key does not match.
   * @exception NoSuchAlgorithmException When required algorithm not installed.
   */
  public KeyPair generateKeyAgreementKeyPair(AlgorithmID keyAgreeAlgId, PublicKey recipPublicKey)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    // Generating parameters from a public key is provider specific, so the base class always
    // refuses.
    throw new NoSuchAlgorithmException("Cannot provider independently init key agreement key pair generator with parameters from " + "public key!");
  }

  /**
   * Generate a symmetric key for the given algorithm
   * using the given parameters.
   *
   * @param keyAgreeAlgId The algorithm to use.
   * @param algParams The parameters to use.
   * @return A valid symmetric secret key generated.
   * @exception InvalidAlgorithmParameterException If an appropriate secret key cannot be generated.
   * @exception NoSuchAlgorithmException When required algorithm not installed.
   */
  public SecretKey generateKey(AlgorithmID keyAgreeAlgId, AlgorithmParameterSpec algParams)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
    KeyGenerator generator = getKeyGenerator(keyAgreeAlgId, algParams);
    return generator.generateKey();
  }

  /**
   * Generate a symmetric key for the given algorithm
   * with the given key size.
   *
   * @param keyAgreeAlgId The algorithm to use.
   * @param keySize The size of key, or -1 to use the default size.
   * @return A valid symmetric secret key generated.
   * @exception NoSuchAlgorithmException When required algorithm not installed.
   */
  public SecretKey generateKey(AlgorithmID keyAgreeAlgId, int keySize)
    throws NoSuchAlgorithmException {
    KeyGenerator generator = getKeyGenerator(keyAgreeAlgId, keySize);
    return generator.generateKey();
  }

  /**
   * Encrypt the symmetric key with the recipient's asymmetric public key.
   *
   * @param senderSymmetricKey The symmetric key to encrypt.
   * @param keyEncryptionAlgID The asymmetric key encryption algorithm and parameters to use.
   * @param recipPublicKey The recipient's public key.
   * @return The encrypted key data.
   * @exception InvalidKeyException If the key cannot be encrypted.
   * @exception NoSuchPaddingException When required padding not installed.
   * @exception BadPaddingException If wrong padding found.
   * @exception NoSuchAlgorithmException When required algorithm not installed.
   */
  public byte[] encryptKey(SecretKey senderSymmetricKey, AlgorithmID keyEncryptionAlgID,
                             PublicKey recipPublicKey)
    throws BadPaddingException, NoSuchPaddingException, InvalidKeyException,
           NoSuchAlgorithmException {
    byte output[] = null;
    Cipher cipher = null;

    // encrypt the sender's content encryption key using the recipient's public key
    String implName = keyEncryptionAlgID.getImplementationName();
    try {
      // Only an implementation name that is the very same "RSA" String instance uses the fixed
      // PKCS#1 v1.5 cipher. Every other name, OAEP for example, goes through the algorithm ID with
      // its parameters.
      if (implName == IMPLEMENTATION_NAME_RSA) {
        cipher = getCipher(ALG_CIPHER_RSA_ENCRYPT, CIPHER_ENCRYPT, recipPublicKey, (AlgorithmParameters)null);
      }
      else {
        cipher = getCipher(keyEncryptionAlgID, CIPHER_ENCRYPT, recipPublicKey, (AlgorithmParameters)null);
      }
      // The whole encoded secret key is encrypted in one doFinal. For RSA it must fit within the
      // modulus size less the padding overhead.
      output = cipher.doFinal(senderSymmetricKey.getEncoded());
    }
    catch (InvalidAlgorithmParameterException ex) {
      // Parameter and block-size problems are reported as InvalidKeyException, because the method
      // does not declare those exception types.
      throw new InvalidKeyException("Invalid parameters: " + ex.getMessage());
    }
    catch (IllegalBlockSizeException ex) {
      throw new InvalidKeyException("Illegal block size: " + ex.getMessage());
    }
    return output;
  }


  /**
   * Decrypts the encrypted key with the given private key. The decrypted key
   * is returned as a secret key for <code>algorithm</code>.
   *
   * @return The decrypted  key.
   * @param encryptedKey The encrypted key data.
   * @param keyEncryptionAlgID The key encryption algorithm including init parameters.
   * @param recipPrivateKey The recipient private key.
   * @param algorithm The algorithm for the secret key to generate.
   * @exception InvalidKeyException When some error in init parameters occur.
   * @exception NoSuchPaddingException When required padding not installed.
   * @exception BadPaddingException If wrong padding found.
   * @exception NoSuchAlgorithmException if the necessary algorithm not installed.
   */
  public SecretKey decryptKey(final byte[] encryptedKey, AlgorithmID keyEncryptionAlgID,
                              PrivateKey recipPrivateKey, String algorithm)
    throws BadPaddingException, NoSuchPaddingException, InvalidKeyException,
           NoSuchAlgorithmException {
    byte[] decrypted = null;
    Cipher cipher = null;

    // decrypt the content encryption key using the recipient's private key
    String implName = keyEncryptionAlgID.getImplementationName();
    try {
      if (implName == IMPLEMENTATION_NAME_RSA) {
        cipher = getCipher(ALG_CIPHER_RSA_DECRYPT, CIPHER_DECRYPT, recipPrivateKey, (AlgorithmParameters)null);
      }
      else {
        cipher = getCipher(keyEncryptionAlgID, CIPHER_DECRYPT, recipPrivateKey, (AlgorithmParameters)null);
      }
      decrypted = cipher.doFinal(encryptedKey);
    }
    catch (InvalidAlgorithmParameterException ex) {
      throw new InvalidKeyException("Invalid parameters: " + ex.getMessage());
    }
    catch (IllegalBlockSizeException ex) {
      throw new InvalidKeyException("Illegal block size: " + ex.getMessage());
    }
    // The decrypted bytes become the key material directly, under the requested algorithm name. No
    // length or format check is made here.
    return new SecretKeySpec(decrypted, algorithm);
  }


  /**
   * Same as  {@link #decryptKey decryptKey(keyData, alg, privKey, "RAW")} only.
   *
   * @return The decrypted  key.
   * @param encryptedKey The encrypted key data.
   * @param keyEncryptionAlgID The key encryption alg including init parameters.
   * @param recipPrivateKey The recipient private key.
   * @exception InvalidKeyException When some error in init parameters occur.
   * @exception NoSuchPaddingException When required padding not installed.
   * @exception BadPaddingException If wrong padding found.
   * @exception NoSuchAlgorithmException if the necessary algorithm not installed.
   */
  public SecretKey decryptKey(byte[] encryptedKey, AlgorithmID keyEncryptionAlgID,
                              PrivateKey recipPrivateKey)
    throws BadPaddingException, NoSuchPaddingException, InvalidKeyException,
           NoSuchAlgorithmException {
    // "RAW" is used as the algorithm name when the caller does not state what the key is for.
    return decryptKey(encryptedKey, keyEncryptionAlgID, recipPrivateKey, "RAW");
  }


  /**
   * Generate a key encryption key by key agreement.
   * This implementation supports no key agreement method and always throws
   * a NoSuchAlgorithmException.
   *
   * @param keyAgreeAlgID The algorithm identifier of the key agreement algorithm to be used.
   * @param senderPrivateKey The private key of the sender.
   * @param recipPublicKey The public key of the recipient.
   * @return The key encryption key to be used to wrap the content encryption key.
   * @param keyEncAlgId The algorithm identifier of the key encryption algorithm.
   * @param keyLength The length of the key encryption key.
   * @param encryptInfo Additional keying material.
   * @param info Additional information for the key to create.
   * @exception InvalidAlgorithmParameterException If the parameters are invalid.
   * @exception InvalidKeyException When no valid key is delivered.
   * @exception NoSuchAlgorithmException When required algorithm not installed.
   */
  public SecretKey createSharedKeyEncryptionKey(AlgorithmID keyAgreeAlgID, PrivateKey senderPrivateKey,
                                         PublicKey recipPublicKey, AlgorithmID keyEncAlgId, int keyLength,
                                         byte[] encryptInfo, String info)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    // ESDH needs provider-specific parameter specs, so it gets its own message. Every key
    // agreement algorithm is rejected in this class.
    if (keyAgreeAlgID.equals(AlgorithmID.esdhKeyAgreement)) {
      throw new NoSuchAlgorithmException("Cannot provider independently init ESDH key agreement ESDHKEKParameterSpec! "+
                                         "You may use the IaikProvider");
    }

    throw new NoSuchAlgorithmException("Key Agreement method " + keyAgreeAlgID.getAlgorithm().getName() + " not supported!");
  }


  /**
   * Converts the cipher modes of this class ({@link #CIPHER_ENCRYPT}, {@link #CIPHER_DECRYPT},
   * {@link #CIPHER_WRAP}, {@link #CIPHER_UNWRAP}) to the JCE Cipher modes.
   *
   * @param internalMode The internal representation of the Cipher mode.
   * @return The int value for Cipher modes as used in JCE, or -1 for any other mode.
   */
  public static int convertCipherMode(int internalMode) {
    int result = -1;

    switch (internalMode) {
      case CIPHER_DECRYPT:
        result = Cipher.DECRYPT_MODE;
        break;

      case CIPHER_ENCRYPT:
        result = Cipher.ENCRYPT_MODE;
        break;

      case  CIPHER_UNWRAP:
        result = Cipher.UNWRAP_MODE;
        break;

      case CIPHER_WRAP:
        // The last case has no break, and none is needed. Any other value, including CIPHER_NONE,
        // leaves -1.
        result = Cipher.WRAP_MODE;
    }
    return result;
  }


  /**
   * Compresses or decompresses the given data.
   *
   * @param compressAlgId The AlgorithmID of the compressor to use.
   * @param unCompressedContent The content to process.
   * @param mode compress or decompress mode ({@link #COMPRESS}
   *             or {@link #DECOMPRESS}).
   * @return The processed data, or null if the content is null.
   * @exception java.io.IOException On stream errors.
   * @exception java.security.NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public byte[] compress(AlgorithmID compressAlgId, byte[] unCompressedContent, int mode)
    throws IOException, NoSuchAlgorithmException {

    byte[] compressed = null;
    // A null input returns null rather than an empty array.
    if (unCompressedContent != null) {
      // do compression
      InputStreamCompressEngine inCompressEngine = getInputStreamCompressEngine(compressAlgId,
                                   new ByteArrayInputStream(unCompressedContent),
                                   mode, 1024);
      // fire the compression
      ByteArrayOutputStream tmpBAOS = new ByteArrayOutputStream();
      // The whole content is pulled through the engine in memory, using a buffer of 1024 bytes.
      iaik.cms.Utils.copyStream(inCompressEngine.getInputStream(), tmpBAOS, null);
      compressed = tmpBAOS.toByteArray();
    }
    // done
    return compressed;
  }


  /**
   * Check that the private and the public key use the same domain parameters.
   *
   * @param aPrivate The private key.
   * @param senderPublic The public key.
   * @exception InvalidParameterException On difference.
   */
  public void checkDomainParameters(PrivateKey aPrivate, PublicKey senderPublic)
    throws InvalidParameterException {
    // DH keys are compared by the prime and the generator only. When either key carries no
    // parameters, the check passes.
    if (aPrivate.getAlgorithm().equalsIgnoreCase("DH")) {
      DHParameterSpec myParam = ((DHPrivateKey)aPrivate).getParams();
      DHParameterSpec senderParam = ((DHPublicKey)senderPublic).getParams();
      if (myParam != null && senderParam != null) {
        // compare both parameters
        if (!myParam.getP().equals(senderParam.getP()) || !myParam.getG().equals(senderParam.getG())) {
          throw new InvalidParameterException("Different domain parameters for DH!");
        }
      }
    }
    else {
      // compare the encoded parameters of the algorithm IDs of both keys
      try {
        // A PKCS#8 private key has its algorithm ID at index 1, after the version, while
        // SubjectPublicKeyInfo has it at index 0.
        ASN1Object asn1Priv = DerCoder.decode(aPrivate.getEncoded());
        AlgorithmID privAlgId =  new AlgorithmID(asn1Priv.getComponentAt(1));
        ASN1Object privParams = privAlgId.getParameter();
        if (privParams != null) {
          ASN1Object asn1Pub = DerCoder.decode(senderPublic.getEncoded());
          AlgorithmID pubAlgId =  new AlgorithmID(asn1Pub.getComponentAt(0));
          ASN1Object pubParams = pubAlgId.getParameter();
          if (pubParams != null) {
            // The parameters are compared as DER bytes. When either side has no parameters, the
            // keys are accepted.
            if (!CryptoUtils.equalsBlock(DerCoder.encode(privParams), DerCoder.encode(pubParams))) {
              throw new InvalidParameterException("Different domain parameters for " + aPrivate.getAlgorithm());
            }
          }
        }
      }
      catch (Exception ex) {
        throw new InvalidParameterException("Different domain parameters for " + aPrivate.getAlgorithm());
      }
    }
  }


  /**
   * Calculate a signature over the given signed attributes.
   *
   * @param signatureAlgId The algorithm id of the signature algorithm to use.
   * @param digestAlgId The AlgorithmID of the message digest (used only if signature is RSA*).
   * @param senderPrivate The signer's private key.
   * @param authenticatedSignedAttributesHash The data to be signed (hashed with digestAlgId if signature is RSA*).
   * @return The signature.
   * @exception SignatureException If signature error occurs.
   * @exception InvalidKeyException If key does not support the signature algorithm.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public byte[] calculateSignatureFromSignedAttributes(AlgorithmID signatureAlgId,
                                     AlgorithmID digestAlgId, PrivateKey senderPrivate, byte[] authenticatedSignedAttributesHash)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {

    byte[] result;
    String implName = signatureAlgId.getImplementationName();
    // The RSA detection here is the same as in the verify methods, so that signing and
    // verification route each algorithm ID the same way.
    if (implName == IMPLEMENTATION_NAME_RSA || implName.endsWith("/" + IMPLEMENTATION_NAME_RSA)) {
      // RSA signature scheme
      result = calculateSignatureFromHash(signatureAlgId, digestAlgId, senderPrivate,
                                          getHash(digestAlgId, authenticatedSignedAttributesHash));
    }
    else {
      // DSA and ECDSA signature scheme
      Signature sig = getSignature(signatureAlgId, SecurityProvider.SIGNATURE_SIGN, senderPrivate);
      AlgorithmParameterSpec spec;
      try {
        spec = getAlgorithmParameterSpec(signatureAlgId);
        if (spec != null) {
          sig.setParameter("", spec);
        }
      }
      catch (InvalidParameterSpecException np) {
        throw new NoSuchAlgorithmException("Error getting parameters from algorithm ID: " + np.toString());
      }
      // Parameters are read back from the engine only when none were supplied. This way,
      // parameters that the engine chose itself, if any, end up in signatureAlgId and are encoded
      // with the signature.
      if (spec == null) {
        try {
          // the signature engine may have created parameters;
          // set them into the algorithm ID
          Object aParams = sig.getParameter("");
          // Only an AlgorithmParameters result is stored. Any other object, or null, leaves the
          // algorithm ID unchanged.
          if (aParams != null && aParams instanceof AlgorithmParameters) {
            signatureAlgId.setAlgorithmParameters((AlgorithmParameters)aParams);
          }
        }
        catch (Exception e) {
          // don't interrupt signature process in any case..
          if (debug) {
            System.out.println("Error getting and setting signature algorithm parameters: ");
            e.printStackTrace();
          }
        }
      }
      sig.update(authenticatedSignedAttributesHash);
      // This branch returns directly, so the trailing return statement is reached only through the
      // RSA branch.
      return sig.sign();
    }
    return result;
  }


  /**
   * Calculate a signature for the already calculated hash.
   *
   * @param signatureAlgId The algorithm id of the signature algorithm to use.
   * @param digestAlgId The AlgorithmID of the message digest (used only if signature is RSA*).
   * @param senderPrivate The signer's private key.
   * @param authenticatedSignedAttributesHash The already calculated message digest.
   * @return The signature.
   * @exception SignatureException If signature error occurs.
   * @exception InvalidKeyException If key does not support the signature algorithm.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public byte[] calculateSignatureFromHash(AlgorithmID signatureAlgId,
                                     AlgorithmID digestAlgId, PrivateKey senderPrivate, byte[] authenticatedSignedAttributesHash)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {

    byte[] result;
    String implName = signatureAlgId.getImplementationName();
    if (implName == IMPLEMENTATION_NAME_RSA || implName.endsWith("/" + IMPLEMENTATION_NAME_RSA)) {
      // RSA signature scheme
      Cipher cipher;
      // For RSA PKCS#1 v1.5 the DigestInfo (algorithm ID plus hash) is built here and then
      // encrypted with the private key through the "Sign" cipher name. The verify side rebuilds
      // the same structure and compares the bytes.
      DigestInfo digestInfo = new DigestInfo(digestAlgId, authenticatedSignedAttributesHash);
      byte[] digestInfoBytes = digestInfo.toByteArray();
      try {
        // The CIPHER_ENCRYPT mode combined with a private key produces the signature value. The
        // "/Sign" suffix is reduced to the plain RSA transformation in getCipher.
        cipher = getCipher(ALG_CIPHER_RSA_SIGN, CIPHER_ENCRYPT, senderPrivate, (AlgorithmParameters)null);
        result = cipher.doFinal(digestInfoBytes);
      }
      catch (Exception ex) {
        // Any failure from the cipher is wrapped as a SignatureException, so callers handle one
        // exception type.
        throw new SignatureException("Cannot calculate RSA siganture: " + ex.toString());
      }
    }
    else {
      if (implName.equals(IMPLEMENTATION_NAME_RSA_PSS)) {
        // PSS signature scheme
        Signature sig = getSignature(ALG_SIGNATURE_RAWRSAPSS, SecurityProvider.SIGNATURE_SIGN, senderPrivate);
        AlgorithmParameterSpec spec = null;
        try {
          spec = getAlgorithmParameterSpec(signatureAlgId);
          if (spec != null) {
            sig.setParameter("", spec);
          }
        }
        catch (InvalidParameterSpecException np) {
          throw new NoSuchAlgorithmException("Error getting PSS parameters from algorithm ID: " + np.toString());
        }
        // The PSS engine may choose its own parameters when none are supplied. Those parameters
        // are copied into the algorithm ID so that the verifier can recover them.
        if (spec == null) {
          try {
            // the signature engine may have created parameters;
            // set them into the algorithm ID
            Object aParams = sig.getParameter("");
            if (aParams != null && aParams instanceof AlgorithmParameters) {
              signatureAlgId.setAlgorithmParameters((AlgorithmParameters)aParams);
            }
          }
          catch (Exception e) {
            // don't interrupt signature process in any case..
            if (debug) {
              System.out.println("Error getting and setting PSS algorithm parameters: ");
              e.printStackTrace();
            }
          }
        }
        sig.update(authenticatedSignedAttributesHash);
        result = sig.sign();
      }
      else if (implName.equals(IMPLEMENTATION_NAME_DSA) || implName.equals("SHA/DSA") || implName.equals("DSA")){
        // DSA
        Signature sig = getSignature(ALG_SIGNATURE_RAWDSA, SecurityProvider.SIGNATURE_SIGN, senderPrivate);
        sig.update(authenticatedSignedAttributesHash);
        result = sig.sign();
      }
      else if (implName.indexOf("ECDSA") != -1) {
        // ECDSA or plain ECDSA
        Signature sig;
        // The presence of "ECDSAPlain" in the name selects the plain signature encoding, and any
        // other ECDSA name selects the standard one.
        if (implName.indexOf(IMPLEMENTATION_NAME_ECDSA_PLAIN) == -1) {
          sig = getSignature(ALG_SIGNATURE_RAWECDSA, SecurityProvider.SIGNATURE_SIGN, senderPrivate);
        }
        else {
          sig = getSignature(ALG_SIGNATURE_RAWECDSA_PLAIN, SecurityProvider.SIGNATURE_SIGN, senderPrivate);
        }
        sig.update(authenticatedSignedAttributesHash);
        result = sig.sign();
      }
      else {
        throw new NoSuchAlgorithmException("Algorithm " + signatureAlgId.getAlgorithm().getName() + " not supported!");
      }
    }
    return result;
  }


  /**
   * Generate a MAC for the given data.
   *
   * @param macAlgId The algorithm (id) of the MAC.
   * @param macKey The key to use..
   * @param params The parameters to use.
   * @param content The data to MAC.
   * @return The MAC over the data.
   * @exception InvalidAlgorithmParameterException If an inappropriate MAC ID.
   * @exception InvalidKeyException If the key is not valid
   *         for the specified Mac implementation.
   * @exception NoSuchAlgorithmException If corresponding Algorithm
   *                        not found in one of the installed crypto packages.
   */
  public byte[] calculateMac(AlgorithmID macAlgId, Key macKey, AlgorithmParameterSpec params, byte[] content)
    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
    if (macKey == null) {
      throw new NullPointerException("Mac key must not be null!");
    }
    // A null key or null content is rejected up front with a message, instead of failing inside
    // the Mac.
    if (content == null) {
      throw new NullPointerException("Cannot calculate MAC from null data!");
    }
    Mac mac = getMac(macAlgId, macKey, params);
    // The Mac is created and keyed for each call, so no state is carried between calls.
    return mac.doFinal(content);
  }


  /**
   * Constructor.
   *
   * @param providerName The provider name to use.
   */
  public SecurityProvider(String providerName) {
    this.providerName_ = providerName;
  }


  /**
   * Constructor.
   */
  public SecurityProvider() {
    this(null);
  }
}
