/*
 * Plain record of a skill's name template, kind, group and short id, whose name, kind and group
 * are read by SkillLevel when it builds labels.
 */
package app.game3;

public final class SkillDef {
    public String name;
    public int kind;
    public int group;
    public short id;

    static {
        new SyncVector();
    }
}
