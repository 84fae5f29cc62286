package iaik.cms;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Encrypts or decrypts byte arrays.
 */
public interface ByteArrayCipherEngine {

  /**
   * @param data The data.
   * @return The encrypted or decrypted data.
   * @exception IllegalBlockSizeException If the data does not fill the blocks.
   * @exception BadPaddingException If the padding is wrong.
   */
  byte[] crypt(byte[] data) throws IllegalBlockSizeException, BadPaddingException;
}
