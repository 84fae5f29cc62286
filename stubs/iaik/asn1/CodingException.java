// Stand-in for a class of another library that cannot be had here.
package iaik.asn1;

/**
 * Thrown when an ASN.1 value cannot be encoded or decoded.
 */
public class CodingException extends Exception {

  /**
   * Constructor.
   *
   * @param message The message.
   */
  public CodingException(String message) {
    super(message);
  }
}
