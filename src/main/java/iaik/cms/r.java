package iaik.cms;

import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * zlib: deflates the data read through it for {@link SecurityProvider#COMPRESS},
 * inflates it for {@link SecurityProvider#DECOMPRESS}.
 */
class r implements InputStreamCompressEngine {

  private InputStream in_;

  r(InputStream in, int mode, int bufsize) {
    in_ = (mode == SecurityProvider.COMPRESS) ? new DeflaterInputStream(in, new Deflater(), bufsize)
                                              : new InflaterInputStream(in, new Inflater(), bufsize);
  }

  public InputStream getInputStream() {
    return in_;
  }
}
