package game2;

/** Hunts: attacks the monster nearest the player (mode 0) or within the hunting area (mode 1). */
public final class HuntTask extends Task {
    public int mode;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void tick() {
        Player self = Player.getPlayer();
        Action best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < World.entities.size(); i++) {
            Action monster = (Action) World.entities.elementAt(i);
            if (monster.health <= 0 && monster.maxHealth > 0) {
                continue;
            }
            if (this.mode == 1 && !AreaSettings.contains(monster.targetX, monster.targetY)) {
                continue;
            }
            int distance = Math.abs(monster.targetX - self.x) + Math.abs(monster.targetY - self.y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = monster;
            }
        }
        if (best != null) {
            if (bestDistance > AutoPlayer.range * 8) {
                Player.moveTo(best.targetX, best.targetY);
            }
            SyncVector targets = new SyncVector();
            targets.addElement(best);
            ServerActions.getInstance().sendListsByMode(targets, new SyncVector(), 0);
        }
    }
}
