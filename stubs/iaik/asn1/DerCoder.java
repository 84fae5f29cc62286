// Stand-in for a class of another library that cannot be had here: hands the DER coding to
// BouncyCastle.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * DER encoder and decoder.
 */
public final class DerCoder {

  private DerCoder() {
  }

  /**
   * DER encodes the given value.
   *
   * @param obj The value.
   * @return The DER encoding.
   * @exception CodingException If the value cannot be encoded.
   */
  public static byte[] encode(ASN1Object obj) throws CodingException {
    try {
      return obj.asn1_.getEncoded(ASN1Encoding.DER);
    }
    catch (IOException ex) {
      throw new CodingException(ex.toString());
    }
  }

  /**
   * Decodes the given DER encoding.
   *
   * @param der The DER encoding.
   * @return The value.
   * @exception CodingException If the bytes are no DER encoding.
   */
  public static ASN1Object decode(byte[] der) throws CodingException {
    try {
      return new ASN1Object(ASN1Primitive.fromByteArray(der));
    }
    catch (IOException ex) {
      throw new CodingException(ex.toString());
    }
  }
}
