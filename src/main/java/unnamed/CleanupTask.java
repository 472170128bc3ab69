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
    if (Connection.getInstance().ready) {
      GameState2.getWorld().close();
    }
    Game.clearDialogs();
    Game.menuActive = false;
  }
  static {
    new Bootstrap();
  }
}
