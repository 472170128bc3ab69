/*
 * Pairs a level number with a skill definition and turns it into text by putting the level in
 * place of "#" in the definition's name through StringUtil.replaceAll. getLabel uses the plain
 * number, or a hundredths value for kind 9. getRangeLabel appends a span ending at the level, with
 * a width picked by the definition's group.
 */
package app.game3;

public final class SkillLevel {
    public int level;
    public SkillDef def;
    public byte flag;

    static {
        new SyncVector();
    }

    /**
     * The index picks the definition from Session.skillDefs, so it must lie within that array.
     */
    public SkillLevel(int index, int param) {
        this.level = param;
        this.def = Session.skillDefs[index];
    }

    /**
     * This constructor leaves def null, so def must be set before either label method is called.
     */
    public SkillLevel() {
    }

    /**
     * Treats the value as hundredths and drops trailing zero digits: 300 gives "3", 250 gives
     * "2.5" and 205 gives "2.05".
     */
    private static String formatFixedPoint(int value) {
        if ((value % 100) == 0) {
            return String.valueOf(value / 100);
        }
        return (value % 10) == 0
                ? (value / 100) + "." + (value % 100) / 10
                : (value / 100) + "." + (value % 100) / 10 + value % 10;
    }

    public final String getLabel() {
        if (this.def.kind == 9) {
            String s = formatFixedPoint(this.level);
            return StringUtil.replaceAll(this.def.name, "#", s);
        }
        return StringUtil.replaceAll(this.def.name, "#", String.valueOf(this.level));
    }

    public final String getRangeLabel() {
        if (this.def.group == 0
                || this.def.group == 1
                || this.def.group == 21
                || this.def.group == 22
                || this.def.group == 23
                || this.def.group == 24
                || this.def.group == 25
                || this.def.group == 26) {
            // Groups 0, 1 and 21 to 26 get a 50-wide span, so level 120 gives "(71-120)" after the
            // name.
            int lo = this.level - 50 + 1;
            return StringUtil.replaceAll(this.def.name, "#", String.valueOf(this.level)) + " (" + lo + "-" + this.level + ")";
        }
        if (this.def.group == 6 || this.def.group == 7 || this.def.group == 8 || this.def.group == 9 || this.def.group == 19) {
            // Groups 6 to 9 and 19 get a 10-wide span, so level 30 gives "(21-30)".
            int lo = this.level - 10 + 1;
            return StringUtil.replaceAll(this.def.name, "#", String.valueOf(this.level)) + " (" + lo + "-" + this.level + ")";
        }
        if (this.def.group == 2
                || this.def.group == 3
                || this.def.group == 4
                || this.def.group == 5
                || this.def.group == 10
                || this.def.group == 11
                || this.def.group == 12
                || this.def.group == 13
                || this.def.group == 14
                || this.def.group == 15
                || this.def.group == 17
                || this.def.group == 18
                || this.def.group == 20) {
            // These groups get a 5-wide span, so level 12 gives "(8-12)".
            int lo = this.level - 5 + 1;
            return StringUtil.replaceAll(this.def.name, "#", String.valueOf(this.level)) + " (" + lo + "-" + this.level + ")";
        }
        if (this.def.group == 16) {
            // Group 16 gets a 3-wide span, so level 9 gives "(7-9)".
            int lo = this.level - 3 + 1;
            return StringUtil.replaceAll(this.def.name, "#", String.valueOf(this.level)) + " (" + lo + "-" + this.level + ")";
        }
        // Groups without a span fall back to the same text that getLabel builds.
        if (this.def.kind == 9) {
            String s = formatFixedPoint(this.level);
            return StringUtil.replaceAll(this.def.name, "#", s);
        }
        return StringUtil.replaceAll(this.def.name, "#", String.valueOf(this.level));
    }
}
