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
        int mappedId = -1;
        Player target = Session.getTarget(13);
        if (target == null || target.state == 15) {
            if (Config.mapId == 99 || Config.mapId == 103
                    || Config.mapId == 134 || Config.mapId == 135
                    || Config.mapId == 136 || Config.mapId == 137) {
                // Without a usable target, fall back to an index lookup on these maps
                mappedId = GameBot.findIndex(37);

                if (mappedId < 0) {
                    mappedId = GameBot.findIndex(35);
                }

                if (mappedId < 0) return;
            } else {
                return;
            }
        } else {
            if (Math.abs(target.posX - Player.getLocal().posX) > 22 || Math.abs(target.posY - Player.getLocal().posY) > 22) {
                Player.moveTo(target.posX, target.posY);
            }
        }
        PacketSender pkt = PacketSender.getInstance();
        pkt.sendAction(slotId, mappedId);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
