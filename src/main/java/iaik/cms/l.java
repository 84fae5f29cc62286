/*
 * Holds one Cipher obtained from the installed SecurityProvider. An initCipher overload must run
 * first, because crypt, getParameters and the subclass j all read cipher_ and would otherwise hit
 * null.
 */
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Encrypts or decrypts byte arrays with a Cipher from the installed {@link SecurityProvider}.
 */
class l implements ByteArrayCipherEngine {

  /**
   * Package-visible so that j can wrap it in a CipherInputStream.
   */
  Cipher cipher_;

  void initCipher(AlgorithmID cryptAlgId, int mode, Key key, AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    cipher_ = SecurityProvider.getSecurityProvider().getCipher(cryptAlgId, mode, key, params);
  }

  void initCipher(AlgorithmID cryptAlgId, int mode, Key key, AlgorithmParameters params)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    cipher_ = SecurityProvider.getSecurityProvider().getCipher(cryptAlgId, mode, key, params);
  }

  AlgorithmParameters getParameters() {
    return cipher_.getParameters();
  }

  /**
   * doFinal resets the cipher to its initialized state, so crypt can be called again with the same
   * key and IV.
   */
  public byte[] crypt(byte[] data) throws IllegalBlockSizeException, BadPaddingException {
    return cipher_.doFinal(data);
  }
}
