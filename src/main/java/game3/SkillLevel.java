/*
 * Pairs a SkillDef from Game.skillDefs with a level and turns them into display text by putting
 * the level in place of each # in the definition's name. Type 9 levels are shown as hundredths,
 * and getLevelRange adds a span that ends at the level and whose width depends on the category.
 */
package game3;

public final class SkillLevel {
   public byte flags;
   public SkillDef definition;
   public int level;

   static {
      new ObjectList();
   }

   public SkillLevel() {
   }

   public SkillLevel(int defIndex, int level) {
      this.level = level;
      // defIndex must be a valid index into Game.skillDefs; the reference is shared, so every
      // SkillLevel built from one index sees the same definition.
      this.definition = Game.skillDefs[defIndex];
   }

   // Formats a value stored in hundredths, dropping trailing zero decimals.
   private static String formatValue(int value) {
      // Examples: 300 gives "3", 250 gives "2.5" and 205 gives "2.05".
      if(value % 100 == 0) {
         return String.valueOf(value / 100);
      } else {
         return value % 10 == 0?value / 100 + "." + value % 100 / 10:value / 100 + "." + value % 100 / 10 + value % 10;
      }
   }

   public final String getDisplayName() {
      // Only type 9 uses the decimal form; all other types insert the level as a whole number.
      if(this.definition.type == 9) {
         String formatted = formatValue(this.level);
         return GameUtil.replaceAll(this.definition.name, "#", formatted);
      } else {
         return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level));
      }
   }

   public final String getLevelRange() {
      // Categories 0, 1 and 21 to 26 span 50 levels, so level 100 gives "(51-100)".
      if(this.definition.category == 0 || this.definition.category == 1 || this.definition.category == 21 || this.definition.category == 22 || this.definition.category == 23 || this.definition.category == 24 || this.definition.category == 25 || this.definition.category == 26) {
         int rangeStart = this.level - 50 + 1;
         return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + rangeStart + "-" + this.level + ")";
      } else if(this.definition.category == 6 || this.definition.category == 7 || this.definition.category == 8 || this.definition.category == 9 || this.definition.category == 19) {
         int rangeStart = this.level - 10 + 1;
         return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + rangeStart + "-" + this.level + ")";
      } else if(this.definition.category != 2 && this.definition.category != 3 && this.definition.category != 4 && this.definition.category != 5 && this.definition.category != 10 && this.definition.category != 11 && this.definition.category != 12 && this.definition.category != 13 && this.definition.category != 14 && this.definition.category != 15 && this.definition.category != 17 && this.definition.category != 18 && this.definition.category != 20) {
         // Category 16 spans 3 levels, so level 9 gives "(7-9)".
         if(this.definition.category == 16) {
            int rangeStart = this.level - 3 + 1;
            return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + rangeStart + "-" + this.level + ")";
         } else if(this.definition.type == 9) {
            String formatted = formatValue(this.level);
            return GameUtil.replaceAll(this.definition.name, "#", formatted);
         } else {
            return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level));
         }
      } else {
         // A span of 5 levels, so level 20 gives "(16-20)".
         int rangeStart = this.level - 5 + 1;
         return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + rangeStart + "-" + this.level + ")";
      }
   }
}
