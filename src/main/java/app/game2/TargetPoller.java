/*
 * Runnable that sends one two-int packet for its slot. It looks up NPC 13; if that is absent or in
 * state 15, it falls back on six listed maps to the index of item type 37, then 35, and otherwise
 * sends nothing. With a live target it calls Player.walkTo when the target is more than 22 away on
 * either axis. After sending it sleeps 100 ms.
 */
package app.game2;

final class TargetPoller implements Runnable {
    private final int slotId;

    static {
        new LoadHook();
    }

    TargetPoller(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public void run() {
        // Stays -1 whenever a live target is found, so in that case the packet's second value is
        // -1.
        int mappedId = -1;
        Player target = Session.findNpc(13);
        if (target == null || target.state == 15) {
            if (Config.currentMap == 99 || Config.currentMap == 103
                    || Config.currentMap == 134 || Config.currentMap == 135
                    || Config.currentMap == 136 || Config.currentMap == 137) {
                // Without a usable target, fall back to an index lookup on these maps
                mappedId = GameBot.indexOfItemType(37);

                if (mappedId < 0) {
                    mappedId = GameBot.indexOfItemType(35);
                }

                if (mappedId < 0) return;
            } else {
                return;
            }
        } else {
            if (Math.abs(target.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(target.posY - Player.getLocalPlayer().posY) > 22) {
                Player.walkTo(target.posX, target.posY);
            }
        }
        PacketSender pkt = PacketSender.getInstance();
        pkt.sendTwoInts(slotId, mappedId);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
