package iaik.cms;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Passes the data read through it on unchanged, hashing it.
 */
class i extends DigestInputStream implements InputStreamHashEngine {

  i(InputStream in, MessageDigest digest) {
    super(in, digest);
  }

  public InputStream getInputStream() {
    return this;
  }

  public byte[] getHash() {
    // digest() also resets, so a second call hashes only what was read since.
    return getMessageDigest().digest();
  }
}
