/*
 * Runs the installed SecurityProvider over one UTF-8 message: a SHA-256 hash, an RSA signature
 * checked on the message and on a copy with one bit flipped, an AES-128-CBC round trip, a zlib
 * round trip, and a MAC call with a null key. Both JCA providers are registered before the
 * SecurityProvider is fetched and before any key is generated. Each AlgorithmID is a clone because
 * some calls write results, such as the IV, into the ID they get.
 */
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSAlgorithmID;
import iaik.cms.SecurityProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Shows a few jobs of SecurityProvider on its own input.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    Security.addProvider(new BouncyCastleProvider());
    Security.addProvider(new standin.StandInProvider());
    SecurityProvider provider = SecurityProvider.getSecurityProvider();
    byte[] data = "Signed attributes of a CMS message".getBytes(StandardCharsets.UTF_8);
    HexFormat hex = HexFormat.of();

    System.out.println("SHA-256: " + hex.formatHex(provider.getHash((AlgorithmID)AlgorithmID.sha256.clone(), data)));

    KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
    rsaGen.initialize(2048);
    KeyPair rsa = rsaGen.generateKeyPair();
    AlgorithmID rsaId = (AlgorithmID)AlgorithmID.rsaEncryption.clone();
    AlgorithmID sha256 = (AlgorithmID)AlgorithmID.sha256.clone();
    byte[] signature = provider.calculateSignatureFromSignedAttributes(rsaId, sha256, rsa.getPrivate(), data);
    System.out.println("RSA signature verifies: "
      + provider.verifySignatureFromSignedAttributes(rsaId, sha256, rsa.getPublic(), data, signature));
    byte[] changed = data.clone();
    // Flipping the lowest bit of the first byte makes verification print false rather than throw.
    changed[0] ^= 1;
    System.out.println("RSA signature over changed data verifies: "
      + provider.verifySignatureFromSignedAttributes(rsaId, sha256, rsa.getPublic(), changed, signature));

    AlgorithmID aes = (AlgorithmID)AlgorithmID.aes128_CBC.clone();
    // A key size of -1 leaves the size to the algorithm ID, so AES-128-CBC yields a 16-byte key.
    SecretKey key = provider.generateKey(aes, -1);
    // Encrypting with null parameters lets the cipher choose an IV, which is stored in the aes ID.
    // The decrypt call below also passes null, so it depends on reusing that same aes object.
    Cipher encrypt = provider.getCipher(aes, SecurityProvider.CIPHER_ENCRYPT, key, (java.security.AlgorithmParameters)null);
    byte[] encrypted = encrypt.doFinal(data);
    System.out.println("AES-128-CBC IV in the algorithm ID: " + hex.formatHex((byte[])aes.getParameter().getValue()));
    Cipher decrypt = provider.getCipher(aes, SecurityProvider.CIPHER_DECRYPT, key, (java.security.AlgorithmParameters)null);
    System.out.println("AES-128-CBC decrypted: " + new String(decrypt.doFinal(encrypted), StandardCharsets.UTF_8));

    byte[] compressed = provider.compress(CMSAlgorithmID.zlib_compress, data, SecurityProvider.COMPRESS);
    byte[] decompressed = provider.compress(CMSAlgorithmID.zlib_compress, compressed, SecurityProvider.DECOMPRESS);
    System.out.println("zlib: " + data.length + " bytes -> " + compressed.length + " -> "
      + new String(decompressed, StandardCharsets.UTF_8));

    try {
      // The null key is refused with a NullPointerException whose message is printed.
      provider.calculateMac((AlgorithmID)AlgorithmID.hMAC_SHA1.clone(), null, null, data);
    }
    catch (NullPointerException ex) {
      System.out.println("calculateMac with a null key: " + ex.getMessage());
    }
  }
}
