/*
 * Runs one targeting step: walks the local player toward the player Game.findPlayer returns for 13
 * when it is more than 22 away on either axis, or on listed maps picks a unit of kind 37, else 35,
 * then sends targetId with that index and sleeps 100 ms.
 */
package app.game;

final class AutoTargetTask implements Runnable {

    private final int targetId;

    static {
        new Bootstrap();
    }

    AutoTargetTask(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public final void run() {
        Player target = Game.findPlayer(13);
        // Stays -1 when a player was found, so the packet then carries no unit.
        int unitIndex = -1;
        if (target != null && target.state != 15) {
            if (Math.abs(target.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(target.posY - Player.getLocalPlayer().posY) > 22) {
                Player.moveTo(target.posX, target.posY);
            }
        } else if (Config.mapId == 99 || Config.mapId == 103 || Config.mapId == 134 || Config.mapId == 135 || Config.mapId == 136 || Config.mapId == 137) {
            if ((unitIndex = GameLoop.indexOfUnitOfKind(37)) < 0 && (unitIndex = GameLoop.indexOfUnitOfKind(35)) < 0) {
                return;
            }
        } else {
            return;
        }
        PacketSender.getInstance().sendBytePair(targetId, unitIndex);

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
