/*
 * Represents one item instance: a shared definition (info), a list of SkillLevel effects, counts,
 * an upgrade slot, a kind code and a timestamp, plus predicates over kind and info.category.
 * setSlot and copy return new objects whose effect list is rebuilt entry by entry. Changing levels
 * on a copy therefore leaves the original's SkillLevel objects alone, while info stays shared.
 * formatTime and formatRemaining turn timeLeft, in milliseconds, into a date or a coarse duration
 * label.
 */
package app.game3;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class TimedItem {
    public FrameGroup owner;
    public ItemDef info;
    public SyncVector effects;
    public int count;
    private int durability;
    public int bonus;
    public int tier;
    /**
     * Milliseconds. formatRemaining reads it as a duration and formatTime as an epoch instant.
     */
    public long timeLeft;
    public long endTime;
    public boolean selected;
    public int baseCost;
    public int slot;
    public int kind;
    public int speed;
    public int rate;
    public int factor;
    public int progress;
    private int phase;
    public int maxLevel;
    public int posX;
    public int posY;
    public Image icon;
    public boolean visible;
    public boolean active = false;
    /**
     * The zone name used by formatTime, set once by the static initializer.
     */
    private static String timeZoneId;

    public TimedItem() {
        this.progress = 0;
        this.endTime = 0L;
    }

    /**
     * Returns a selected copy moved to slot. Each effect level shifts by the slot difference times
     * a step picked by id: ids 6-7 by 15; ids 8, 9 and 19 by 10; ids 10-15, 17, 18 and 20 by 5;
     * ids 21-26 by 150; id 16 by 3. Other ids stay unchanged. Example: moving from slot 2 to slot
     * 5 adds 45 to an id-6 effect. The receiver is never changed.
     */
    public final TimedItem setSlot(int slot) {
        TimedItem item = this.copy();
        item.selected = true;
        int slotDelta = slot - item.slot;
        // At the same slot, the copy differs only in being marked selected.
        if (slotDelta == 0) return item;
        item.slot = slot;
        if (item.effects == null) return item;
        for (int i = 0; i < item.effects.size(); ++i) {
            SkillLevel skillLevel = (SkillLevel)item.effects.elementAt(i);
            if (skillLevel.def.id == 6 || skillLevel.def.id == 7) {
                skillLevel.level += slotDelta * 15;
                continue;
            }
            if (skillLevel.def.id == 8 || skillLevel.def.id == 9 || skillLevel.def.id == 19) {
                skillLevel.level += slotDelta * 10;
                continue;
            }
            if (skillLevel.def.id == 10 || skillLevel.def.id == 11 || skillLevel.def.id == 12 || skillLevel.def.id == 13 || skillLevel.def.id == 14 || skillLevel.def.id == 15 || skillLevel.def.id == 17 || skillLevel.def.id == 18 || skillLevel.def.id == 20) {
                skillLevel.level += slotDelta * 5;
                continue;
            }
            if (skillLevel.def.id == 21 || skillLevel.def.id == 22 || skillLevel.def.id == 23 || skillLevel.def.id == 24 || skillLevel.def.id == 25 || skillLevel.def.id == 26) {
                skillLevel.level += slotDelta * 150;
                continue;
            }
            if (skillLevel.def.id != 16) continue;
            skillLevel.level += slotDelta * 3;
        }
        return item;
    }

    /**
     * Returns false when the effect list is null.
     */
    public final boolean hasEffect155() {
        if (this.effects == null) return false;
        for (int i = 0; i < this.effects.size(); ++i) {
            if (((SkillLevel)this.effects.elementAt(i)).def.id != 155) continue;
            return true;
        }
        return false;
    }

    static {
        TimedItem.initStrings();
        new SyncVector();
    }

    private static void initStrings() {
        timeZoneId = TimedItem.decodeString(new byte[]{});
    }

    /**
     * Treats timeLeft as an epoch time and prints day/month/year followed by hour and minute, with
     * no separator between them. Example: 14:30 prints as "1430'".
     */
    public final String formatTime() {
        if (this.timeLeft <= 0L) {
            return StringTable.label;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        cal.setTime(new Date(this.timeLeft));
        // The Calendar fields used are 11 for HOUR_OF_DAY, 12 for MINUTE, 5 for DAY_OF_MONTH, 2
        // for MONTH (0-based, hence the +1) and 1 for YEAR.
        int hour = cal.get(11);
        int min = cal.get(12);
        int day = cal.get(5);
        int month = 1 + cal.get(2);
        int year = cal.get(1);
        return "" + day + "/" + month + "/" + year + " " + hour + "" + min + "'";
    }

    public final boolean isSpecial() {
        // Categories 29 to 33 inclusive.
        if (29 <= this.info.category && this.info.category <= 33) return true;
        return false;
    }

    /**
     * Maps info.tier to a capacity: 1-19 give 4, 20-39 give 8, 40-49 give 12 and 50-59 give 14.
     * Anything else, including 0, negative values and 60 and up, gives 16.
     */
    public final int getCapacity() {
        if (this.info.tier > 0 && this.info.tier < 20) {
            return 4;
        }
        if (this.info.tier >= 20 && this.info.tier < 40) {
            return 8;
        }
        if (this.info.tier >= 40 && this.info.tier < 50) {
            return 12;
        }
        if (this.info.tier < 50 || this.info.tier >= 60) return 16;
        return 14;
    }

    public final boolean isType32() {
        if (this.kind != 32) return false;
        return true;
    }

    /**
     * Uses the same decoding and 16-bit hash check as BubbleLayer.decodeString.
     */
    private static String decodeString(byte[] raw) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int len = raw.length - 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int k = key[(i * 7 + 3) & 15] & 0xFF;
            out[i] = (byte) (((raw[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ k) - (key[i & 15] & 0xFF) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = h * 31 + (out[i] & 0xFF) & 0xFFFF;
        }
        int expected = ((raw[len] & 0xFF) << 8) | (raw[len + 1] & 0xFF);
        if (h != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clears timeLeft for every item outside categories 29-33, so only those keep a time.
     */
    public final void resetTimeIfInvalid() {
        if (this.isSpecial()) return;
        this.timeLeft = 0L;
    }

    /**
     * Kinds 3, 4, 5 and 39.
     */
    public final boolean isWorkType() {
        if (this.kind == 5 || this.kind == 3 || this.kind == 4) return true;
        if (this.kind == 39) return true;
        return false;
    }

    public final boolean isModeOne() {
        if (this.info.category == 1) return true;
        return false;
    }

    public final boolean isModeTwo() {
        if (this.info.category == 2) return true;
        return false;
    }

    /**
     * Even categories 0 to 8. Category 1 belongs to neither this group nor isOddModeGroup.
     */
    public final boolean isEvenModeGroup() {
        if (this.info.category == 0) return true;
        if (this.info.category == 2) return true;
        if (this.info.category == 4) return true;
        if (this.info.category == 6) return true;
        if (this.info.category == 8) return true;
        return false;
    }

    public final boolean isTypeSevenNine() {
        if (this.kind == 7) return true;
        if (this.kind == 9) return true;
        return false;
    }

    /**
     * Compares slot against the tier-based capacity. Example: tier 25 at slot 8 returns true.
     */
    public final boolean isAtSlot() {
        if (this.getCapacity() == this.slot) return true;
        return false;
    }

    public final boolean isInRange0to15() {
        if (this.info.category >= 0 && this.info.category <= 15) return true;
        return false;
    }

    /**
     * Each effect gets a new SkillLevel that shares its def, while info is shared as is. Fields
     * not assigned here, such as owner, posX, icon, endTime and active, keep the defaults of a new
     * object.
     */
    public final TimedItem copy() {
        TimedItem c = new TimedItem();
        c.info = this.info;
        if (this.effects != null) {
            c.effects = new SyncVector();
            for (int i = 0; i < this.effects.size(); ++i) {
                SkillLevel src = (SkillLevel)this.effects.elementAt(i);
                SkillLevel dst = new SkillLevel();
                dst.def = src.def;
                dst.level = src.level;
                c.effects.addElement(dst);
            }
        }
        c.count = this.count;
        c.durability = this.durability;
        c.bonus = this.bonus;
        c.tier = this.tier;
        c.timeLeft = this.timeLeft;
        c.selected = this.selected;
        c.baseCost = this.baseCost;
        c.slot = this.slot;
        c.speed = this.speed;
        c.rate = this.rate;
        c.factor = this.factor;
        c.phase = this.phase;
        c.posY = this.posY;
        c.kind = this.kind;
        c.visible = this.visible;
        return c;
    }

    public final boolean isType34() {
        if (this.kind != 34) return false;
        return true;
    }

    /**
     * Returns the level of the first id-85 effect, or -1 when there is none or the list is null.
     */
    public final int getEffect85Value() {
        if (this.effects == null) return -1;
        for (int i = 0; i < this.effects.size(); ++i) {
            if (((SkillLevel)this.effects.elementAt(i)).def.id != 85) continue;
            return ((SkillLevel)this.effects.elementAt(i)).level;
        }
        return -1;
    }

    public final boolean isOddModeGroup() {
        if (this.info.category == 3) return true;
        if (this.info.category == 5) return true;
        if (this.info.category == 7) return true;
        if (this.info.category == 9) return true;
        return false;
    }

    /**
     * Chooses the largest unit that fits and truncates: 30-day months, 7-day weeks, days, hours,
     * then minutes. Under a minute gives an empty string. Example: 10 days is 864000 s, which is
     * under 30 days but at least 7, so it prints 1 plus the weeks label.
     */
    public final String formatRemaining() {
        if (this.timeLeft <= 0L) {
            return StringTable.label;
        }
        if (this.timeLeft / 1000L >= 86400L * 30L) {
            return "" + this.timeLeft / 1000L / (86400L * 30L) + " " + StringTable.monthsLabel;
        }
        if (this.timeLeft / 1000L >= 86400L * 7L) {
            return "" + this.timeLeft / 1000L / (86400L * 7L) + " " + StringTable.weeksLabel;
        }
        if (this.timeLeft / 1000L >= 86400L) {
            return "" + this.timeLeft / 1000L / 86400L + " " + StringTable.daysLabel;
        }
        if (this.timeLeft / 1000L >= 3600L) {
            return "" + this.timeLeft / 1000L / 3600L + " " + StringTable.hoursLabel;
        }
        if (this.timeLeft / 1000L >= 60L) {
            return "" + this.timeLeft / 1000L / 60L + " " + StringTable.minutesLabel;
        }
        return "";
    }

    public final boolean isType14() {
        if (this.kind != 14) return false;
        return true;
    }

    /**
     * The union of isSpecialKind and kinds 14, 15, 32 and 34. Kind 34 is already covered by
     * isSpecialKind.
     */
    public final boolean isAnyKind() {
        if (this.isSpecialKind()) {
            return true;
        }
        if (this.isType14()) {
            return true;
        }
        if (this.isType15()) {
            return true;
        }
        if (this.isType32()) {
            return true;
        }
        if (this.isType34()) {
            return true;
        }
        return false;
    }

    /**
     * Kinds 2, 6, 8, 16 to 29 and 34.
     */
    public final boolean isSpecialKind() {
        if (this.kind == 20) return true;
        if (this.kind == 21) return true;
        if (this.kind == 22) return true;
        if (this.kind == 23) return true;
        if (this.kind == 24) return true;
        if (this.kind == 25) return true;
        if (this.kind == 26) return true;
        if (this.kind == 27) return true;
        if (this.kind == 28) return true;
        if (this.kind == 29) return true;
        if (this.kind == 16) return true;
        if (this.kind == 17) return true;
        if (this.kind == 18) return true;
        if (this.kind == 19) return true;
        if (this.kind == 2) return true;
        if (this.kind == 6) return true;
        if (this.kind == 8) return true;
        if (this.kind == 34) return true;
        return false;
    }

    public final boolean isType15() {
        if (this.kind != 15) return false;
        return true;
    }

    public final boolean isMode34() {
        if (this.info.category == 34) return true;
        return false;
    }

}
