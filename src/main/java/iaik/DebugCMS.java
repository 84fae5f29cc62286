package iaik;

/**
 * Debug switch of the CMS classes.
 */
public class DebugCMS {

  /**
   * Starts false, and nothing in this class changes it.
   */
  private static boolean debugMode = false;

  /**
   * @return true if debug output is on.
   */
  public static boolean getDebugMode() {
    return debugMode;
  }
}
