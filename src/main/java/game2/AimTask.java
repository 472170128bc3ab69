/*
 * Runnable that sends one target action for the id given at construction, then sleeps 100 ms on
 * the thread running it. Before sending, it does one of two things. If player 13 is more than 22
 * units away on either axis, it moves the local player toward that player. Otherwise it may pick
 * an item slot to send with the action.
 */
package game2;

final class AimTask implements Runnable {
    private final int targetId;

    static {
        new InitHook();
    }

    AimTask(int id) {
        this.targetId = id;
    }

    @Override
    public final void run() {
        Player targetPlayer = World.findPlayer(13);
        int itemSlot = -1;

        // When player 13 is absent or has status 15, an action is sent only on maps 99, 103 and
        // 134 to 137. It also needs a slot holding item type 37, or failing that type 35.
        if (targetPlayer == null || targetPlayer.status == 15) {
            if (Config.currentMap == 99 || Config.currentMap == 103 || Config.currentMap == 134
                    || Config.currentMap == 135 || Config.currentMap == 136 || Config.currentMap == 137) {
                if ((itemSlot = AutoPlayer.indexOfItemType(37)) < 0) {
                    itemSlot = AutoPlayer.indexOfItemType(35);
                }
                if (itemSlot < 0) {
                    return;
                }
            } else {
                return;
            }
        } else {
            if (Math.abs(targetPlayer.x - Player.localPlayer().x) > 22 || Math.abs(targetPlayer.y - Player.localPlayer().y) > 22) {
                Player.moveTo(targetPlayer.x, targetPlayer.y);
            }
        }

        // itemSlot stays -1 whenever player 13 was found with another status.
        ServerActions.getInstance().sendTargetAction(targetId, itemSlot);

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
