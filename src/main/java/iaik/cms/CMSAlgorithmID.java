/*
 * Adds the zlib compression algorithm ID that SecurityProvider.compress and the compress engines
 * accept.
 */
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

/**
 * Algorithm IDs used by CMS.
 */
public class CMSAlgorithmID extends AlgorithmID {

  /**
   * zlib compression.
   */
  public static final AlgorithmID zlib_compress =
    new CMSAlgorithmID("1.2.840.113549.1.9.16.3.8", "zlib_compress", "ZLIB");

  private CMSAlgorithmID(String oid, String name, String implementationName) {
    super(oid, name, implementationName);
  }
}
