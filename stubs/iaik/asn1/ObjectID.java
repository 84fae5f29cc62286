// Stand-in for a class of another library that cannot be had here.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * ASN.1 OBJECT IDENTIFIER with a name.
 */
public class ObjectID extends ASN1Object {

  private final String name_;

  /**
   * Constructor.
   *
   * @param id The dotted form.
   * @param name The name.
   */
  public ObjectID(String id, String name) {
    super(new ASN1ObjectIdentifier(id));
    name_ = name;
  }

  /**
   * @return The dotted form.
   */
  public String getID() {
    return (String)getValue();
  }

  /**
   * @return The name.
   */
  public String getName() {
    return name_;
  }
}
