/*
 * Plain holder for one menu slot: its column, row, title, level and enabled flag, plus a kind code
 * chosen from the constructor's type argument.
 */
package app.game;

public final class MenuSpec {
   public int row;
   public int span;
   public int column;
   public int kind;
   public int level;
   public boolean enabled;
   public String title;

   static {
      new SyncVector();
   }

   /**
    * Types 0 to 6 each select a fixed kind code; any other type leaves kind at its default 0. This
    * constructor never sets span.
    */
   public MenuSpec(int type, int column, int row, String title, int level, boolean enabled) {
      switch(type) {
      case 0:
         this.kind = 647;
         break;
      case 1:
         this.kind = 1182;
         break;
      case 2:
         this.kind = 1181;
         break;
      case 3:
         this.kind = 643;
         break;
      case 4:
         this.kind = 645;
         break;
      case 5:
         this.kind = 676;
         break;
      case 6:
         this.kind = 1119;
         break;
      default:
      }

      this.column = column;
      this.row = row;
      this.title = title;
      this.level = level;
      this.enabled = enabled;
   }
}
