// Stand-in for a class of another library that cannot be had here.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 SEQUENCE.
 */
public class SEQUENCE extends ASN1Object {

  /**
   * Constructor.
   *
   * @param components The components, in order.
   */
  public SEQUENCE(ASN1Object... components) {
    super(new DERSequence(java.util.Arrays.stream(components).map(c -> c.asn1_).toArray(ASN1Encodable[]::new)));
  }
}
