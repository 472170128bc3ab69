package game2;

/** Picks up the items of one kind on the ground (-1 = every item the bot keeps). */
public final class CollectTask extends Task {
    private final int itemId;

    public CollectTask(int itemId) {
        this.itemId = itemId;
    }

    public final void tick() {
        for (int i = 0; i < World.motions.size(); i++) {
            Motion item = (Motion) World.motions.elementAt(i);
            if (item.template != null && (this.itemId < 0 ? AutoPlayer.shouldPickUp(item.template) : item.template.itemId == this.itemId)) {
                if (Player.moveTo(item.targetX, item.targetY)) {
                    ServerActions.getInstance().sendShortM(item.templateId);
                }
                return;
            }
        }
    }
}
