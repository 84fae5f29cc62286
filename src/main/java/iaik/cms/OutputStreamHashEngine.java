package iaik.cms;

import java.io.OutputStream;

/**
 * Hashes the data written through its stream.
 */
public interface OutputStreamHashEngine {

  /**
   * @return The stream to write the data to.
   */
  OutputStream getOutputStream();

  /**
   * @return The hash over the data that passed the stream.
   */
  byte[] getHash();
}
