/*
 * One static map from each skill's short id to its Skill; lookup boxes the id the same way and
 * casts back.
 */
package app.game3;

// 技能注册表：按 id 查找技能。
public final class SkillRegistry {
    private static KeyValueMap registry = new KeyValueMap();

    static {
        new SyncVector();
    }

    public static void register(final Skill skill) {
        registry.put(Short.valueOf(skill.id), skill);
    }

    public static Skill lookup(final short id) {
        return (Skill) registry.get(Short.valueOf(id));
    }
}
