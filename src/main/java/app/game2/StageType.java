/*
 * Plain record of a stage kind, a "#" name template and a group, read by LevelRef.
 */
package app.game2;

public final class StageType {
    // --- Fields ---
    public int kind;
    public String name;
    public int group;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }
}
