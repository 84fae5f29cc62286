package iaik.cms;

import java.io.InputStream;

/**
 * Encrypts or decrypts the data read through its stream.
 */
public interface InputStreamCipherEngine {

  /**
   * @param in The stream with the data to encrypt or decrypt.
   */
  void setInputStream(InputStream in);

  /**
   * @return The stream to read the data from.
   */
  InputStream getInputStream();
}
