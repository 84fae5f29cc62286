/*
 * Checks the JCA-backed SecurityProvider against plain JDK APIs and against itself. It covers
 * hashes, MACs, ciphers, key generation, wrapping and transport, six signature schemes, PBE, the
 * stream engines, zlib, originator keys, key agreement, and the refusals the provider is expected
 * to raise. All tests share the static sp and the key pairs that installProviders builds once,
 * after it has registered BouncyCastle and a second provider. AlgorithmIDs go through id() because
 * several calls write parameters into the ID they are given. The test that replaces the
 * process-wide provider puts the original back, so sp stays the instance in use.
 */
package iaik.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInProvider;

class SecurityProviderTest {

  /**
   * UTF-8 bytes of the message that the tests hash, sign, encrypt and compress.
   */
  static final byte[] DATA = "signed attributes of a CMS message".getBytes(StandardCharsets.UTF_8);
  /**
   * A 20-byte HMAC-SHA1 key shared by the one-shot and the streamed MAC tests, so their results
   * can be compared.
   */
  static final Key HMAC_KEY = new SecretKeySpec(new byte[20], "HmacSHA1");
  /**
   * Fetched once after the providers are registered; providerChoice expects getSecurityProvider to
   * return this same instance.
   */
  static SecurityProvider sp;
  static KeyPair rsa, ec, dsa;

  @BeforeAll
  static void installProviders() throws Exception {
    // addProvider appends to the end of the provider list, so the JDK's own providers are still
    // asked first for algorithms that both offer.
    Security.addProvider(new BouncyCastleProvider());
    Security.addProvider(new StandInProvider());
    sp = SecurityProvider.getSecurityProvider();
    // Each key pair is built once and shared. signatureFailures and domainParameterMismatch
    // generate fresh pairs where a different key is the point of the check.
    rsa = keyPair("RSA", 2048);
    ec = keyPair("EC", 256);
    dsa = keyPair("DSA", 1024);
  }

  static KeyPair keyPair(String algorithm, int size) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
    generator.initialize(size);
    return generator.generateKeyPair();
  }

  /**
   * Tests pass clones rather than the shared constants, because some calls write parameters, such
   * as a generated IV, into the ID they get.
   */
  static AlgorithmID id(AlgorithmID algorithm) {
    return (AlgorithmID)algorithm.clone();
  }

  static SecretKey aesKey() throws Exception {
    // A size of -1 leaves the size to the ID, so this returns a 16-byte AES-128 key.
    return sp.generateKey(id(AlgorithmID.aes128_CBC), -1);
  }

  @Test
  void providerChoice() throws Exception {
    // assertSame on the class rules out a subclass being installed by default.
    assertSame(SecurityProvider.class, sp.getClass());
    assertSame(sp, SecurityProvider.getSecurityProvider());
    SecurityProvider bc = new SecurityProvider("BC");
    // setSecurityProvider swaps the process-wide instance, so the finally block restores sp for
    // the other tests.
    SecurityProvider.setSecurityProvider(bc);
    try {
      assertSame(bc, SecurityProvider.getSecurityProvider());
    }
    finally {
      SecurityProvider.setSecurityProvider(sp);
    }
    assertEquals("BC", bc.getMessageDigest(id(AlgorithmID.sha256)).getProvider().getName());
    // An unknown provider name is expected to fall back to normal lookup, which finds the JDK's
    // SUN provider first for SHA-256.
    assertEquals("SUN", new SecurityProvider("NoSuchProvider").getMessageDigest(id(AlgorithmID.sha256)).getProvider().getName());
  }

  @Test
  void secureRandom() {
    SecurityProvider p = new SecurityProvider();
    // Until one is set, each call is expected to return a new SecureRandom. After setSecureRandom,
    // the same object comes back.
    assertNotSame(p.getSecureRandom(), p.getSecureRandom());
    SecureRandom random = new SecureRandom();
    p.setSecureRandom(random);
    assertSame(random, p.getSecureRandom());
  }

  @Test
  void digest() throws Exception {
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), sp.getHash(id(AlgorithmID.sha256), DATA));
  }

  @Test
  void mac() throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(HMAC_KEY);
    // Null parameters are accepted for HMAC, and the result must match the JDK Mac byte for byte.
    assertArrayEquals(mac.doFinal(DATA), sp.calculateMac(id(AlgorithmID.hMAC_SHA1), HMAC_KEY, null, DATA));
  }

  @Test
  void contentEncryptionCarriesIvInAlgorithmId() throws Exception {
    SecretKey key = aesKey();
    AlgorithmID aes = id(AlgorithmID.aes128_CBC);
    // Encrypting with null parameters makes the cipher choose an IV. The assertion below expects
    // that IV to be written into aes as an OCTET STRING parameter.
    byte[] encrypted = sp.getCipher(aes, SecurityProvider.CIPHER_ENCRYPT, key, (AlgorithmParameters)null).doFinal(DATA);
    assertTrue(aes.getParameter().isA(ASN.OCTET_STRING));
    // Decryption also gets null parameters and works only because the IV is read back from the
    // same aes object.
    assertArrayEquals(DATA, sp.getCipher(aes, SecurityProvider.CIPHER_DECRYPT, key, (AlgorithmParameters)null).doFinal(encrypted));

    AlgorithmID engineAes = id(AlgorithmID.aes128_CBC);
    // The same rule holds across engines: the byte-array engine stores the IV in engineAes, and
    // the stream engine reads it from there.
    encrypted = sp.getByteArrayCipherEngine(engineAes, SecurityProvider.CIPHER_ENCRYPT, key, (AlgorithmParameterSpec)null).crypt(DATA);
    InputStreamCipherEngine decrypter = sp.getInputStreamCipherEngine(engineAes, SecurityProvider.CIPHER_DECRYPT, key,
                                                                      (AlgorithmParameters)null);
    // setInputStream comes first; in j it is where the CipherInputStream is built.
    decrypter.setInputStream(new ByteArrayInputStream(encrypted));
    assertArrayEquals(DATA, decrypter.getInputStream().readAllBytes());
  }

  @Test
  void keyGenerationTakesSizeFromAlgorithmId() throws Exception {
    // With -1 the size comes from the ID, so AES-256-CBC gives 32 bytes.
    SecretKey key = sp.generateKey(id(AlgorithmID.aes256_CBC), -1);
    assertEquals("AES", key.getAlgorithm());
    assertEquals(32, key.getEncoded().length);
  }

  @Test
  void keyWrap() throws Exception {
    SecretKey cek = aesKey();
    AlgorithmID rsaId = id(AlgorithmID.rsaEncryption);
    // RSA wraps with the public key and unwraps with the private one. The last argument names the
    // algorithm of the key rebuilt from the unwrapped bytes.
    byte[] wrapped = sp.wrapKey(cek, rsaId, rsa.getPublic(), null);
    assertArrayEquals(cek.getEncoded(), sp.unwrapKey(wrapped, rsaId, rsa.getPrivate(), null, "AES").getEncoded());

    SecretKey kek = aesKey();
    // The same round trip with AES key wrap, where one AES key protects another.
    AlgorithmID aesWrap = id(AlgorithmID.cms_aes128_wrap);
    wrapped = sp.wrapKey(cek, aesWrap, kek, null);
    assertArrayEquals(cek.getEncoded(), sp.unwrapKey(wrapped, aesWrap, kek, null, "AES").getEncoded());
  }

  @Test
  void keyTransport() throws Exception {
    SecretKey cek = aesKey();
    // Key transport is checked like wrapping, by comparing the encoded key bytes after the round
    // trip.
    byte[] encrypted = sp.encryptKey(cek, id(AlgorithmID.rsaEncryption), rsa.getPublic());
    SecretKey decrypted = sp.decryptKey(encrypted, id(AlgorithmID.rsaEncryption), rsa.getPrivate(), "AES");
    assertArrayEquals(cek.getEncoded(), decrypted.getEncoded());
  }

  // signature ID, digest ID and key pair of each signature scheme
  static Object[][] schemes() {
    // The two ECDSA rows share key and digest and differ only in signature ID. signatureFailures
    // expects a signature made under one to fail under the other.
    return new Object[][] {
      { AlgorithmID.rsaEncryption, AlgorithmID.sha256, rsa },
      { AlgorithmID.rsassaPss, AlgorithmID.sha1, rsa },
      { AlgorithmID.dsa, AlgorithmID.sha1, dsa },
      { AlgorithmID.dsaWithSHA1, AlgorithmID.sha1, dsa },
      { AlgorithmID.ecdsa_With_SHA256, AlgorithmID.sha256, ec },
      { AlgorithmID.ecdsa_plain_With_SHA256, AlgorithmID.sha256, ec },
    };
  }

  @Test
  void signaturesFromHash() throws Exception {
    for (Object[] scheme : schemes()) {
      AlgorithmID sigId = id((AlgorithmID)scheme[0]);
      AlgorithmID digestId = id((AlgorithmID)scheme[1]);
      KeyPair keys = (KeyPair)scheme[2];
      byte[] hash = sp.getHash(digestId, DATA);
      // The signature is computed from a precomputed hash, and the digest ID tells the scheme
      // which digest produced it.
      byte[] signature = sp.calculateSignatureFromHash(sigId, digestId, keys.getPrivate(), hash);
      // The algorithm name is the failure message, so a failing row can be told apart inside the
      // loop.
      assertTrue(sp.verifySignatureFromHash(sigId, digestId, keys.getPublic(), hash, signature), sigId.getAlgorithm().getName());
    }
  }

  @Test
  void signaturesOverSignedAttributesMatchHashPath() throws Exception {
    for (Object[] scheme : schemes()) {
      AlgorithmID sigId = id((AlgorithmID)scheme[0]);
      AlgorithmID digestId = id((AlgorithmID)scheme[1]);
      KeyPair keys = (KeyPair)scheme[2];
      // the JDK's RSASSA-PSS engine wants explicit parameters; BouncyCastle's takes the SHA-1 defaults
      SecurityProvider p = sigId.equals(AlgorithmID.rsassaPss) ? new SecurityProvider("BC") : sp;
      String name = sigId.getAlgorithm().getName();
      byte[] hash = p.getHash(digestId, DATA);
      // Cross-checks the two paths: a signature over the data must verify from its hash, and a
      // signature over the hash must verify over the data.
      byte[] signature = p.calculateSignatureFromSignedAttributes(sigId, digestId, keys.getPrivate(), DATA);
      assertTrue(p.verifySignatureFromHash(sigId, digestId, keys.getPublic(), hash, signature), name);
      signature = p.calculateSignatureFromHash(sigId, digestId, keys.getPrivate(), hash);
      assertTrue(p.verifySignatureFromSignedAttributes(sigId, digestId, keys.getPublic(), DATA, signature), name);
    }
  }

  @Test
  void rsaSignaturesMatchJdk() throws Exception {
    AlgorithmID rsaId = id(AlgorithmID.rsaEncryption);
    AlgorithmID sha256 = id(AlgorithmID.sha256);
    Signature jdk = Signature.getInstance("SHA256withRSA");
    jdk.initSign(rsa.getPrivate());
    jdk.update(DATA);
    // A signature made by the JDK's SHA256withRSA must verify here, and a signature made here must
    // verify in the JDK.
    assertTrue(sp.verifySignatureFromSignedAttributes(rsaId, sha256, rsa.getPublic(), DATA, jdk.sign()));
    jdk.initVerify(rsa.getPublic());
    jdk.update(DATA);
    assertTrue(jdk.verify(sp.calculateSignatureFromSignedAttributes(rsaId, sha256, rsa.getPrivate(), DATA)));
  }

  @Test
  void signatureFailures() throws Exception {
    AlgorithmID rsaId = id(AlgorithmID.rsaEncryption);
    AlgorithmID sha256 = id(AlgorithmID.sha256);
    byte[] signature = sp.calculateSignatureFromSignedAttributes(rsaId, sha256, rsa.getPrivate(), DATA);
    byte[] changed = DATA.clone();
    // One flipped bit in the data makes verification return false rather than throw.
    changed[0] ^= 1;
    assertFalse(sp.verifySignatureFromSignedAttributes(rsaId, sha256, rsa.getPublic(), changed, signature));
    // A public key from an unrelated RSA pair, by contrast, is expected to raise
    // SignatureException.
    assertThrows(SignatureException.class, () ->
      sp.verifySignatureFromSignedAttributes(rsaId, sha256, keyPair("RSA", 2048).getPublic(), DATA, signature));

    byte[] hash = sp.getHash(sha256, DATA);
    byte[] derSignature = sp.calculateSignatureFromHash(id(AlgorithmID.ecdsa_With_SHA256), sha256, ec.getPrivate(), hash);
    // A signature made under the first ECDSA ID is expected to return false when checked under the
    // other ECDSA ID.
    assertFalse(sp.verifySignatureFromHash(id(AlgorithmID.ecdsa_plain_With_SHA256), sha256, ec.getPublic(), hash, derSignature));

    // md5 is a digest, not a signature algorithm, so it is refused with this exact message.
    NoSuchAlgorithmException ex = assertThrows(NoSuchAlgorithmException.class, () ->
      sp.calculateSignatureFromHash(id(AlgorithmID.md5), sha256, rsa.getPrivate(), hash));
    assertEquals("Algorithm md5 not supported!", ex.getMessage());
  }

  @Test
  void pbeKey() throws Exception {
    // The key comes from the password and the PBE ID; the salt and iteration count travel with the
    // cipher parameters below.
    Key key = sp.getPBEKey("password".toCharArray(), id(AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC));
    AlgorithmID pbe = id(AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC);
    // An explicit PBEParameterSpec with an 8-byte salt and 1000 iterations is given for encryption
    // only. Decryption passes null and is expected to find those values in pbe.
    byte[] encrypted = sp.getCipher(pbe, SecurityProvider.CIPHER_ENCRYPT, key, new PBEParameterSpec(new byte[8], 1000)).doFinal(DATA);
    assertArrayEquals(DATA, sp.getCipher(pbe, SecurityProvider.CIPHER_DECRYPT, key, (AlgorithmParameters)null).doFinal(encrypted));
  }

  @Test
  void hashAndMacStreamEnginesPassDataThrough() throws Exception {
    // The one-shot results serve as the reference for all four stream engines.
    byte[] hash = sp.getHash(id(AlgorithmID.sha256), DATA);
    byte[] mac = sp.calculateMac(id(AlgorithmID.hMAC_SHA1), HMAC_KEY, null, DATA);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OutputStreamHashEngine outHash = sp.getOutputStreamHashEngine(id(AlgorithmID.sha256), out);
    // Writing through the engine must forward the bytes unchanged to out and hash them on the way.
    outHash.getOutputStream().write(DATA);
    assertArrayEquals(DATA, out.toByteArray());
    // getHash finishes the digest, so it is read once, after all the data has passed.
    assertArrayEquals(hash, outHash.getHash());

    // reset empties the buffer so that the MAC engine's output is checked on its own.
    out.reset();
    OutputStreamMacEngine outMac = sp.getOutputStreamMacEngine(id(AlgorithmID.hMAC_SHA1), HMAC_KEY, null, out);
    outMac.getOutputStream().write(DATA);
    assertArrayEquals(DATA, out.toByteArray());
    assertArrayEquals(mac, outMac.getMac());

    InputStreamHashEngine inHash = sp.getInputStreamHashEngine(id(AlgorithmID.sha256), new ByteArrayInputStream(DATA));
    // readAllBytes drives the input engine to the end of the stream before the hash is read.
    assertArrayEquals(DATA, inHash.getInputStream().readAllBytes());
    assertArrayEquals(hash, inHash.getHash());

    InputStreamMacEngine inMac = sp.getInputStreamMacEngine(id(AlgorithmID.hMAC_SHA1), HMAC_KEY, null,
                                                            new ByteArrayInputStream(DATA));
    assertArrayEquals(DATA, inMac.getInputStream().readAllBytes());
    assertArrayEquals(mac, inMac.getMac());
  }

  @Test
  void compression() throws Exception {
    // The one-shot call compresses, and the stream engine in DECOMPRESS mode must restore the
    // original.
    byte[] compressed = sp.compress(CMSAlgorithmID.zlib_compress, DATA, SecurityProvider.COMPRESS);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OutputStream inflater = sp.getOutputStreamCompressEngine(CMSAlgorithmID.zlib_compress, out,
                                                             SecurityProvider.DECOMPRESS).getOutputStream();
    inflater.write(compressed);
    // close finishes the inflater and flushes what remains; until then out may still be short.
    inflater.close();
    assertArrayEquals(DATA, out.toByteArray());

    out.reset();
    OutputStream deflater = sp.getOutputStreamCompressEngine(CMSAlgorithmID.zlib_compress, out,
                                                             SecurityProvider.COMPRESS).getOutputStream();
    deflater.write(DATA);
    // For the deflater, close writes the final compressed data. Without it, the one-shot
    // decompression below would receive truncated input.
    deflater.close();
    assertArrayEquals(DATA, sp.compress(CMSAlgorithmID.zlib_compress, out.toByteArray(), SecurityProvider.DECOMPRESS));
  }

  @Test
  void compressionRules() throws Exception {
    // Null data yields null rather than an exception.
    assertNull(sp.compress(CMSAlgorithmID.zlib_compress, null, SecurityProvider.COMPRESS));
    assertThrows(NoSuchAlgorithmException.class, () ->
      sp.compress(id(AlgorithmID.sha1), DATA, SecurityProvider.COMPRESS));
  }

  @Test
  void originatorPublicKey() throws Exception {
    for (KeyPair keys : new KeyPair[] { rsa, ec }) {
      // A round trip through the ASN.1 form must rebuild a key equal to the original, for both RSA
      // and EC.
      assertEquals(keys.getPublic(), sp.getOriginatorPublicKey(sp.getASN1OriginatorPublicKey(keys.getPublic())));
    }
  }

  @Test
  void malformedOriginatorPublicKey() throws Exception {
    // Neither this decoded structure nor a bare OCTET STRING has the expected shape, and both must
    // be refused with CMSException.
    ASN1Object integerFirst = DerCoder.decode(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x05 });
    assertThrows(CMSException.class, () -> sp.getOriginatorPublicKey(integerFirst));
    assertThrows(CMSException.class, () -> sp.getOriginatorPublicKey(new OCTET_STRING(DATA)));
  }

  @Test
  void micAlgorithms() {
    // Names are split at commas, spaces are trimmed and sha-256 is recognized. The unknown name is
    // dropped and the order is kept.
    AlgorithmID[] ids = sp.getMicAlgs("sha1, md5, sha-256, nonsense");
    assertArrayEquals(new AlgorithmID[] { AlgorithmID.sha1, AlgorithmID.md5, AlgorithmID.sha256 }, ids);
  }

  @Test
  void keyAgreement() throws Exception {
    KeyPair a = keyPair("DH", 2048);
    KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
    // b is generated on a's parameters, so both keys share domain parameters and
    // checkDomainParameters accepts them.
    generator.initialize(((DHPublicKey)a.getPublic()).getParams());
    KeyPair b = generator.generateKeyPair();
    sp.checkDomainParameters(a.getPrivate(), b.getPublic());
    KeyAgreement agreeA = sp.getKeyAgreement(id(AlgorithmID.dhKeyAgreement), a.getPrivate(), null);
    agreeA.doPhase(b.getPublic(), true);
    KeyAgreement agreeB = sp.getKeyAgreement(id(AlgorithmID.dhKeyAgreement), b.getPrivate(), null);
    agreeB.doPhase(a.getPublic(), true);
    // Each side runs one phase with the other's public key, and the shared secrets must match byte
    // for byte.
    assertArrayEquals(agreeA.generateSecret(), agreeB.generateSecret());
  }

  @Test
  void domainParameterMismatch() throws Exception {
    // DH groups of different sizes do not match and are refused with InvalidParameterException.
    assertThrows(InvalidParameterException.class, () ->
      sp.checkDomainParameters(keyPair("DH", 2048).getPrivate(), keyPair("DH", 3072).getPublic()));
    // EC keys on 256-bit and 384-bit curves are refused the same way.
    assertThrows(InvalidParameterException.class, () ->
      sp.checkDomainParameters(ec.getPrivate(), keyPair("EC", 384).getPublic()));
    // Two distinct EC key pairs of the same size are expected to pass, so differing key values
    // alone do not fail the check.
    assertDoesNotThrow(() -> sp.checkDomainParameters(ec.getPrivate(), keyPair("EC", 256).getPublic()));
  }

  @Test
  void cipherParametersFromAlgorithmId() throws Exception {
    // A fresh CBC ID has no IV, so decrypting without parameters must fail with
    // InvalidAlgorithmParameterException.
    assertThrows(InvalidAlgorithmParameterException.class, () ->
      sp.getCipher(id(AlgorithmID.aes128_CBC), SecurityProvider.CIPHER_DECRYPT, aesKey(), (AlgorithmParameters)null));

    // The first component of the ASN.1 public key gives an RSA ID whose parameter is an ASN.1
    // NULL.
    AlgorithmID rsaWithNull = new AlgorithmID(sp.getASN1OriginatorPublicKey(rsa.getPublic()).getComponentAt(0));
    assertTrue(rsaWithNull.getParameter().isA(ASN.NULL));
    byte[] encrypted = sp.encryptKey(aesKey(), id(AlgorithmID.rsaEncryption), rsa.getPublic());
    // A NULL parameter must not block decryption, which returns the 16-byte AES key.
    Cipher cipher = sp.getCipher(rsaWithNull, SecurityProvider.CIPHER_DECRYPT, rsa.getPrivate(), (AlgorithmParameters)null);
    assertEquals(16, cipher.doFinal(encrypted).length);
  }

  @Test
  void macRefusesNullKeyAndData() {
    AlgorithmID hmac = id(AlgorithmID.hMAC_SHA1);
    // A null key and null data raise NullPointerExceptions with distinct messages.
    assertEquals("Mac key must not be null!", assertThrows(NullPointerException.class, () ->
      sp.calculateMac(hmac, null, null, DATA)).getMessage());
    assertEquals("Cannot calculate MAC from null data!", assertThrows(NullPointerException.class, () ->
      sp.calculateMac(hmac, HMAC_KEY, null, null)).getMessage());
    // The stream MAC engines refuse a null key in the same way.
    assertThrows(NullPointerException.class, () -> sp.getOutputStreamMacEngine(hmac, null, null, new ByteArrayOutputStream()));
    assertThrows(NullPointerException.class, () -> sp.getInputStreamMacEngine(hmac, null, null, new ByteArrayInputStream(DATA)));
  }

  @Test
  void providerIndependentRefusals() throws Exception {
    // No AlgorithmParameters are expected to be returned for AES.
    assertNull(sp.getAlgorithmParameters("AES"));
    assertEquals(Cipher.ENCRYPT_MODE, SecurityProvider.convertCipherMode(SecurityProvider.CIPHER_ENCRYPT));
    assertEquals(Cipher.DECRYPT_MODE, SecurityProvider.convertCipherMode(SecurityProvider.CIPHER_DECRYPT));
    assertEquals(Cipher.WRAP_MODE, SecurityProvider.convertCipherMode(SecurityProvider.CIPHER_WRAP));
    assertEquals(Cipher.UNWRAP_MODE, SecurityProvider.convertCipherMode(SecurityProvider.CIPHER_UNWRAP));
    // CIPHER_NONE has no Cipher counterpart and maps to -1.
    assertEquals(-1, SecurityProvider.convertCipherMode(SecurityProvider.CIPHER_NONE));
    // ESDH key pair generation is refused with NoSuchAlgorithmException.
    assertThrows(NoSuchAlgorithmException.class, () ->
      sp.generateKeyAgreementKeyPair(id(AlgorithmID.esdhKeyAgreement), rsa.getPublic()));
    // Creating a shared key-encryption key is refused for both ESDH and DH.
    // NoSuchAlgorithmException is expected despite the null arguments, not a NullPointerException.
    assertThrows(NoSuchAlgorithmException.class, () ->
      sp.createSharedKeyEncryptionKey(id(AlgorithmID.esdhKeyAgreement), null, null, null, 128, null, null));
    assertThrows(NoSuchAlgorithmException.class, () ->
      sp.createSharedKeyEncryptionKey(id(AlgorithmID.dhKeyAgreement), null, null, null, 128, null, null));
  }
}
