package game2;

/** A target a skill would hit: a monster or a player, and the effect drawn on it. */
public final class HitTarget {
    public Action action;
    public Player player;
    public Effect effect;
}
