package iaik.cms;

import java.io.OutputStream;

/**
 * Compresses or decompresses the data written through its stream.
 */
public interface OutputStreamCompressEngine {

  /**
   * @return The stream to write the data to.
   */
  OutputStream getOutputStream();
}
