/*
 * Static-only holder of a shared timestamp, counter and enabled flag.
 */
package unnamed;

final public class GameState {
  public static long timestamp;
  public static int counter;
  public static boolean enabled;

  static {
    new SyncList();
  }
}
