/*
 * Plain record pairing a key and a label with an index.
 */
package app.game;

public final class PageRecord {
   public String key;
   public String label;
   public int index;

   static {
      new SyncVector();
   }
}
