package unnamed;

final class TargetTrackingTask implements Runnable {
  private final int gameId;

  static {
    new Bootstrap();
  }

  TargetTrackingTask(int gameId) {
    this.gameId = gameId;
  }

  @Override
  public final void run() {
    Player2 target = GameState2.findPlayer(13);
    int index = -1;
    if (target == null || target.type == 15) {
      switch (Config.mapId) {
        case 99:
        case 103:
        case 134:
        case 135:
        case 136:
        case 137:
          index = Inventory.indexOfItemType(37);
          if (index < 0) {
            index = Inventory.indexOfItemType(35);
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

    Network.getInstance().sendBytePairD(this.gameId, index);
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
