// Stand-in for a class of another library that cannot be had here: the ASN.1 types that
// ASN1Object.isA tests for, each naming the BouncyCastle type that holds it.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * ASN.1 types.
 */
public final class ASN {

  /** OCTET STRING */
  public static final ASN OCTET_STRING = new ASN(ASN1OctetString.class);
  /** NULL */
  public static final ASN NULL = new ASN(ASN1Null.class);
  /** SEQUENCE */
  public static final ASN SEQUENCE = new ASN(ASN1Sequence.class);
  /** OBJECT IDENTIFIER */
  public static final ASN ObjectID = new ASN(ASN1ObjectIdentifier.class);

  final Class<?> type_;

  private ASN(Class<?> type) {
    type_ = type;
  }
}
