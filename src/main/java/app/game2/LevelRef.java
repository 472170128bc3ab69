/*
 * Pairs a stage type from Session.stageTypes with a stage index and builds display strings by
 * putting the index in place of each "#" in the type's name. Kind 9 types show the index as a
 * decimal number with two implied places. getLabel also adds a range suffix for many groups,
 * counting back from the index over a span fixed by the group; getKey never adds one.
 */
package app.game2;

public final class LevelRef {
    // --- Fields ---
    public StageType type;
    public int index;
    public byte level;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

    /**
     * typeIndex must be a valid index into Session.stageTypes.
     */
    public LevelRef(int typeIndex, int stageIndex) {
        this.index = stageIndex;
        this.type = Session.stageTypes[typeIndex];
    }

    public LevelRef() {
    }

    /**
     * Treats the value as hundredths and drops trailing zeros: 300 gives "3", 250 gives "2.5" and
     * 205 gives "2.05".
     */
    private static String formatLevel(int level) {
        if (level % 100 == 0) {
            return String.valueOf(level / 100);
        } else if (level % 10 == 0) {
            return level / 100 + "." + level % 100 / 10;
        } else {
            return level / 100 + "." + level % 100 / 10 + level % 10;
        }
    }

    /**
     * Depends only on kind, not group, so two refs whose labels differ can share a key.
     */
    public final String getKey() {
        String key;
        if (this.type.kind == 9) {
            String formatted = formatLevel(this.index);
            key = Util.replaceAll(this.type.name, "#", formatted);
        } else {
            key = Util.replaceAll(this.type.name, "#", String.valueOf(this.index));
        }

        return key;
    }

    public final String getLabel() {
        String replaced;
        String label;
        int first;
        // Groups 0, 1 and 21 to 26 use a 50-stage span ending at the index: index 100 gives
        // "(51-100)".
        if (this.type.group != 0 && this.type.group != 1 && this.type.group != 21 && this.type.group != 22 && this.type.group != 23 && this.type.group != 24 && this.type.group != 25 && this.type.group != 26) {
            // Groups 6 to 9 and 19 use a span of 10: index 20 gives "(11-20)".
            if (this.type.group != 6 && this.type.group != 7 && this.type.group != 8 && this.type.group != 9 && this.type.group != 19) {
                // These groups use a span of 5, so index 15 gives "(11-15)"; group 16 below uses a
                // span of 3.
                if (this.type.group == 2 || this.type.group == 3 || this.type.group == 4 || this.type.group == 5 || this.type.group == 10 || this.type.group == 11 || this.type.group == 12 || this.type.group == 13 || this.type.group == 14 || this.type.group == 15 || this.type.group == 17 || this.type.group == 18 || this.type.group == 20) {
                    first = this.index - 5 + 1;
                    replaced = Util.replaceAll(this.type.name, "#", String.valueOf(this.index));
                    label = replaced + " (" + first + "-" + this.index + ")";
                } else if (this.type.group == 16) {
                    first = this.index - 3 + 1;
                    replaced = Util.replaceAll(this.type.name, "#", String.valueOf(this.index));
                    label = replaced + " (" + first + "-" + this.index + ")";
                } else if (this.type.kind == 9) {
                    String formatted = formatLevel(this.index);
                    replaced = Util.replaceAll(this.type.name, "#", formatted);
                    label = replaced;
                } else {
                    replaced = Util.replaceAll(this.type.name, "#", String.valueOf(this.index));
                    label = replaced;
                }
            } else {
                first = this.index - 10 + 1;
                replaced = Util.replaceAll(this.type.name, "#", String.valueOf(this.index));
                label = replaced + " (" + first + "-" + this.index + ")";
            }
        } else {
            first = this.index - 50 + 1;
            replaced = Util.replaceAll(this.type.name, "#", String.valueOf(this.index));
            label = replaced + " (" + first + "-" + this.index + ")";
        }

        return label;
    }
}
