package game2;

/** The definition of a buff or skill effect: its type, group, subtype and the kind of value it changes. */
public final class Modifier {
    public int type;
    public int group;
    public int subtype;
    public int valueKind;
}
