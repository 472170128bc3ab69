package game2;

/**
 * Represents a game effect that can be attached to a Job.
 *
 * An Effect has a value (stat bonus/penalty) and a flag, linked to an EffectType
 * that defines the stat type.
 *
 * Contains formatting utilities for displaying effects as text to the user.
 */
public final class Effect {

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    // the numeric value of this effect (bonus or penalty)
    public int value;

    // flag value
    public byte flag;

    // reference to the EffectType defining this stat
    public EffectType type;

    /**
     * Default constructor.
     */
    public Effect() { }

    /**
     * Creates an effect of the effect type at the given table index.
     *
     * @param typeIndex index into the effect type table
     * @param value     the effect value
     */
    public Effect(int typeIndex, int value) {
        this.value = value;
        this.type = GameData.effectTypes[typeIndex];
    }

    /**
     * Formats an integer value into a fractional-point display format.
     * Examples: 100 -> "1", 150 -> "1.5", 175 -> "1.75"
     *
     * @param value the raw integer value
     * @return formatted string representation
     */
    private static String formatValue(int value) {
        if (value % 100 == 0) {
            return String.valueOf(value / 100);
        }
        if (value % 10 == 0) {
            return value / 100 + "." + value % 100 / 10;
        }
        return value / 100 + "." + (value % 100 / 10) + value % 10;
    }

    /**
     * Formats the effect as a human-readable string by replacing the '#' placeholder
     * in the EffectType name with the current value.
     *
     * @return the formatted effect description string
     */
    public final String describe() {
        if (this.type.valueKind == 9) {
            String formatted = formatValue(this.value);
            return GameUtils.replaceAll(this.type.name, "#", formatted);
        }
        return GameUtils.replaceAll(this.type.name, "#", String.valueOf(this.value));
    }

    /**
     * Formats the effect as a range string showing the min-max value range.
     * The lower bound depends on a per-type range width below the value.
     *
     * @return formatted range string
     */
    public final String describeRange() {
        String result;
        if (this.type.typeId == 0 || this.type.typeId == 1 ||
            this.type.typeId == 21 || this.type.typeId == 22 ||
            this.type.typeId == 23 || this.type.typeId == 24 ||
            this.type.typeId == 25 || this.type.typeId == 26) {
            int minVal = this.value - 50 + 1;
            result = GameUtils.replaceAll(this.type.name, "#", String.valueOf(this.value)) +
                     " (" + minVal + "-" + this.value + ")";
        } else if (this.type.typeId == 6 || this.type.typeId == 7 ||
                   this.type.typeId == 8 || this.type.typeId == 9 ||
                   this.type.typeId == 19) {
            int minVal = this.value - 10 + 1;
            result = GameUtils.replaceAll(this.type.name, "#", String.valueOf(this.value)) +
                     " (" + minVal + "-" + this.value + ")";
        } else if (this.type.typeId == 2 || this.type.typeId == 3 ||
                   this.type.typeId == 4 || this.type.typeId == 5 ||
                   this.type.typeId == 10 || this.type.typeId == 11 ||
                   this.type.typeId == 12 || this.type.typeId == 13 ||
                   this.type.typeId == 14 || this.type.typeId == 15 ||
                   this.type.typeId == 17 || this.type.typeId == 18 ||
                   this.type.typeId == 20) {
            int minVal = this.value - 5 + 1;
            result = GameUtils.replaceAll(this.type.name, "#", String.valueOf(this.value)) +
                     " (" + minVal + "-" + this.value + ")";
        } else if (this.type.typeId == 16) {
            int minVal = this.value - 3 + 1;
            result = GameUtils.replaceAll(this.type.name, "#", String.valueOf(this.value)) +
                     " (" + minVal + "-" + this.value + ")";
        } else if (this.type.valueKind == 9) {
            String formatted = formatValue(this.value);
            result = GameUtils.replaceAll(this.type.name, "#", formatted);
        } else {
            result = GameUtils.replaceAll(this.type.name, "#", String.valueOf(this.value));
        }
        return result;
    }

    // ---- A timed effect on a player as the bot's command layer reads it: what gave it, when, for how long.

    /** The item template the effect came from. */
    public Template template;
    /** The second (of the game clock) it started and how many seconds it lasts. */
    public int startSecond;
    public int duration;
}
