package iaik.cms;

import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

/**
 * Passes the data written to it on unchanged, hashing it.
 */
class h extends DigestOutputStream implements OutputStreamHashEngine {

  h(OutputStream out, MessageDigest digest) {
    super(out, digest);
  }

  public OutputStream getOutputStream() {
    return this;
  }

  public byte[] getHash() {
    // digest() also resets, so a second call hashes only what was written since.
    return getMessageDigest().digest();
  }
}
