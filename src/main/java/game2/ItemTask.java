package game2;

/** Uses an item until amount uses are made (mode 0), or keeps one in use whenever its effect ends (mode 1). */
public final class ItemTask extends Task {
    public static int amount;
    private int itemId;
    private int mode;
    private int used;

    public final void setup(int itemId, int mode) {
        this.itemId = itemId;
        this.mode = mode;
        this.used = 0;
    }

    public final void tick() {
        Job item = AutoPlayer.findItem(this.itemId);
        if (item == null || (this.mode == 0 && this.used >= amount)) {
            finish();
            return;
        }
        if (this.mode == 1 && AutoPlayer.isWatched(this.itemId) && Player.getPlayer().effects.size() > 0) {
            return;
        }
        ServerActions.getInstance().sendByteB(item.slot);
        ++this.used;
        GameController.sleep(AutoPlayer.shortDelay);
    }
}
