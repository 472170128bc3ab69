/*
 * Holds one item instance: its type, level, definition, effect list and numeric stats, plus
 * predicates that classify it by typeId or by definition.category. changeLevel builds on copy to
 * return a new item whose effects are rescaled, leaving the receiver untouched. getCapacity,
 * isMaxLevel and the category predicates read definition, so it must be set first. timeMillis is
 * read two ways: formatTimestamp treats it as an instant in a fixed time zone, and formatAge
 * treats it as a duration.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class GameItem {
   public int typeId;
   public int level;
   public ItemDef definition;
   public AnimFrames parent;
   public SyncList effects;
   private int cost;
   public int value;
   public int range;
   public int rank;
   public int power;
   public int rate;
   public int tier;
   public int slot;
   public long timeMillis;
   public int count;
   public int speed;
   public int upgradeLevel;
   public Image icon;
   public int hitPoints;
   public long secondaryMillis;
   private int flags;
   public boolean visible;
   public boolean active;
   public boolean locked;
   private static String encodedTimeZoneId;

   public GameItem() {
      this.secondaryMillis = 0L;
      this.visible = false;
      this.count = 0;
   }

   /**
    * Returns a copy marked active, even when the level is unchanged. Each effect level moves by
    * the level delta times a per-code step: codes 6 and 7 by 15; 8, 9 and 19 by 10; 10 to 15, 17,
    * 18 and 20 by 5; 21 to 26 by 150; 16 by 3; other codes are unchanged. For example, going from
    * level 3 to 5 adds 20 to a code 8 effect, and lowering the level subtracts the same way.
    */
   public final GameItem changeLevel(int newLevel) {
      GameItem item = this.copy();
      item.active = true;
      int delta = newLevel - item.level;
      if (delta == 0) {
         return item;
      } else {
         item.level = newLevel;
         if (item.effects != null) {
            for(int i = 0; i < item.effects.size(); ++i) {
               Rank effect;
               if ((effect = (Rank)item.effects.elementAt(i)).descriptor.code != 6 && effect.descriptor.code != 7) {
                  if (effect.descriptor.code != 8 && effect.descriptor.code != 9 && effect.descriptor.code != 19) {
                     if (effect.descriptor.code != 10 && effect.descriptor.code != 11 && effect.descriptor.code != 12 && effect.descriptor.code != 13 && effect.descriptor.code != 14 && effect.descriptor.code != 15 && effect.descriptor.code != 17 && effect.descriptor.code != 18 && effect.descriptor.code != 20) {
                        if (effect.descriptor.code != 21 && effect.descriptor.code != 22 && effect.descriptor.code != 23 && effect.descriptor.code != 24 && effect.descriptor.code != 25 && effect.descriptor.code != 26) {
                           if (effect.descriptor.code == 16) {
                              effect.level += delta * 3;
                           }
                        } else {
                           effect.level += delta * 150;
                        }
                     } else {
                        effect.level += delta * 5;
                     }
                  } else {
                     effect.level += delta * 10;
                  }
               } else {
                  effect.level += delta * 15;
               }
            }
         }

         return item;
      }
   }

   /**
    * True when any effect has descriptor code 155; false for a null or empty effect list.
    */
   public final boolean hasMarkerEffect() {
      if (this.effects != null) {
         for(int i = 0; i < this.effects.size(); ++i) {
            if (((Rank)this.effects.elementAt(i)).descriptor.code == 155) {
               return true;
            }
         }
      }

      return false;
   }

   private static void initEncodedStrings() {
      encodedTimeZoneId = decodeStringB(new byte[0]);
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, and an empty string is returned on mismatch.
   private static String decodeStringB(byte[] data) {
      int length = data.length - 2;
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      int n;
      for(n = 0; n < length; ++n) {
         decoded[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[(n * 7 + 3) & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      n = 0;

      for(int k = 0; k < length; ++k) {
         n = n * 31 + (decoded[k] & 255) & '\uffff';
      }

      if (n != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Returns the never text for a zero or negative time. Otherwise it shows day/month/year, then
    * the hour and minute written back to back with no separator or zero padding, followed by an
    * apostrophe.
    */
   public final String formatTimestamp() {
      if (this.timeMillis <= 0L) {
         return StringConstants.never;
      } else {
         Calendar calendar = Calendar.getInstance();
         TimeZone zone = TimeZone.getTimeZone(encodedTimeZoneId);
         calendar.setTimeZone(zone);
         calendar.setTime(new Date(this.timeMillis));
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         int day = calendar.get(5);
         // Calendar.MONTH counts from 0, hence the +1.
         int month = calendar.get(2) + 1;
         int year = calendar.get(1);
         return day + "/" + month + "/" + year + " " + hour + "" + minute + "'";
      }
   }

   public final boolean isMidTier() {
      return 29 <= this.definition.category && this.definition.category <= 33;
   }

   /**
    * Maps definition.level to a capacity: 1 to 19 gives 4, 20 to 39 gives 8, 40 to 49 gives 12 and
    * 50 to 59 gives 14. Anything else, including 0, negatives and 60 or more, gives 16.
    */
   public final int getCapacity() {
      if (this.definition.level > 0 && this.definition.level < 20) {
         return 4;
      } else if (this.definition.level >= 20 && this.definition.level < 40) {
         return 8;
      } else if (this.definition.level >= 40 && this.definition.level < 50) {
         return 12;
      } else {
         return this.definition.level >= 50 && this.definition.level < 60 ? 14 : 16;
      }
   }

   public final boolean isType32() {
      return this.typeId == 32;
   }

   /**
    * Items in categories 29 to 33 keep their time. All others have it reset to 0, which both
    * formatters show as never.
    */
   public final void clearExpiredTimestamp() {
      if (!this.isMidTier()) {
         this.timeMillis = 0L;
      }

   }

   public final boolean isGroupH() {
      return this.typeId == 5 || this.typeId == 3 || this.typeId == 4 || this.typeId == 39;
   }

   public final boolean isKindOne() {
      return this.definition.category == 1;
   }

   /**
    * isOddKind covers 3, 5, 7 and 9, while category 1 is matched only by isKindOne.
    */
   public final boolean isEvenKind() {
      return this.definition.category == 0 || this.definition.category == 2 || this.definition.category == 4 || this.definition.category == 6 || this.definition.category == 8;
   }

   public final boolean isType7or9() {
      return this.typeId == 7 || this.typeId == 9;
   }

   /**
    * Compares the capacity from the definition with this item's own level, so it is false for any
    * level above or below capacity.
    */
   public final boolean isMaxLevel() {
      return this.getCapacity() == this.level;
   }

   public final boolean isLowKind() {
      return this.definition.category >= 0 && this.definition.category <= 15;
   }

   /**
    * The effect list is rebuilt with new Rank objects sharing each descriptor and level, so
    * changeLevel can alter the copy's levels without touching this item. Fields not assigned here,
    * such as parent, icon, slot, range, count, visible and secondaryMillis, keep the new item's
    * defaults.
    */
   public final GameItem copy() {
      GameItem item;
      (item = new GameItem()).definition = this.definition;
      if (this.effects != null) {
         item.effects = new SyncList();

         for(int i = 0; i < this.effects.size(); ++i) {
            Rank effect;
            (effect = new Rank()).descriptor = ((Rank)this.effects.elementAt(i)).descriptor;
            effect.level = ((Rank)this.effects.elementAt(i)).level;
            item.effects.addElement(effect);
         }
      }

      item.hitPoints = this.hitPoints;
      item.flags = this.flags;
      item.rank = this.rank;
      item.tier = this.tier;
      item.timeMillis = this.timeMillis;
      item.active = this.active;
      item.rate = this.rate;
      item.level = this.level;
      item.speed = this.speed;
      item.upgradeLevel = this.upgradeLevel;
      item.power = this.power;
      item.cost = this.cost;
      item.value = this.value;
      item.typeId = this.typeId;
      item.locked = this.locked;
      return item;
   }

   public final boolean isType34() {
      return this.typeId == 34;
   }

   /**
    * Returns the level of the first effect with code 85, or -1 when there is none or the list is
    * null.
    */
   public final int getEffect85Value() {
      if (this.effects == null) {
         return -1;
      } else {
         for(int i = 0; i < this.effects.size(); ++i) {
            if (((Rank)this.effects.elementAt(i)).descriptor.code == 85) {
               return ((Rank)this.effects.elementAt(i)).level;
            }
         }

         return -1;
      }
   }

   public final boolean isOddKind() {
      return this.definition.category == 3 || this.definition.category == 5 || this.definition.category == 7 || this.definition.category == 9;
   }

   /**
    * Treats timeMillis as a duration and reports it in the largest whole unit, using 30-day months
    * and 7-day weeks. For example, 200,000,000 ms is 200,000 s, which is under a week, so it
    * prints 2 and the days text. Anything under a minute gives an empty string.
    */
   public final String formatAge() {
      if (this.timeMillis <= 0L) {
         return StringConstants.never;
      } else if (this.timeMillis / 1000L >= 2592000L) {
         return this.timeMillis / 1000L / 2592000L + " " + StringConstants.months;
      } else if (this.timeMillis / 1000L >= 604800L) {
         return this.timeMillis / 1000L / 604800L + " " + StringConstants.weeks;
      } else if (this.timeMillis / 1000L >= 86400L) {
         return this.timeMillis / 1000L / 86400L + " " + StringConstants.days;
      } else if (this.timeMillis / 1000L >= 3600L) {
         return this.timeMillis / 1000L / 3600L + " " + StringConstants.hours;
      } else {
         return this.timeMillis / 1000L >= 60L ? this.timeMillis / 1000L / 60L + " " + StringConstants.minutes : "";
      }
   }

   public final boolean isType14() {
      return this.typeId == 14;
   }

   /**
    * Type 34 already counts through isCategoryB; the extra checks add 14, 15 and 32.
    */
   public final boolean isCategoryC() {
      if (this.isCategoryB()) {
         return true;
      } else {
         return this.isType14() || this.isType15() || this.isType32() || this.isType34();
      }
   }

   public final boolean isCategoryB() {
      return this.typeId == 20 || this.typeId == 21 || this.typeId == 22 || this.typeId == 23 || this.typeId == 24 || this.typeId == 25 || this.typeId == 26 || this.typeId == 27 || this.typeId == 28 || this.typeId == 29 || this.typeId == 16 || this.typeId == 17 || this.typeId == 18 || this.typeId == 19 || this.typeId == 2 || this.typeId == 6 || this.typeId == 8 || this.typeId == 34;
   }

   public final boolean isType15() {
      return this.typeId == 15;
   }

   public final boolean isKind34() {
      return this.definition.category == 34;
   }

   static {
      // Runs before any instance exists, so encodedTimeZoneId is set by the time formatTimestamp
      // reads it.
      initEncodedStrings();
      new SyncList();
   }
}
