package game2;

/** A bot state that fights at close range: it goes for the targets selectTarget picks and picks up after. */
public final class MeleeBot extends BotController {
    protected final void tick() {
        if (isUntargetable(Player.getLocalPlayer())) {
            refreshBots(true);
            return;
        }
        selectTarget(-1, buildFlags(Player.X, Player.Y, Player.Z));
        collectItems(-1);
    }

    public final String toString() {
        return "";
    }
}
