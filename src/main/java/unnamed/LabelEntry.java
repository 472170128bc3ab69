/*
 * Pairs a text with a byte level, storing both as given.
 */
package unnamed;

public final class LabelEntry {
   public byte level;
   public String text;
   static {
      new SyncList();
   }

   public LabelEntry(String text, byte level) {
      this.text = text;
      this.level = level;
   }
}
