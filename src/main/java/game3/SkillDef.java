/*
 * Holds a skill's display name template, type, category and id as plain public fields.
 */
package game3;

public final class SkillDef {
   public String name;
   public int type;
   public int category;
   public int id;

   static {
      new ObjectList();
   }
}
