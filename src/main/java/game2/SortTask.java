package game2;

/** Sorts the bag: moves every item down into the first free slot before it. */
public final class SortTask extends Task {
    public final void prepare() {
        resume();
    }

    public final void tick() {
        Job[] bag = Player.getPlayer().inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                for (int j = i + 1; j < bag.length; j++) {
                    if (bag[j] != null) {
                        ServerActions.getInstance().sendByteJ(bag[j].slot, i);
                        bag[i] = bag[j];
                        bag[j] = null;
                        bag[i].slot = bag[i].progress = bag[i].itemId = i;
                        return;
                    }
                }
            }
        }
        finish();
    }
}
