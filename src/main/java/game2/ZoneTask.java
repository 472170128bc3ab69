package game2;

/** Keeps the bot in a map and zone: goes back when it was moved; first / second choose which it guards. */
public final class ZoneTask extends Task {
    private boolean keepMap;
    private boolean keepZone;

    public final void setup(int mapId, int zoneId, boolean keepMap, boolean keepZone) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.keepMap = keepMap;
        this.keepZone = keepZone;
    }

    public final void tick() {
        if (this.keepMap && !Config.travelTo(this.mapId)) {
            return;
        }
        if (this.keepZone && Config.levelId != this.zoneId) {
            ServerActions.getInstance().sendByteJ(this.zoneId, -1);
            Config.waitZoneChange(3000L);
        }
    }
}
