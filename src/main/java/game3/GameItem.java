/*
 * Holds one item: its definition in info, a list of SkillLevel effects, and many numeric and flag
 * fields, plus predicates that classify it by type code or by info.category and info.tier ranges.
 * copy duplicates the item with new SkillLevel objects, so the copy's effect levels can change
 * without touching the source. advanceTo builds on copy to move the item to another slot and
 * scales effect levels by the slot difference. getDateText formats timestamp as a calendar date in
 * a time zone decoded at class load. getAgeText treats the same value as a duration and shows it
 * in the largest whole unit.
 */
package game3;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class GameItem {

    public FrameSet owner;
    public int type;
    public int slot;
    public boolean dirty;
    public int tagged;
    private int bonus;
    public int level;
    public int quality;
    public int reserve;
    public int stage;

    private int extra;
    public int value;

    public int durability;

    public long lastTime;
    public int sortKey;

    public int cost;

    public Image icon;
    public int maxStack;
    public int charges;

    public long timestamp;
    private static String timeZoneId;
    public boolean selected;
    public boolean flagged;
    public boolean locked;
    public boolean bound;
    public int quantity;

    public ItemDef info;

    /** Effects as SkillLevel entries */
    public ObjectList effects;


    static {
        // timeZoneId is decoded here so that getDateText can pass it to TimeZone.
        initStrings();
        new ObjectList();
    }

    public GameItem() {
        selected = false;
        sortKey = 0;
        lastTime = 0L;
    }


    /**
     * Always works on a copy, which is marked dirty even when the slot is unchanged. Each effect's
     * level changes by the slot difference times a step chosen by definition id: 15 for 6 and 7;
     * 10 for 8, 9 and 19; 5 for 10 to 15, 17, 18 and 20; 150 for 21 to 26; and 3 for 16. Other ids
     * stay the same. Moving from slot 2 to 5 raises id 8 by 3 * 10 = 30, and moving down lowers
     * it.
     */
    public final GameItem advanceTo(int newSlot) {
        GameItem item = copy();
        item.dirty = true;
        int numbers = newSlot - item.slot;
        if (numbers == 0)
            return item;
        item.slot = newSlot;
        if (item.effects != null) {
            for (int i = 0; i < item.effects.size(); i++) {
                SkillLevel skill = (SkillLevel) item.effects
                .elementAt(i);
                if (skill.definition.id == 6 
                || skill.definition.id == 7)
                    skill.level += numbers * 15;
                else if (skill.definition.id == 8 
                	|| skill.definition.id == 9 
                	|| skill.definition.id == 19)
                    skill.level += numbers * 10;
                else if (skill.definition.id == 10 
                	|| skill.definition.id == 11
                	|| skill.definition.id == 12 
                	|| skill.definition.id == 13
                	|| skill.definition.id == 14 
                	|| skill.definition.id == 15
                	|| skill.definition.id == 17 
                	|| skill.definition.id == 18
                	|| skill.definition.id == 20)
                    skill.level += numbers * 5;
                else if (skill.definition.id == 21 
                	|| skill.definition.id == 22
                	|| skill.definition.id == 23 
                	|| skill.definition.id == 24
                	|| skill.definition.id == 25 
                	|| skill.definition.id == 26)
                    skill.level += numbers * 150;
                else if (skill.definition.id == 16)
                    skill.level += numbers * 3;
            }
        }
        return item;
    }

    /**
     * Scans effects for definition id 155. A null list returns false.
     */
    public final boolean hasShield() {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                SkillLevel skill = (SkillLevel) effects
                .elementAt(i);
                if (skill.definition.id == 155)
                    return true;
            }
        }
        return false;
    }

    private static void initStrings() {		// decode strings
        byte[] data = new byte[] {
        			};
        timeZoneId = decodeString(data);
    }

    /**
     * Same routine as EmitterEffect's: a keyed XOR and subtract per byte, then a 16-bit
     * rolling-sum check against the last two bytes, returning an empty string on mismatch.
     */
    private static String decodeString(byte data[]) {
        byte[] key = {};	// xor mask
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] bytes = new byte[len];

        // xor decipher
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ((((data[i]) & 255) ^ ((i * 13) & 255) ^ ((key[i * 7 + 3 & 15]) & 255)) - (key[i & 15] & 255));
        }

        // 16-bit checksum
        int crc16 = 0;
        for (int i = 0; i < len; i++) {
            crc16 = (crc16 * 31 + (bytes[i] & 255));
            crc16 = crc16 & 0xffff;
        }

        if (crc16 != (((data[len] & 255)<<8) | (data[len + 1] & 255))) return "";
	try {
            return new String(bytes, 0, len, "UTF-8");
	} catch (Exception e) {}
        return "";
    }

    /** Formats the timestamp as a date. Returns a fixed string when none is set */
    public final String getDateText() {
        // A timestamp of zero or less means none is set.
        if (timestamp <= 0L)
            return StringConstants.tag;
        // Calendar fields 11, 12, 5, 2 and 1 are HOUR_OF_DAY, MINUTE, DAY_OF_MONTH, MONTH and
        // YEAR. MONTH is zero-based, hence the + 1. Numbers are appended without zero padding.
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        myCal.setTime(new Date(timestamp));
        int hour = myCal.get(11);
        int minute = myCal.get(12);
        int day = myCal.get(5);
        int month = myCal.get(2) + 1;
        int year = myCal.get(1);
        return new StringBuffer(String.valueOf(day)).append("/")
        .append(month).append("/").append(year).append(" ")
        .append(hour).append("").append(minute).append("'")
        .toString();
    }

    /**
     * Covers categories 29 to 33 inclusive. clearExpiredTimestamp keeps the timestamp only for
     * these.
     */
    public final boolean isSpecialRange() {
        if (29 <= info.category
            && info.category <= 33)
            return true;
        return false;
    }

    /**
     * Tier 1 to 19 gives 4, 20 to 39 gives 8, 40 to 49 gives 12 and 50 to 59 gives 14. Any other
     * tier, including 0 and negatives, gives 16.
     */
    public final int getSlotCount() {
        if (info.tier > 0 && info.tier < 20)
            return 4;
        if (info.tier >= 20 && info.tier < 40)
            return 8;
        if (info.tier >= 40 && info.tier < 50)
            return 12;
        if (info.tier >= 50 && info.tier < 60)
            return 14;
        return 16;
    }

    public final boolean isSealed() {
        if (type == 32)
            return true;
        return false;
    }

    public final void clearExpiredTimestamp() {
        if (!isSpecialRange())
            timestamp = 0L;
    }

    public final boolean isTransport() {
        if (type != 5 && type != 3 && type != 4
            && type != 39)
            return false;
        return true;
    }

    public final boolean isLeader() {
        if (info.category == 1)
            return true;
        return false;
    }

    /**
     * Same category set, 3, 5, 7 and 9, as isWeaponCategory.
     */
    public final boolean isFriendly() {
        return info.category == 3 || info.category == 5 || info.category == 7 || info.category == 9;
    }

    /**
     * True only for the even categories 0 through 8.
     */
    public final boolean isHostile() {
        if (info.category != 0 
        && info.category != 2
        && info.category != 4 
        && info.category != 6
        && info.category != 8)
            return false;
        return true;
    }

    public final boolean isCoin() {
        if (type != 7 && type != 9)
            return false;
        return true;
    }

    /**
     * With tier 25 the slot count is 8, so this is true when slot equals 8.
     */
    public final boolean isAtSlot() {
        if (getSlotCount() == slot)
            return true;
        return false;
    }

    public final boolean isBasic() {
        if (info.category >= 0 
        && info.category <= 15)
            return true;
        return false;
    }

    /** Creates a copy of this item */
    public final GameItem copy() {
        // owner, icon, quantity, maxStack, tagged, sortKey, lastTime, selected, locked and bound
        // are not copied, so they keep the constructor's defaults. info is shared, not duplicated.
        GameItem copy = new GameItem();

        copy.info = info;
        if (effects != null) {
            copy.effects = new ObjectList();
            for (int i = 0; i < effects.size(); i++) {
                SkillLevel skill = new SkillLevel();
                skill.definition = ((SkillLevel) effects
                .elementAt(i)).definition;
                skill.level = ((SkillLevel) effects
                .elementAt(i)).level;
                copy.effects.addElement(skill);
            }
        }
        copy.stage = stage;
        copy.extra = extra;
        copy.value = value;
        copy.level = level;
        copy.timestamp = timestamp;
        copy.dirty = dirty;
        copy.quality = quality;
        copy.slot = slot;
        copy.durability = durability;
        copy.cost = cost;
        copy.charges = charges;
        copy.bonus = bonus;
        copy.reserve = reserve;
        copy.type = type;
        copy.flagged = flagged;
        return copy;
    }

    public final boolean isRelic() {
        if (type == 34)
            return true;
        return false;
    }

    /**
     * Returns the level of the first effect with definition id 85. Returns -1 when there is none
     * or effects is null.
     */
    public final int getPrice() {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                if (((SkillLevel) effects.elementAt(i)).definition.id == 85)
                    return ((SkillLevel) effects.elementAt(i)).level;
            }
        }
        return -1;
    }

    public final boolean isWeaponCategory() {
        if (info.category != 3 
        && info.category != 5
            && info.category != 7 
            && info.category != 9)
            return false;
        return true;
    }

    /**
     * Reads timestamp as milliseconds and counts 30-day months and 7-day weeks. For example,
     * 90,000,000 ms is 90,000 s, which is under a week but at least 86,400 s, so the result is 1
     * followed by the days label. Under 60 seconds it returns an empty string, unlike the
     * non-positive case.
     */
    public final String getAgeText() {
        if (timestamp <= 0L)
            return StringConstants.tag;
        if (timestamp / 1000L >= 2592000L)
            return new StringBuffer(String.valueOf(timestamp / 1000L
            	/ 2592000L)).append(" ").append(StringConstants.months)
            	.toString();
        if (timestamp / 1000L >= 604800L)
            return new StringBuffer(String.valueOf(timestamp / 1000L
            	/ 604800L)).append(" ").append(StringConstants.weeks)
            	.toString();
        if (timestamp / 1000L >= 86400L)
            return new StringBuffer(String.valueOf(timestamp / 1000L
            	/ 86400L)).append(" ").append(StringConstants.days).
            	toString();
        if (timestamp / 1000L >= 3600L)
            return new StringBuffer(String.valueOf(timestamp / 1000L
            	/ 3600L)).append(" ").append(StringConstants.hours).
            	toString();
        if (timestamp / 1000L >= 60L)
            return new StringBuffer(String.valueOf(timestamp / 1000L
            	/ 60L)).append(" ").append(StringConstants.minutes).toString();
        return "";
    }

    public final boolean isTrap() {
        if (type == 14)
            return true;
        return false;
    }

    /**
     * True for consumables and for types 14, 15, 32 and 34. Type 34 is also in the consumable
     * list.
     */
    public final boolean isTradable() {
        if (isConsumable())
            return true;
        if (isTrap() || isMine() || isSealed()
            || isRelic())
            return true;
        return false;
    }

    /**
     * The accepted types are 2, 6, 8, 16 to 29, and 34.
     */
    public final boolean isConsumable() {
        if (type != 20 && type != 21 
        && type != 22
            && type != 23 && type != 24 
            && type != 25
            && type != 26 && type != 27 
            && type != 28
            && type != 29 && type != 16 
            && type != 17
            && type != 18 && type != 19 
            && type != 2
            && type != 6 
            && type != 8 && type != 34)
            return false;
        return true;
    }

    public final boolean isMine() {
        if (type == 15)
            return true;
        return false;
    }

    public final boolean isBoss() {
        if (info.category == 34)
            return true;
        return false;
    }
}
