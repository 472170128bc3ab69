/*
 * Keeps Skill objects in one shared static LookupTable keyed by each skill's short id, so put
 * stores a skill and get looks it up.
 */
package game2;

public final class CooldownRegistry {
    private static LookupTable cache =
            new LookupTable();

    static {
        new InitHook();
    }

    public static void put(Skill skill) {
        cache.put(
                Short.valueOf(skill.id), skill);
    }

    public static Skill get(short id) {
        return (Skill) cache.get(Short.valueOf(id));
    }
}
