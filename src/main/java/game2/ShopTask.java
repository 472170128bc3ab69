package game2;

/** Buys potions up to the bot's buy level at the shop it stands by, then ends. */
public final class ShopTask extends Task {
    public final void prepare() {
        resume();
    }

    public final void tick() {
        if (AutoPlayer.freeSlots() > 1 && Player.buyLevel > 0) {
            AutoPlayer.autoBuy();
        }
        finish();
    }
}
