/*
 * Resends a GameItem's tier byte through PacketSender on its own thread, paced by
 * CommandHandler.timeLimit. It stops after task.rank sends, when the current screen is no longer a
 * Session, or when no empty inventory slots remain.
 */
package app.game2;

public class PeriodicRefresher implements Runnable {
  /**
   * Starts at 0, so the first loop pass sends at once.
   */
  private long lastTick;
  private GameItem task;

  static {
    new ObjectList();
  }

  PeriodicRefresher(GameItem task) {
    this.task = task;
  }

  @Override
  public final void run() {
    try {
      int iterations = 0;

      // Sends the task's request at most every timeLimit ms while the session screen stays open
      do {
        if (!(GameCanvas.currentScreen instanceof Session)) {
          return;
        }
        if (System.currentTimeMillis() - lastTick >= (long) CommandHandler.timeLimit) {
          PacketSender.getInstance().sendByteAndCheck(task.tier);
          Thread.sleep((long) CommandHandler.timeLimit);
          lastTick = System.currentTimeMillis();
          ++iterations;
          if (iterations >= task.rank) {
            return;
          }
        }
      } while (GameBot.countEmptyInvSlots() > 0);

    } catch (InterruptedException ie) {
    }
  }
}
