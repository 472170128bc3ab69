package game2;

/** Goes to a map and zone, then to an NPC (targetId, -1 = none); broadcast tells the party too. */
public final class MoveTask extends Task {
    public int targetId = -1;
    public boolean broadcast;

    public final void setup(int targetId, int mapId, int zoneId) {
        this.targetId = targetId;
        this.mapId = mapId;
        this.zoneId = zoneId;
    }

    public final void tick() {
        if (!Config.travelTo(this.mapId)) {
            return;
        }
        if (Config.levelId != this.zoneId && this.zoneId >= 0) {
            ServerActions.getInstance().sendByteJ(this.zoneId, -1);
            Config.waitZoneChange(3000L);
            return;
        }
        if (this.targetId >= 0) {
            Npc npc = Npc.findById(this.targetId);
            if (npc != null && !Player.moveTo(npc.x, npc.y)) {
                return;
            }
        }
        this.broadcast = false;
        finish();
    }
}
