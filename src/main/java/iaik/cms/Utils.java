package iaik.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities.
 */
public class Utils {

  /**
   * Copies the input stream to the output stream until the end of the input.
   *
   * @param in The input stream.
   * @param out The output stream.
   * @param buf The buffer to use; if null, a buffer of its own.
   * @exception IOException On stream errors.
   */
  public static void copyStream(InputStream in, OutputStream out, byte[] buf) throws IOException {
    if (buf == null) {
      // 4096 bytes when the caller passes no buffer.
      buf = new byte[4096];
    }
    int read;
    // Copies until read returns -1; neither stream is flushed or closed here.
    while ((read = in.read(buf)) != -1) {
      out.write(buf, 0, read);
    }
  }
}
