package game2;

/** Sells the items the bot does not keep, one a step, at the shop it stands by. */
public final class CleanTask extends Task {
    public final void prepare() {
        resume();
    }

    public final void tick() {
        Job[] bag = Player.getPlayer().inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template != null && !bag[i].locked && !AutoPlayer.shouldPickUp(bag[i].template)) {
                ServerActions.getInstance().sellItem(bag[i].slot);
                bag[i] = null;
                return;
            }
        }
        finish();
    }
}
