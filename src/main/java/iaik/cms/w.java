package iaik.cms;

import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

/**
 * zlib: deflates the data written to it for {@link SecurityProvider#COMPRESS},
 * inflates it for {@link SecurityProvider#DECOMPRESS}.
 */
class w implements OutputStreamCompressEngine {

  private OutputStream out_;

  w(OutputStream out, int mode) {
    // Any mode other than COMPRESS inflates; the final bytes are written only when the returned
    // stream is closed.
    out_ = (mode == SecurityProvider.COMPRESS) ? new DeflaterOutputStream(out) : new InflaterOutputStream(out);
  }

  public OutputStream getOutputStream() {
    return out_;
  }
}
