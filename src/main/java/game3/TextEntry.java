/*
 * Holds a text string tied to a GameItem, with row, column and priority; the text starts as an
 * empty string rather than null.
 */
package game3;

public final class TextEntry {
   public GameItem target;
   public String text;
   public int row;
   public int column;
   public int priority;

   static {
      new ObjectList();
   }

   public TextEntry() {
      this.text = "";
   }
}
