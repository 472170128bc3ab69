package game2;

/** Follows a player by name, keeping within a distance of it. */
public final class FollowTask extends Task {
    private final String name;
    private final int distance;

    public FollowTask(String name, int distance) {
        this.name = name;
        this.distance = distance;
    }

    public final void tick() {
        Player other = World.findByName(this.name);
        Player self = Player.getPlayer();
        if (other != null && (Math.abs(other.x - self.x) > this.distance || Math.abs(other.y - self.y) > this.distance)) {
            Player.moveTo(other.x, other.y);
        }
    }
}
