package app.game3;

// An attack the server reported: the effect type (1-based index into Session.effectTable).
public final class AttackInfo {
    public int effectType;
}
