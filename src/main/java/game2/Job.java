package game2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

/**
 * A job entry with its template, owner grid, effects and timing values.
 */
public final class Job {

    // lock flag
    public boolean locked = false;

    // set on copies produced by withLevel
    public boolean active;

    // the template defining this job's base properties
    public Template template;

    // the grid that owns this job
    public CellGrid owner;

    // the effects attached to this job
    public SyncVector effects;

    // slot index
    public int slotIndex;

    // owner identifier
    public int ownerId;

    // progress value
    public int progress;

    // amount value
    public int amount;

    // cost value
    public int cost;

    // base level
    private int baseLevel;

    // grid column
    public int gridX;

    // grid row
    public int gridY;

    // rank value
    public int rank;

    // processing stage
    public int stage;

    // duration value
    public int duration;

    // bonus value
    public int bonus;

    // job kind code
    public int kind;

    // current level of the job
    public int level;

    // icon image for this job
    public Image icon;

    // finished flag
    public boolean finished;

    // extra bonus value
    private int extraBonus;

    // start time in milliseconds
    public long startTime;

    // end time in milliseconds
    public long endTime;

    // time zone id used for formatting the end time
    private static String timeZoneId;

    static {
        initStrings();
        new SyncVector();
    }

    /**
     * Default constructor for creating a blank Job instance.
     */
    public Job() {
        this.rank = 0;
        this.startTime = 0;
    }

    /**
     * Returns a copy of this Job with the specified level applied.
     * Effect values of the copy are shifted by the level difference,
     * with a step that depends on the effect type.
     *
     * @param newLevel the new level to set
     * @return a modified copy of this Job
     */
    public final Job withLevel(int newLevel) {
        Job copy = this.copy();
        copy.active = true;
        int levelDelta = newLevel - copy.level;
        if (levelDelta == 0) {
            return copy;
        }

        // apply the level delta to all effect values based on their type
        copy.level = newLevel;
        if (copy.effects == null) {
            return copy;
        }

        for (int j = 0; j < copy.effects.size(); j++) {
            Effect effect = (Effect) copy.effects.elementAt(j);
            if (effect.type.typeId != 6 && effect.type.typeId != 7) {
                if (effect.type.typeId == 8 || effect.type.typeId == 9 || effect.type.typeId == 19) {
                    effect.value += levelDelta * 10;
                } else if (effect.type.typeId == 10 || effect.type.typeId == 11 || effect.type.typeId == 12 || effect.type.typeId == 13 || effect.type.typeId == 14 || effect.type.typeId == 15 || effect.type.typeId == 17 || effect.type.typeId == 18 || effect.type.typeId == 20) {
                    effect.value += levelDelta * 5;
                } else if (effect.type.typeId == 21 || effect.type.typeId == 22 || effect.type.typeId == 23 || effect.type.typeId == 24 || effect.type.typeId == 25 || effect.type.typeId == 26) {
                    effect.value += levelDelta * 150;
                } else if (effect.type.typeId == 16) {
                    effect.value += levelDelta * 3;
                }
            } else {
                effect.value += levelDelta * 15;
            }
        }
        return copy;
    }

    /**
     * Checks whether this job has an effect of type 155.
     *
     * @return true if this job has effect type 155, false otherwise
     */
    public final boolean hasEffect155() {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (((Effect) this.effects.elementAt(i)).type.typeId == 155) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Initializes obfuscated string values.
     */
    private static void initStrings() {
        timeZoneId = decodeString(new byte[]{});
    }

    /**
     * Decodes obfuscated byte array into a String using XOR cipher.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (((
                (data[i] & 0xFF) ^ ((i * 13) & 0xFF)) 
                ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                - (key[i & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats the job's end time as a date/time string.
     *
     * @return the formatted end time, or the empty-value text if no end time
     */
    public final String formatEndTime() {
        if (this.endTime <= 0) {
            return StringTable.emptyValue;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        cal.setTime(new Date(this.endTime));
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        return day + "/" + month + "/" + year + " " + hour + "" + minute + "'";
    }

    /**
     * Converts endTime into a duration string: a count followed by
     * the label of the largest fitting unit.
     *
     * @return the formatted duration, or the empty-value text if no end time
     */
    public final String describeRemaining() {
        if (this.endTime <= 0) {
            return StringTable.emptyValue;
        }
        long seconds = this.endTime / 1000;
        // constant is interval for month, 30 days
        if (seconds >= 30 * 24 * 3600) {
            long months = this.endTime / 1000 / (30 * 24 * 3600);
            return months + " " + StringTable.monthUnit;
        }
        if (this.endTime / 1000 >= 7 * 24 * 3600) {
            long weeks = this.endTime / 1000 / (7 * 24 * 3600);
            return weeks + " " + StringTable.weekUnit;
        }
        if (this.endTime / 1000 >= 24 * 3600) {
            long days = this.endTime / 1000 / (24 * 3600);
            return days + " " + StringTable.dayUnit;
        }
        if (this.endTime / 1000 >= 3600) {
            long hours = this.endTime / 1000 / 3600;
            return hours + " " + StringTable.hourUnit;
        }
        if (this.endTime / 1000 >= 60) {
            long minites = this.endTime / 1000 / 60;
            return minites + " " + StringTable.minuteUnit;
        }
        return "";
    }

    /**
     * Returns the capacity of the job based on its template tier.
     *
     * @return the capacity value (4, 8, 12, 14, or 16 depending on tier range)
     */
    public final int getCapacity() {
        if (this.template.tier <= 0 || this.template.tier >= 20) {
            if (this.template.tier >= 20 && this.template.tier < 40) {
                return 8;
            }
            if (this.template.tier >= 40 && this.template.tier < 50) {
                return 12;
            }
            if (this.template.tier >= 50 && this.template.tier < 60) {
                return 14;
            }
            return 16;
        }
        return 4;
    }

    /**
     * Clears the end time unless the template kind code is in the
     * special range (29-33).
     */
    public final void clearIfNotSpecial() {
        if (!isSpecialPhase()) {
            this.endTime = 0;
        }
    }

    /**
     * Checks if this job's template kind code falls in the special range (29-33).
     *
     * @return true if kind is 29-33, false otherwise
     */
    public final boolean isSpecialPhase() {
        return 29 <= this.template.kindCode && this.template.kindCode <= 33;
    }

    /**
     * Checks if this job has level equal to its template capacity.
     *
     * @return true if job level == capacity value
     */
    public final boolean isAtLevel() {
        return this.getCapacity() == this.level;
    }

    /**
     * Checks if this job has the exact kind code 15.
     *
     * @return true if kind == 15
     */
    public final boolean isKind15() {
        return this.kind == 15;
    }

    /**
     * Checks if this job has the exact kind code 14.
     *
     * @return true if kind == 14
     */
    public final boolean isKind14() {
        return this.kind == 14;
    }

    /**
     * Checks if this job has the exact kind code 32.
     *
     * @return true if kind == 32
     */
    public final boolean isKind32() {
        return this.kind == 32;
    }

    /**
     * Checks if this job has the exact kind code 34.
     *
     * @return true if kind == 34
     */
    public final boolean isKind34() {
        return this.kind == 34;
    }

    /**
     * Checks if this job's kind is one of {5, 3, 4, 39}.
     *
     * @return true if kind is in that set
     */
    public final boolean isKindGroupA() {
        return this.kind == 5 || this.kind == 3 || this.kind == 4 ||
                this.kind == 39;
    }

    /**
     * Checks if this job's kind is one of the "group B" values: 
     * {20,21,22,23,24,25,26,27,28,29,16,17,18,19,2,6,8,34}.
     *
     * @return true if kind is in group B
     */
    public final boolean isKindGroupB() {
        // 20,21,22,23,24,25,26,27,28,29,16,17,18,19,2,6,8,34
        return this.kind == 20 || this.kind == 21 || this.kind == 22 ||
                this.kind == 23 || this.kind == 24 || this.kind == 25 ||
                this.kind == 26 || this.kind == 27 || this.kind == 28 ||
                this.kind == 29 || this.kind == 16 || this.kind == 17 ||
                this.kind == 18 || this.kind == 19 || this.kind == 2 ||
                this.kind == 6 || this.kind == 8 || this.kind == 34;
    }

    /**
     * Checks if this job's kind matches any of the "any kind group" values:
     * group B, kind 14, kind 15, kind 32, or kind 34.
     *
     * @return true if any of those conditions are met
     */
    public final boolean isAnyKindGroup() {
        return this.isKindGroupB() || this.isKind14() ||
                this.isKind15() || this.isKind32() || this.isKind34();
    }

    /**
     * Checks if this job's template kind code is one of {3, 5, 7, 9}.
     *
     * @return true if kindCode is in {3,5,7,9}
     */
    public final boolean isKindOddTo9() {
        return this.template.kindCode == 3 || this.template.kindCode == 5 || this.template.kindCode == 7 || this.template.kindCode == 9;
    }

    /**
     * Checks if this job's template kind code is even: 0, 2, 4, 6, or 8.
     *
     * @return true if kindCode is even
     */
    public final boolean isPhaseEven() {
        return this.template.kindCode == 0 || this.template.kindCode == 2 ||
                this.template.kindCode == 4 || this.template.kindCode == 6 ||
                this.template.kindCode == 8;
    }

    /**
     * Checks if this job's template kind code is exactly 1.
     *
     * @return true if kindCode == 1
     */
    public final boolean isPhaseOne() {
        return this.template.kindCode == 1;
    }

    /**
     * Checks if this job's template kind code == 34.
     *
     * @return true if kindCode == 34
     */
    public final boolean isPhase34() {
        return this.template.kindCode == 34;
    }

    /**
     * Checks if this job's template kind code is in the range [0, 15].
     *
     * @return true if kindCode is within range
     */
    public final boolean isPhaseRange0to15() {
        return this.template.kindCode >= 0 && this.template.kindCode <= 15;
    }

    /**
     * Checks if this job's kind is 7 or 9.
     *
     * @return true if kind is 7 or 9
     */
    public final boolean isKind7or9() {
        return this.kind == 7 || this.kind == 9;
    }

    /**
     * Gets the numeric value of effect type 85, or -1 if not found.
     *
     * @return the effect value or -1
     */
    public final int getEffectValue85() {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (((Effect) this.effects.elementAt(i)).type.typeId == 85) {
                    return ((Effect) this.effects.elementAt(i)).value;
                }
            }
        }
        return -1;
    }

    /**
     * Creates a copy of this Job object, including a copy of the effects vector.
     *
     * @return a new Job instance with the copied field values
     */
    public final Job copy() {
        Job copy = new Job();
        copy.template = this.template;
        if (this.effects != null) {
            copy.effects = new SyncVector();
            for (int i = 0; i < this.effects.size(); i++) {
                Effect effect = new Effect();
                effect.type = ((Effect) this.effects.elementAt(i)).type;
                effect.value = ((Effect) this.effects.elementAt(i)).value;
                copy.effects.addElement(effect);
            }
        }
        copy.slotIndex = this.slotIndex;
        copy.baseLevel = this.baseLevel;
        copy.progress = this.progress;
        copy.ownerId = this.ownerId;
        copy.endTime = this.endTime;
        copy.active = this.active;
        copy.cost = this.cost;
        copy.level = this.level;
        copy.gridX = this.gridX;
        copy.gridY = this.gridY;
        copy.stage = this.stage;
        copy.extraBonus = this.extraBonus;
        copy.bonus = this.bonus;
        copy.kind = this.kind;
        copy.finished = this.finished;
        return copy;
    }

    // ---- The same item under the names the bot's command layer reads it by.

    /** The bag slot of the item (= progress; TimedScreen and TutorialScreen read it as itemId) and its quantity
     *  (= ownerId); the dispatcher sets these names. */
    public int slot;
    public int itemId;
    public int quantity;
    /** The container the item is in (0 bag, 1 equipment, 2 extra slots, 3 storage). */
    public int container;
    /** Details the server sent about the item (its option lines), null until asked. */
    public SyncVector details;
    /** When the bot last acted on the item, whether an upgrade of it is under way, and the stage it had. */
    public long actionTime;
    public boolean busy;
    public int lastStage;

    public final int getStage() {
        return this.stage;
    }

    /**
     * Checks if this job's template kind code is exactly 2.
     *
     * @return true if kindCode == 2
     */
    public final boolean isPhaseTwo() {
        return this.template.kindCode == 2;
    }
}
