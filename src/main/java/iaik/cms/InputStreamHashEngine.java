package iaik.cms;

import java.io.InputStream;

/**
 * Hashes the data read through its stream.
 */
public interface InputStreamHashEngine {

  /**
   * @return The stream to read the data from.
   */
  InputStream getInputStream();

  /**
   * @return The hash over the data that passed the stream.
   */
  byte[] getHash();
}
