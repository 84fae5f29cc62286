// Stand-in for a class of another library that cannot be had here: an ASN.1 value held as a
// BouncyCastle primitive, which does the DER work.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * An ASN.1 value.
 */
public class ASN1Object {

  final ASN1Primitive asn1_;

  ASN1Object(ASN1Encodable asn1) {
    asn1_ = asn1.toASN1Primitive();
  }

  /**
   * Whether this value is of the given type.
   *
   * @param type The ASN.1 type.
   * @return true if this value has that type.
   */
  public boolean isA(ASN type) {
    return type.type_.isInstance(asn1_);
  }

  /**
   * The value: the bytes of an OCTET STRING, the dotted form of an OBJECT IDENTIFIER,
   * null for any other type.
   *
   * @return The value.
   */
  public Object getValue() {
    if (asn1_ instanceof ASN1OctetString) {
      return ((ASN1OctetString)asn1_).getOctets();
    }
    if (asn1_ instanceof ASN1ObjectIdentifier) {
      return ((ASN1ObjectIdentifier)asn1_).getId();
    }
    // Any other type gives null here, unlike the library, where an INTEGER, for one, gives a
    // BigInteger.
    return null;
  }

  /**
   * The number of components of a SEQUENCE.
   *
   * @return The number of components, 0 if this is no SEQUENCE.
   */
  public int countComponents() {
    return (asn1_ instanceof ASN1Sequence) ? ((ASN1Sequence)asn1_).size() : 0;
  }

  /**
   * A component of a SEQUENCE.
   *
   * @param index The index of the component.
   * @return The component.
   * @exception CodingException If this is no SEQUENCE or has no such component.
   */
  public ASN1Object getComponentAt(int index) throws CodingException {
    if (index < 0 || index >= countComponents()) {
      throw new CodingException("No component " + index + " in " + asn1_.getClass().getSimpleName());
    }
    return new ASN1Object(((ASN1Sequence)asn1_).getObjectAt(index));
  }
}
