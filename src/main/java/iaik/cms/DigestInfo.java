package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/**
 * PKCS#1 DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
 */
public class DigestInfo {

  private AlgorithmID digestAlgorithm_;
  private byte[] digest_;

  /**
   * Constructor.
   *
   * @param digestAlgorithm The digest algorithm.
   * @param digest The digest.
   */
  public DigestInfo(AlgorithmID digestAlgorithm, byte[] digest) {
    // The references are kept as given, so later changes to the array show in the encoding.
    digestAlgorithm_ = digestAlgorithm;
    digest_ = digest;
  }

  /**
   * @return The DER encoding.
   */
  public byte[] toByteArray() {
    try {
      return DerCoder.encode(new SEQUENCE(digestAlgorithm_.toASN1Object(), new OCTET_STRING(digest_)));
    }
    catch (CodingException ex) {
      // Encoding failures become unchecked, so callers need no catch; only the cause's text
      // survives.
      throw new IllegalStateException(ex.toString());
    }
  }
}
