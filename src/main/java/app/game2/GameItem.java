/*
 * Holds one item's state: a shared UnitType in info, a list of LevelRef effects, and plain numeric
 * fields, with yes/no tests on kind and info.category. copy builds a new item that shares info but
 * gets fresh LevelRef entries with the same type and index. That lets withLevel rescale effect
 * indexes on the copy without touching the original. formatExpiry and formatRemaining turn expiry
 * into text: the first as a calendar date in the zone named by timeZoneId, which the static block
 * sets once; the second as a coarse duration. tierCapacity maps ranges of info.flags to a number
 * that isAtLevel compares with level.
 */
package app.game2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class GameItem {

     private static String timeZoneId;
     private int extra;
     public int rank;
     public int value;
     public int kind;
     private int flags;
     public UnitType info;
     public Image icon;
     public FrameSet handler;
     public ObjectList effects;
     public int tier;
     public int level;
     public int quality;
     public int group;
     public int count;
     public boolean selected = false;
     
     public long expiry;
     public int cost;
     public boolean locked;
     public int slot;
     public int slotIndex;
     public boolean marked;
     public int stage;
     public long startTime;
     public int width;

    public GameItem()
    {
        this.stage = 0;
        this.startTime = 0L;
    }

    /**
     * Returns a copy at newLevel, marked in both branches, even when the level is unchanged. Each
     * effect index moves by delta times a step chosen by its type kind: 15 for kinds 6–7; 10 for
     * 8, 9 and 19; 5 for 10–15, 17, 18 and 20; 150 for 21–26; 3 for 16. Other kinds stay as they
     * are. Example: level 2 to 5 gives delta 3, so a kind-8 effect at index 40 becomes 70.
     * Lowering the level gives a negative delta.
     */
    public final GameItem withLevel(int newLevel)
    {
        GameItem item = copy();
        int delta;
        if ((delta = newLevel - item.level) == 0) {
            item.marked = true;
            return item;
        }
        item.marked = true;
        item.level = newLevel;
        // A copy of an item without effects also has null effects, so only the level changes.
        if (item.effects != null) {
            for (int i = 0; i < item.effects.size(); i++) {
                LevelRef ref = (LevelRef)item.effects.elementAt(i);
                if ((ref.type.kind == 6) || (ref.type.kind == 7)) {
                    ref.index += 15 * delta;
                }
                else if ((ref.type.kind == 8) || (ref.type.kind == 9) || (ref.type.kind == 19)) {
                    ref.index += 10 * delta;
                }
                else if ((ref.type.kind == 10) || (ref.type.kind == 11) || (ref.type.kind == 12) || (ref.type.kind == 13) || (ref.type.kind == 14) || (ref.type.kind == 15) || (ref.type.kind == 17) || (ref.type.kind == 18) || (ref.type.kind == 20)) {
                    ref.index += 5 * delta;
                }
                else if ((ref.type.kind == 21) || (ref.type.kind == 22) || (ref.type.kind == 23) || (ref.type.kind == 24) || (ref.type.kind == 25) || (ref.type.kind == 26)) {
                    ref.index += 150 * delta;
                }
                else if (ref.type.kind == 16) {
                    ref.index += 3 * delta;
                }
            }
        }
        return item;
    }

    /**
     * True when any effect's type kind is 155; false when effects is null or empty.
     */
    public final boolean hasUpgradeEffect()
    { if (this.effects != null) {
            for (int i = 0; i < this.effects.size(); i++) {
                LevelRef ref = (LevelRef)this.effects.elementAt(i);
                if (ref.type.kind == 155)
                    return true;
            }
        }
        return false;
    }

    static {
        // Runs at class load, so timeZoneId is set before any formatExpiry call.
        initStrings();

        new ObjectList();
    }

    private static void initStrings() {
        timeZoneId = decodeString(new byte[]{});
    }

    /**
     * Each output byte is the data byte XORed with i*13 and one key byte, then a second key byte
     * is subtracted, all kept to 8 bits. The last two data bytes hold a big-endian 16-bit
     * checksum, a rolling *31 hash of the decoded bytes modulo 65536. A mismatch or a failed UTF-8
     * conversion returns "".
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] K = new byte[]{};
        if (K.length == 0) return "";
        byte[] k = new byte[len];
        for (int i = 0; i < len; i++) {
            k[i] = (byte)((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (K[(i * 7 + 3) & 0xF] & 0xFF)) - (K[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) checksum = (checksum * 31 + (k[i] & 0xFF)) & 0xFFFF;
        if (checksum != ((data[len] & 0xFF) << 8 | (data[len + 1] & 0xFF))) return "";
        try {
            return new String(k, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

     /**
      * A non-positive expiry gives StringTable.label. Otherwise expiry is read as epoch
      * milliseconds in the zone named by timeZoneId.
      */
     public final String formatExpiry() {
        if (this.expiry <= 0L) return StringTable.label;
        Calendar localCalendar;
        (localCalendar = Calendar.getInstance()).setTimeZone
                (TimeZone.getTimeZone(timeZoneId));
        localCalendar.setTime(new Date(this.expiry));
        // The Calendar constants are HOUR_OF_DAY, MINUTE, DAY_OF_MONTH, MONTH (zero-based, hence
        // +1) and YEAR.
        int hour = localCalendar.get(11);
        int minute = localCalendar.get(12);
        int day = localCalendar.get(5);
        int month = localCalendar.get(2) + 1;
        int year = localCalendar.get(1);
        // Gives day/month/year, a space, then hour and minute joined with no separator and a
        // trailing apostrophe.
        return day + "/" + month + "/" + year + " " + hour + minute + "'";

    }

     /**
      * True for info.category 29 through 33 inclusive.
      */
     public final boolean isAllianceTier() { return (29 <= this.info.category) && (this.info.category <= 33); }

     /**
      * Maps info.flags: 1–19 gives 4, 20–39 gives 8, 40–49 gives 12, 50–59 gives 14, and anything
      * else, including 0, negatives and 60 or more, gives 16. Example: flags 45 returns 12.
      */
     public final int tierCapacity()
    { if ((this.info.flags > 0) && (this.info.flags < 20))
        return 4;
        if ((this.info.flags >= 20) && (this.info.flags < 40))
            return 8;
        if ((this.info.flags >= 40) && (this.info.flags < 50))
            return 12;
        if ((this.info.flags >= 50) && (this.info.flags < 60))
            return 14;
        return 16;
    }

     public final boolean isType32() { return this.kind == 32; }

     /**
      * Zeroes expiry except for items with category 29–33, which keep their timer.
      */
     public final void clearExpiredTimer() {
        if (!isAllianceTier()) this.expiry = 0L;
    }

     /**
      * Here expiry is read as a duration in milliseconds. It is shown in the largest whole unit it
      * reaches: 30-day months, weeks, days, hours or minutes, each truncated. Example: 9,000,000
      * ms is 9000 s, which gives 2 hours. Under 60 seconds returns "".
      */
     public final String formatRemaining() { if (this.expiry <= 0L) return StringTable.label;
        if (this.expiry / 1000L >= 2592000L) {
            return this.expiry / 1000L / 2592000L + " " + StringTable.months;
        }
        if (this.expiry / 1000L >= 604800L) {
            return this.expiry / 1000L / 604800L + " " + StringTable.weeks;
        }
        if (this.expiry / 1000L >= 86400L) {
            return this.expiry / 1000L / 86400L + " " + StringTable.days;
        }
        if (this.expiry / 1000L >= 3600L) {
            return this.expiry / 1000L / 3600L + " " + StringTable.hours;
        }
        if (this.expiry / 1000L >= 60L) {
            return this.expiry / 1000L / 60L + " " + StringTable.minutes;
        }
        return ""; }

     /**
      * True only for kinds 3, 4, 5 and 39.
      */
     public final boolean isVehicleKind()
    {
        if ((this.kind != 5) && (this.kind != 3) &&
                (this.kind != 4) && (this.kind != 39)) {
            return false;
        }
        return true; }

    public final boolean isKind14() {
        if (this.kind == 14) return true;
        return false; }

     public final boolean isClassOne() {
        if (this.info.category == 1) return true;
        return false; }

     /**
      * True for category 0, 2, 4, 6 or 8.
      */
     public final boolean isEvenType() { if ((this.info.category != 0) && (this.info.category != 2) && (this.info.category != 4) && (this.info.category != 6) && (this.info.category != 8)) {
            return false;
        }
        return true; }

    public final boolean isKind15() {
        if (this.kind == 15) return true;
        return false; }

    public final boolean isCategoryA() {
        // True for kinds 2, 6, 8, 16 through 29, and 34.
        if ((this.kind != 20) && (this.kind != 21) && (this.kind != 22) && (this.kind != 23) && (this.kind != 24) && (this.kind != 25) && (this.kind != 26) && (this.kind != 27) && (this.kind != 28) && (this.kind != 29) && (this.kind != 16) && (this.kind != 17) && (this.kind != 18) && (this.kind != 19) && (this.kind != 2) && (this.kind != 6) && (this.kind != 8) && (this.kind != 34)) {
            return false;
        }
        return true; }

    public final boolean isType34Kind() {
        if (this.kind == 34) return true;
        return false; }

     /**
      * True for category 3, 5, 7 or 9.
      */
     public final boolean isOddLowCategory() { if ((this.info.category != 3) && (this.info.category != 5) && (this.info.category != 7) && (this.info.category != 9)) {
            return false;
        }
        return true; }

     public final boolean isKind7or9() { if ((this.kind != 7) && (this.kind != 9)) return false;
        return true; }

     /**
      * Accepts the kinds in isCategoryA plus kinds 14, 15 and 32. Kind 34 is already covered by
      * isCategoryA.
      */
     public final boolean isAnyType()
    {
        if (isCategoryA()) {
            return true;
        }

        if ((isKind14()) || (isKind15()) || (isType32()) || (isType34Kind())) return true;
        return false; }

     /**
      * True when level equals tierCapacity; for example, flags 25 and level 8.
      */
     public final boolean isAtLevel()
    {
        if (tierCapacity() == this.level) return true;
        return false; }

    /**
     * The copy shares info with the original, while its effects list and LevelRef objects are new.
     * Fields not assigned here, such as icon, handler, quality, selected, slotIndex, stage and
     * startTime, keep their constructor defaults.
     */
    public final GameItem copy()
    {
        GameItem result;
        (result = new GameItem()).info = this.info;
        if (this.effects != null) {
            // New LevelRef objects keep index changes in withLevel off the original; the type
            // references are still shared.
            result.effects = new ObjectList();
            for (int i = 0; i < this.effects.size(); i++) {
                LevelRef ref = new LevelRef();
                ref.type = ((LevelRef)this.effects.elementAt(i)).type;
                ref.index = ((LevelRef)this.effects.elementAt(i)).index;
                result.effects.addElement(ref);
            }
        }
        result.cost = this.cost;
        result.flags = this.flags;
        result.tier = this.tier;
        result.rank = this.rank;
        result.expiry = this.expiry;
        result.marked = this.marked;
        result.group = this.group;
        result.level = this.level;
        result.value = this.value;
        result.count = this.count;
        result.slot = this.slot;
        result.extra = this.extra;
        result.width = this.width;
        result.kind = this.kind;
        result.locked = this.locked;
        return result;
    }

     /**
      * True for category 0 through 15 inclusive.
      */
     public final boolean isLowRange()
    { if ((this.info.category >= 0) && (this.info.category <= 15))
        return true;
        return false; }

     /**
      * Returns the index of the first effect whose type kind is 85, or -1 when there is none or
      * effects is null. A stored index of -1 looks the same to the caller.
      */
     public final int effectValue85() {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.size(); i++) {
                if (((LevelRef)this.effects.elementAt(i)).type.kind == 85)
                    return ((LevelRef)this.effects.elementAt(i)).index;
            }
        }
        return -1; }

     public final boolean isCategory34() {
        if (this.info.category == 34) return true;
        return false; }
}
