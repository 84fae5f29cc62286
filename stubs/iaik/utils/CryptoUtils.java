// Stand-in for a class of another library that cannot be had here.
package iaik.utils;

import java.security.MessageDigest;

/**
 * Byte array utilities.
 */
public final class CryptoUtils {

  private CryptoUtils() {
  }

  /**
   * Whether both blocks hold the same bytes.
   *
   * @param a One block.
   * @param b The other block.
   * @return true if equal.
   */
  public static boolean equalsBlock(byte[] a, byte[] b) {
    return MessageDigest.isEqual(a, b);
  }
}
