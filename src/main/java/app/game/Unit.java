/*
 * Holds one unit or item: its level, stats, timing values and a list of typed effects, plus
 * predicates that classify it by kind or info.category. copy makes a duplicate with fresh effect
 * entries, and withLevel uses it to return a re-levelled copy whose effect values are shifted per
 * level, leaving the source unchanged. getCapacity derives from info.rarity the capacity that
 * isAtLevel compares with level, and the two time methods format timestamp for display.
 */
package app.game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class Unit {
   public int attackPower;
   public SpriteSet owner;
   public int cooldown;
   public long duration;
   public ItemDef info;
   public SyncVector effects;
   public int count;
   public int cost;
   private int extra;
   public int speed;
   public int strength;
   public long timestamp;
   public int tier;
   public int range;
   public int level;
   private int extraFlag;
   public int bonus;
   public Image icon;
   public int kind;
   public int slot;
   public boolean selected;
   public boolean locked;
   public boolean copied;
   public int maxLevel;
   /**
    * The time zone id used by getDateString, set once by the static initializer.
    */
   private static String timeZoneId;

   static {
      initStrings();
      new SyncVector();
   }

   public Unit() {
      this.selected = false;
      this.count = 0;
      this.duration = 0L;
   }

   /**
    * Returns a copy marked copied, even when the level is unchanged. Each effect's level moves by
    * a per-level step times the level difference: 15 for codes 6 and 7; 10 for 8, 9 and 19; 5 for
    * 10 to 15, 17, 18 and 20; 150 for 21 to 26; 3 for 16; other codes stay unchanged. E.g. going
    * from level 2 to 4 raises a code-8 effect from 30 to 50.
    */
   public final Unit withLevel(int newLevel) {
      Unit game = this.copy();
      game.copied = true;
      int direction;
      // A negative difference lowers the effect values by the same steps.
      if ((direction = newLevel - game.level) == 0) {
         return game;
      } else {
         game.level = newLevel;
         if (game.effects != null) {
            for(int i = 0; i < game.effects.size(); ++i) {
               StageLabel effect;
               if ((effect = (StageLabel)game.effects.elementAt(i)).type.code != 6 && effect.type.code != 7) {
                  if (effect.type.code != 8 && effect.type.code != 9 && effect.type.code != 19) {
                     if (effect.type.code != 10 && effect.type.code != 11 && effect.type.code != 12 && effect.type.code != 13 && effect.type.code != 14 && effect.type.code != 15 && effect.type.code != 17 && effect.type.code != 18 && effect.type.code != 20) {
                        if (effect.type.code != 21 && effect.type.code != 22 && effect.type.code != 23 && effect.type.code != 24 && effect.type.code != 25 && effect.type.code != 26) {
                           if (effect.type.code == 16) {
                              effect.level += direction * 3;
                           }
                        } else {
                           effect.level += direction * 150;
                        }
                     } else {
                        effect.level += direction * 5;
                     }
                  } else {
                     effect.level += direction * 10;
                  }
               } else {
                  effect.level += direction * 15;
               }
            }
         }

         return game;
      }
   }

   /**
    * True if any effect has type code 155, and false when there are no effects.
    */
   public final boolean hasSpecialEffect() {
      if (this.effects != null) {
         for(int i = 0; i < this.effects.size(); ++i) {
            if (((StageLabel)this.effects.elementAt(i)).type.code == 155) {
               return true;
            }
         }
      }

      return false;
   }


   private static void initStrings() {
      timeZoneId = decodeString(new byte[]{});
   }

   // Decodes an embedded string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      byte[] key = {};
      if (key.length == 0) return "";
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
      }

      int hash = 0;
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }

      if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   public final String getDateString() {
      // Here timestamp is read as milliseconds since the epoch; a value of zero or below shows
      // Strings.label.
      if (this.timestamp <= 0L) {
         return Strings.label;
      } else {
         Calendar calendar;
         (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
         calendar.setTime(new Date(this.timestamp));
         // Calendar fields 11, 12, 5, 2 and 1 are hour of day, minute, day of month, zero-based
         // month and year, which is why the month gets + 1.
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         int day = calendar.get(5);
         int month = calendar.get(2) + 1;
         int year = calendar.get(1);
         return day + "/" + month + "/" + year + " " + hour + "" + minute + "'";
      }
   }

   public final boolean isSpecialUnit() {
      // Covers categories 29 to 33 inclusive; info must be set, as in the other category checks.
      return 29 <= this.info.category && this.info.category <= 33;
   }

   /**
    * Maps info.rarity bands to a capacity: 1 to 19 give 4, 20 to 39 give 8, 40 to 49 give 12, 50
    * to 59 give 14, and 0, negatives or 60 and up give 16. E.g. rarity 45 gives 12, so isAtLevel
    * is true at level 12.
    */
   public final int getCapacity() {
      if (this.info.rarity > 0 && this.info.rarity < 20) {
         return 4;
      } else if (this.info.rarity >= 20 && this.info.rarity < 40) {
         return 8;
      } else if (this.info.rarity >= 40 && this.info.rarity < 50) {
         return 12;
      } else if (this.info.rarity >= 50 && this.info.rarity < 60) {
         return 14;
      } else {
         return 16;
      }
   }

   public final boolean isFixedType() {
      return this.kind == 32;
   }

   /**
    * Keeps timestamp only for units in categories 29 to 33 and zeroes it for all others.
    */
   public final void clearTimestampIfInvalid() {
      if (!this.isSpecialUnit()) {
         this.timestamp = 0L;
      }

   }

   public final boolean isBuildingKind() {
      return this.kind == 5 || this.kind == 3 || this.kind == 4 || this.kind == 39;
   }

   public final boolean isMeleeCategory() {
      return this.info.category == 1;
   }

   public final boolean isRangedCategory() {
      return this.info.category == 0 || this.info.category == 2 || this.info.category == 4 || this.info.category == 6 || this.info.category == 8;
   }

   public final boolean isTrapKind() {
      return this.kind == 7 || this.kind == 9;
   }

   public final boolean isAtLevel() {
      return this.getCapacity() == this.level;
   }

   public final boolean isBasicCategory() {
      return this.info.category >= 0 && this.info.category <= 15;
   }

   /**
    * info and each effect's type object are shared with the source, but every effect gets its own
    * StageLabel, so changing levels on the copy leaves the source alone. attackPower, owner,
    * cooldown, duration, count, icon and selected are not copied and keep their constructor
    * defaults.
    */
   public final Unit copy() {
      Unit game = new Unit();
      game.info = this.info;
      if (this.effects != null) {
         game.effects = new SyncVector();
         for(int i = 0; i < this.effects.size(); ++i) {
            StageLabel effect = new StageLabel();
            effect.type = ((StageLabel)this.effects.elementAt(i)).type;
            effect.level = ((StageLabel)this.effects.elementAt(i)).level;
            game.effects.addElement(effect);
         }
      }

      game.cost = this.cost;
      game.extra = this.extra;
      game.speed = this.speed;
      game.strength = this.strength;
      game.timestamp = this.timestamp;
      game.copied = this.copied;
      game.tier = this.tier;
      game.level = this.level;
      game.maxLevel = this.maxLevel;
      game.range = this.range;
      game.slot = this.slot;
      game.extraFlag = this.extraFlag;
      game.bonus = this.bonus;
      game.kind = this.kind;
      game.locked = this.locked;
      return game;
   }

   public final boolean isGateKind() {
      return this.kind == 34;
   }

   /**
    * Returns the level of the first effect with type code 85, or -1 if there is none or there are
    * no effects.
    */
   public final int getEffectValue() {
      if (this.effects != null) {
         for(int i = 0; i < this.effects.size(); ++i) {
            if (((StageLabel)this.effects.elementAt(i)).type.code == 85) {
               return ((StageLabel)this.effects.elementAt(i)).level;
            }
         }
      }

      return -1;
   }
   public final boolean isMountedCategory() {
      return this.info.category == 3 || this.info.category == 5 || this.info.category == 7 || this.info.category == 9;
   }

   /**
    * Here timestamp is read as a duration in milliseconds and shown in its largest whole unit,
    * with 30-day months. E.g. 200,000,000 ms is 200,000 s, which is over a day but under a week,
    * so it shows 2 days. Anything under a minute gives an empty string, and zero or below shows
    * Strings.label.
    */
   public final String getTimeRemaining() {
      if (this.timestamp <= 0L) {
         return Strings.label;
      } else if (this.timestamp / 1000L >= 2592000L) {
         return this.timestamp / 1000L / 2592000L + " " + Strings.monthUnit;
      } else if (this.timestamp / 1000L >= 604800L) {
         return this.timestamp / 1000L / 604800L + " " + Strings.weekUnit;
      } else if (this.timestamp / 1000L >= 86400L) {
         return this.timestamp / 1000L / 86400L + " " + Strings.dayUnit;
      } else if (this.timestamp / 1000L >= 3600L) {
         return this.timestamp / 1000L / 3600L + " " + Strings.hourUnit;
      } else {
         return this.timestamp / 1000L >= 60L ? this.timestamp / 1000L / 60L + " " + Strings.minuteUnit : "";
      }
   }

   public final boolean isWallKind() {
      return this.kind == 14;
   }

   /**
    * True for any defense kind and for kinds 14, 15, 32 and 34.
    */
   public final boolean isAnyStructureKind() {
      if (this.isDefenseKind()) {
         return true;
      } else {
         return this.isWallKind() || this.isTowerKind() || this.isFixedType() || this.isGateKind();
      }
   }

   public final boolean isDefenseKind() {
      return this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 23 || this.kind == 24 || this.kind == 25 || this.kind == 26 || this.kind == 27 || this.kind == 28 || this.kind == 29 || this.kind == 16 || this.kind == 17 || this.kind == 18 || this.kind == 19 || this.kind == 2 || this.kind == 6 || this.kind == 8 || this.kind == 34;
   }

   public final boolean isTowerKind() {
      return this.kind == 15;
   }

   public final boolean isCategory34() {
      return this.info.category == 34;
   }
}
