package app.game3;

// One target of an area attack: the monster or character hit and the effect shown on it.
public final class AttackTarget {
    public CardRef card;
    public Actor2 actor;
    public SpriteEffect effect;
}
