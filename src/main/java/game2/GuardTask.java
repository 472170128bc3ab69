package game2;

/** Guards the spot where it started: attacks monsters that come near and walks back to the spot. */
public final class GuardTask extends Task {
    private int homeX = -1;
    private int homeY = -1;

    public final void tick() {
        Player self = Player.getPlayer();
        if (this.homeX < 0) {
            this.homeX = self.x;
            this.homeY = self.y;
        }
        SyncVector near = new SyncVector();
        for (int i = 0; i < World.entities.size(); i++) {
            Action monster = (Action) World.entities.elementAt(i);
            if (Math.abs(monster.targetX - this.homeX) <= 48 && Math.abs(monster.targetY - this.homeY) <= 48) {
                near.addElement(monster);
            }
        }
        if (near.size() > 0) {
            ServerActions.getInstance().sendListsByMode(near, new SyncVector(), 0);
        } else if (self.x != this.homeX || self.y != this.homeY) {
            Player.moveTo(this.homeX, this.homeY);
        }
    }
}
