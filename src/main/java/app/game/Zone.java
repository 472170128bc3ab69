/*
 * A data holder for a group of skill slots and their names; SkillSlot uses its index as the sprite
 * frame to draw.
 */
package app.game;

public final class Zone
{
    public Zone()
    {
    }

    public int entryCount;
    public String names[];
    public SkillSlot entries[];
    public String title;
    public int size;
    public int index;
    public byte kind;
    public int skillId;

    static 
    {
        new SyncVector();
    }
}
