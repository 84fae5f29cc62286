/*
 * Feeds each written byte into a Mac, then forwards it unchanged. getMac finishes and resets the
 * Mac, so call it once, after the last write.
 */
package iaik.cms;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Mac;

/**
 * Passes the data written to it on unchanged, MACing it.
 */
class u extends FilterOutputStream implements OutputStreamMacEngine {

  private Mac mac_;

  u(OutputStream out, Mac mac) {
    super(out);
    mac_ = mac;
  }

  public void write(int b) throws IOException {
    mac_.update((byte)b);
    out.write(b);
  }

  /**
   * Passes whole arrays to the Mac and to the stream in one call each, rather than byte by byte.
   */
  public void write(byte[] b, int off, int len) throws IOException {
    mac_.update(b, off, len);
    out.write(b, off, len);
  }

  public OutputStream getOutputStream() {
    return this;
  }

  public byte[] getMac() {
    return mac_.doFinal();
  }
}
