package iaik.cms;

import java.io.InputStream;

import javax.crypto.CipherInputStream;

/**
 * Encrypts or decrypts the data read through its stream with a Cipher from the installed
 * {@link SecurityProvider}.
 */
class j extends l implements InputStreamCipherEngine {

  private InputStream in_;

  public void setInputStream(InputStream in) {
    // Wraps with the cipher of l, so initCipher must have run before this.
    in_ = new CipherInputStream(in, cipher_);
  }

  public InputStream getInputStream() {
    return in_;
  }
}
