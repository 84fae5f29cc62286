// Stand-in for a class of another library that cannot be had here.
package iaik.asn1;

import org.bouncycastle.asn1.DEROctetString;

/**
 * ASN.1 OCTET STRING.
 */
public class OCTET_STRING extends ASN1Object {

  /**
   * Constructor.
   *
   * @param value The bytes.
   */
  public OCTET_STRING(byte[] value) {
    super(new DEROctetString(value));
  }
}
