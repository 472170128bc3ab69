/*
 * Plain data holder for a unit: names, description, numeric fields and its Skill array, without
 * methods.
 */
package app.game3;

// 单位定义。
public final class UnitType {
    public String description;
    public String[] names;
    public int tier;
    public byte kind;
    public int cost;
    public int maxLevel;
    public Skill[] skills;
    public int index;

    static {
        new SyncVector();
    }
}
