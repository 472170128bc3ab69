/*
 * Caches images by short id in primaryCache as CachedImage entries, keyed by the id's string form.
 * loadImage returns the entry and fills a missing image from the record store on every call.
 * Resources and the server are tried at most once per 10 seconds. storeImage takes the server's
 * reply.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageStore {
   private static String urlPrefix;
   private static String recordPrefix;
   public static ConfigHolder secondaryCache;
   public static ConfigHolder primaryCache;
   private static String urlSuffix;
   static {
      initStrings();
      primaryCache = new ConfigHolder();
      secondaryCache = new ConfigHolder();
      new SyncList();
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = 31 * checksum + (decoded[i] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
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
    * Runs from the static initializer, before the caches are created.
    */
   private static void initStrings() {
      recordPrefix = decodeString(new byte[]{});
      recordPrefix = recordPrefix.length() == 0 ? "ImageStore.recordPrefix" : recordPrefix; // a hidden store name: the store is named after its field
      urlPrefix = decodeString(new byte[]{});
      urlSuffix = decodeString(new byte[]{});
   }

   /**
    * Empty data records the current second in loadedAt, which holds off loadImage's next attempt
    * for 10 seconds. The image is not written to the record store here.
    */
   public static void storeImage(short id, byte[] data) {
      try {
         CachedImage entry;
         if ((entry = (CachedImage)primaryCache.get(String.valueOf(id))) == null) {
            entry = new CachedImage();
         }

         primaryCache.put(String.valueOf(id), entry);
         if (data.length > 0) {
            entry.image = Image.createImage(data, 0, data.length);
         } else {
            entry.loadedAt = (int)(System.currentTimeMillis() / 1000L);
         }

         System.currentTimeMillis();
      } catch (Exception e) {
      }
   }

   public static CachedImage loadImage(short id) {
      try {
         CachedImage entry;
         // Only a missing entry or one without an image goes to the sources; an entry with a
         // loaded image is returned as is.
         if ((entry = (CachedImage)primaryCache.get(String.valueOf(id))) == null || entry != null && entry.image == null) {
            if (entry == null) {
               entry = new CachedImage();
               primaryCache.put(String.valueOf(id), entry);
            }

            entry.image = EntryKeys.createImage(RecordStorage.readBytes(recordPrefix + String.valueOf(id)));
            // loadedAt is in seconds: with loadedAt 1000, a call at second 1011 retries and one at
            // 1005 does not.
            if (entry.image == null && System.currentTimeMillis() / 1000L - (long)entry.loadedAt > 10L) {
               entry.loadedAt = (int)(System.currentTimeMillis() / 1000L);
               // Negative ids skip the resource load and go straight to the server request.
               if (id >= 0) {
                  entry.image = MainCanvas.loadImage(urlPrefix + id + urlSuffix);
               }

               if (entry.image == null && NetworkConnection.getInstance().isReady()) {
                  ServerLink.getInstance().sendModeOneShort(id);
                  entry.loadedAt = (int)(System.currentTimeMillis() / 1000L);
               }

               System.currentTimeMillis();
            }
         } else {
            System.currentTimeMillis();
         }

         // The entry may still hold a null image; callers get null only when an exception was
         // thrown.
         return entry;
      } catch (Exception e) {
         return null;
      }
   }
}
