/*
 * Feeds every byte that a read actually returns into a Mac. getMac finishes the Mac, which resets
 * it, so call getMac once, after the last read.
 */
package iaik.cms;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Mac;

/**
 * Passes the data read through it on unchanged, MACing it.
 */
class o extends FilterInputStream implements InputStreamMacEngine {

  private Mac mac_;

  o(InputStream in, Mac mac) {
    super(in);
    mac_ = mac;
  }

  public int read() throws IOException {
    int b = in.read();
    if (b != -1) {
      mac_.update((byte)b);
    }
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int read = in.read(b, off, len);
    // End of stream (-1) and empty reads (0) add nothing to the MAC.
    if (read > 0) {
      mac_.update(b, off, read);
    }
    return read;
  }

  public InputStream getInputStream() {
    return this;
  }

  public byte[] getMac() {
    return mac_.doFinal();
  }
}
