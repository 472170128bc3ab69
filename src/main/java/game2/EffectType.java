package game2;

/**
 * Reference data class for effect types used in the game.
 * Each EffectType defines a name, value kind, and type ID for a game effect/stat.
 */
public final class EffectType {

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    // display name of the effect type; '#' is replaced by the value
    public String name;

    // value kind: 9 means the value is shown as fractional (value/100)
    public int valueKind;

    // type identifier
    public int typeId;
}
