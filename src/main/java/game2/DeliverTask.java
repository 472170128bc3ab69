package game2;

/** Hands the items of one kind (-1 = all kept items) to the party leader by trade. */
public final class DeliverTask extends Task {
    private final int itemId;

    public DeliverTask(int itemId) {
        this.itemId = itemId;
    }

    public final void tick() {
        if (AutoPlayer.partyLeader == null) {
            finish();
            return;
        }
        if (this.itemId < 0 ? AutoPlayer.freeSlots() < Player.getPlayer().inventory.length : AutoPlayer.hasItem(this.itemId)) {
            AutoPlayer.tradeWith(AutoPlayer.partyLeader);
        } else {
            finish();
        }
    }
}
