/*
 * Runnable that tears down one game by its id and then resets shared canvas state.
 */
package unnamed;

public class CleanupTask implements Runnable {
  private final int gameId;

  CleanupTask(int gameId) {
    this.gameId = gameId;
  }

  @Override
  public final void run() {
    try {
      Config.clearGame(this.gameId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.gc();
    if (NetworkConnection.getInstance().ready) {
      World.getInstance().close();
    }
    MainCanvas.clearDialogs();
    MainCanvas.menuActive = false;
  }
  static {
    new SyncList();
  }
}
