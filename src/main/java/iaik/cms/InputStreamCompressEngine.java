package iaik.cms;

import java.io.InputStream;

/**
 * Compresses or decompresses the data read through its stream.
 */
public interface InputStreamCompressEngine {

  /**
   * @return The stream to read the data from.
   */
  InputStream getInputStream();
}
