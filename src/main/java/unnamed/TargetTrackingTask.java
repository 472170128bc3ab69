/*
 * Runnable that sends one packet per run, carrying the game id and an item index. Before sending,
 * it walks the local player toward the type-13 world object when that object is usable. Each run
 * ends with a 100 ms sleep.
 */
package unnamed;

final class TargetTrackingTask implements Runnable {
  private final int gameId;

  static {
    new SyncList();
  }

  TargetTrackingTask(int gameId) {
    this.gameId = gameId;
  }

  @Override
  public final void run() {
    Player2 target = World.findByType(13);
    int index = -1;
    // Without a usable target, only the listed maps go on; the index falls back from item type 37
    // to 35, and if neither is found no packet is sent.
    if (target == null || target.status == 15) {
      switch (Config.currentMap) {
        case 99:
        case 103:
        case 134:
        case 135:
        case 136:
        case 137:
          index = GameBot.indexOfItemType(37);
          if (index < 0) {
            index = GameBot.indexOfItemType(35);
            if (index < 0) {
              return;
            }
          }
          break;

        default:
          return;
      }
    } else {
      if (Math.abs(target.posX - Player2.getLocalPlayer().posX) > 22
          || Math.abs(target.posY - Player2.getLocalPlayer().posY) > 22) {
        Player2.moveTo(target.posX, target.posY);
      }
    }

    // When a target was present, index is still -1 here.
    ServerLink.getInstance().sendCPacketD(this.gameId, index);
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
