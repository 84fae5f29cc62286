// Stand-in JCA provider: serves, under the Signature names that SecurityProvider asks for and
// no installed provider has, engines that hand all their work on to the JDK's.
package standin;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Signature names served by the JDK's engines under other names.
 */
public final class StandInProvider extends Provider {

  /**
   * Constructor.
   */
  public StandInProvider() {
    super("StandIn", "1.0", "Signature engines of the JDK under other names");
    serve("RawECDSA", "NONEwithECDSA");
    serve("RawECDSAPlain", "NONEwithECDSAinP1363Format");
    serve("SHA256withECDSAPlain", "SHA256withECDSAinP1363Format");
  }

  private void serve(String name, String jdkName) {
    putService(new Service(this, "Signature", name, Forward.class.getName(), null, null) {
      public Object newInstance(Object param) throws NoSuchAlgorithmException {
        return new Forward(Signature.getInstance(jdkName));
      }
    });
  }

  /**
   * Hands every call on to a JDK Signature engine.
   */
  static final class Forward extends SignatureSpi {

    private final Signature sig_;

    Forward(Signature sig) {
      sig_ = sig;
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
      sig_.initVerify(key);
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
      sig_.initSign(key);
    }

    protected void engineInitSign(PrivateKey key, SecureRandom random) throws InvalidKeyException {
      sig_.initSign(key, random);
    }

    protected void engineUpdate(byte b) throws SignatureException {
      sig_.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
      sig_.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
      return sig_.sign();
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
      return sig_.verify(sigBytes);
    }

    @SuppressWarnings("deprecation")
    protected void engineSetParameter(String param, Object value) {
      sig_.setParameter(param, value);
    }

    @SuppressWarnings("deprecation")
    protected Object engineGetParameter(String param) {
      return sig_.getParameter(param);
    }
  }
}
