package game2;

/** Effect types by id, filled from the server's data tables. */
public final class GameData {
    public static EffectType[] effectTypes = new EffectType[0];
}
