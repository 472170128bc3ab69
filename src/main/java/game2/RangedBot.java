package game2;

/** A bot state that fights from range: it attacks the monster nearest the player without walking to it. */
public final class RangedBot extends BotController {
    protected final void tick() {
        if (isUntargetable(Player.getLocalPlayer())) {
            refreshBots(true);
            return;
        }
        Player self = Player.getLocalPlayer();
        Action nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < World.entities.size(); i++) {
            Action monster = (Action) World.entities.elementAt(i);
            int distance = Math.abs(monster.targetX - self.worldX) + Math.abs(monster.targetY - self.worldY);
            if (monster.state != 0 && monster.state != 1 && distance < best) {
                best = distance;
                nearest = monster;
            }
        }
        if (nearest != null) {
            SyncVector monsters = new SyncVector();
            monsters.addElement(nearest);
            ServerActions.getInstance().sendListsByMode(monsters, new SyncVector(), 0);
        }
    }

    public final String toString() {
        return "";
    }
}
