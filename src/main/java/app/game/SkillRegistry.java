/*
 * Keeps a static lookup from a SkillSlot's short id, boxed as a Short, to the slot itself.
 */
package app.game;

public final class SkillRegistry
{
    /**
     * The key comes from slot.id at registration time, so changing the id afterwards leaves the
     * slot under its old key.
     */
    public static void register(SkillSlot slot)
    {
        registry.put(Short.valueOf(slot.id), slot);
    }

    public static SkillSlot find(short id)
    {
        return (SkillSlot)registry.get(Short.valueOf(id));
    }

    private static StringMap registry = new StringMap();

    static 
    {
        new SyncVector();
    }

}
