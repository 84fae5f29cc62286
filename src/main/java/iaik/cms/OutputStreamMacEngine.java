package iaik.cms;

import java.io.OutputStream;

/**
 * MACs the data written through its stream.
 */
public interface OutputStreamMacEngine {

  /**
   * @return The stream to write the data to.
   */
  OutputStream getOutputStream();

  /**
   * @return The MAC over the data that passed the stream.
   */
  byte[] getMac();
}
