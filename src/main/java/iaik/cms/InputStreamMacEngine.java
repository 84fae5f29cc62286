package iaik.cms;

import java.io.InputStream;

/**
 * MACs the data read through its stream.
 */
public interface InputStreamMacEngine {

  /**
   * @return The stream to read the data from.
   */
  InputStream getInputStream();

  /**
   * @return The MAC over the data that passed the stream.
   */
  byte[] getMac();
}
