// Stand-in for a class of another library that cannot be had here.
package iaik.asn1;

import org.bouncycastle.asn1.DERNull;

/**
 * ASN.1 NULL.
 */
public class NULL extends ASN1Object {

  /**
   * Constructor.
   */
  public NULL() {
    super(DERNull.INSTANCE);
  }
}
