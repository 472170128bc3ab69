/*
 * Models one timed or labelled entry that is drawn either as shadowed text or as an item icon
 * followed by text. The constructor stores an absolute deadline in milliseconds, and updateExpired
 * marks mode 1 entries as expired once that deadline has passed. draw looks up the icon in
 * SpriteCache by item id; when it is missing, draw decodes it from SaveStore or requests it
 * through PacketSender, and repeat requests are limited to one a minute. formatTime turns the
 * remaining seconds into the short text shown next to the label.
 */
package app.game2;

public final class ExpiringItem {
   public String label;
   public short slot;
   public boolean expired;
   public short itemId;
   private byte mode;
   long expiresAt;
   private static String separator;

   public ExpiringItem(short itemId, short slot, long time, String label, byte mode) {
      // Time is normally seconds from now, so 30 gives now + 30000 ms; mode 0 then overwrites the
      // deadline with the raw time value.
      this.expiresAt = System.currentTimeMillis() + time * 1000L;
      this.label = label;
      this.itemId = itemId;
      this.slot = slot;
      this.mode = mode;
      if(this.mode == 0) {
         this.expiresAt = time;
      }

   }

   public final void draw(ScaledGraphics g, int x, int y) {
      // A slot of -1 selects plain text; every other slot draws the item icon.
      if(this.slot == -1) {
         if(this.mode == 1) {
            int seconds;
            // Integer division truncates, so 1999 ms left shows as 1 second, and the text
            // disappears once the remaining seconds reach zero or below.
            if((seconds = (int)((this.expiresAt - System.currentTimeMillis()) / 1000L)) > 0) {
               // The errorFont pass is drawn one pixel right and down from the tipFont pass, which
               // forms a drop shadow.
               BitmapFont.errorFont.drawText(g, this.label + separator + formatTime(seconds), x - 5, y + 1, 1);
               BitmapFont.tipFont.drawText(g, this.label + separator + formatTime(seconds), x - 4, y, 1);
            }
         } else {
            BitmapFont.errorFont.drawText(g, this.label, x + 1, y + 1, 1);
            BitmapFont.tipFont.drawText(g, this.label, x, y, 1);
         }
      } else {
         ImageHolder holder;
         // The holder is cached before decoding, so later frames find it even when the image could
         // not be decoded.
         if((holder = (ImageHolder)SpriteCache.cache.get(String.valueOf(this.itemId))) == null) {
            holder = new ImageHolder();
            SpriteCache.cache.put(String.valueOf(this.itemId), holder);
            holder.image = Codec.decodeImage(SaveStore.readRecord(String.valueOf(this.itemId)));
            // Recording the request time lets the throttle below wait a full minute before asking
            // again.
            if(holder.image == null) {
               holder.lastUsed = System.currentTimeMillis();
               PacketSender.getInstance().sendIntGold(this.itemId);
            }
         } else if(holder.image == null && System.currentTimeMillis() - holder.lastUsed > 60000L) {
            // Retry fetching the missing icon at most once a minute
            holder.lastUsed = System.currentTimeMillis();
            PacketSender.getInstance().sendIntGold(this.itemId);
         }

         if(holder != null && holder.image != null) {
            if(this.mode == 0) {
               // In mode 0 the icon sits left of x by the label width plus twice the image width,
               // and the text starts just to the right of the icon; modes other than 0 and 1 draw
               // nothing here.
               int textWidth = BitmapFont.errorFont.measureWidth(this.label + separator);
               g.drawImage(holder.image, x - textWidth - (holder.image.getWidth() << 1), y + ScaledGraphics.getImageHeight(holder.image) / 4, 0);
               BitmapFont.errorFont.drawText(g, this.label, x - textWidth - (holder.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(holder.image), y + 1 + ScaledGraphics.getImageHeight(holder.image) / 4, 0);
               BitmapFont.tipFont.drawText(g, this.label, x - textWidth - (holder.image.getWidth() << 1) + ScaledGraphics.getImageWidth(holder.image), y + ScaledGraphics.getImageHeight(holder.image) / 4, 0);
            } else if(this.mode == 1) {
               // Remaining seconds are not checked in this branch, so they can be negative, and
               // formatTime then prefixes the value with "0:".
               int seconds = (int)((this.expiresAt - System.currentTimeMillis()) / 1000L);
               int textWidth = BitmapFont.errorFont.measureWidth(formatTime(seconds) + ":");
               g.drawImage(holder.image, x - textWidth - (holder.image.getWidth() << 1), y + ScaledGraphics.getImageHeight(holder.image) / 4, 0);
               BitmapFont.errorFont.drawText(g, separator + formatTime(seconds), x - textWidth - (holder.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(holder.image), y + 1 + ScaledGraphics.getImageHeight(holder.image) / 4, 0);
               BitmapFont.tipFont.drawText(g, separator + formatTime(seconds), x - textWidth - (holder.image.getWidth() << 1) + ScaledGraphics.getImageWidth(holder.image), y + ScaledGraphics.getImageHeight(holder.image) / 4, 0);
            }

         }
      }
   }

   private static void initStrings() {
      separator = decodeString(new byte[]{});
   }

   /**
    * Uses hours:minutes, minutes:seconds or plain seconds, without zero padding; 3725 gives "1:2",
    * 125 gives "2:5", 45 gives "45", and -5 gives "0:-5" because Java's remainder keeps the sign
    * of the dividend.
    */
   private static String formatTime(int total) {
      int seconds = total % 60;
      total /= 60;
      int minutes = total % 60;
      if((total /= 60) > 0) {
         return total + ":" + minutes;
      } else if(minutes > 0) {
         return minutes + ":" + seconds;
      } else {
         return seconds < 0?"0:" + seconds:String.valueOf(seconds);
      }
   }

   /**
    * Only mode 1 entries can expire, and nothing in this class resets the flag once it is set.
    */
   public final void updateExpired() {
      if(this.mode == 1) {
         long elapsed = System.currentTimeMillis() - this.expiresAt;
         if(elapsed >= 0L) {
            this.expired = true;
         }
      }
   }

   // Decodes an obfuscated string; returns an empty string if the checksum does not match
   private static String decodeString(byte[] input) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      // Uses the same byte transform and 16-bit checksum as ConfigLoader.decodeString.
      int length = input.length - 2;
      byte[] output = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         output[i] = (byte)((input[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      i = 0;

      int index;
      for(index = 0; index < length; ++index) {
         i = i * 31 + (output[index] & 255) & '\uffff';
      }

      if(i != ((input[length] & 255) << 8 | input[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(output, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // The strings are set before the InitHook is constructed.
      initStrings();
      new InitHook();
   }
}
