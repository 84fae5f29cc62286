package iaik.cms;

/**
 * Thrown when a CMS operation fails.
 */
public class CMSException extends Exception {

  /**
   * Constructor.
   *
   * @param message The message.
   */
  public CMSException(String message) {
    // Only a message is kept; no cause is attached.
    super(message);
  }
}
