/*
 * Pairs a loaded image with a timestamp; ImageStore stores seconds there.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CachedImage {
   public Image image;
   public long loadedAt;
   static {
      new SyncList();
   }
}
