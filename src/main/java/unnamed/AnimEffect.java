/*
 * Plays a sprite animation, sent by the server, at a screen point as a Layer. Frame layouts
 * (AnimationTrack) and sprite page images (CachedImage2) are shared by effects through two static
 * tables keyed by the slot id as a string. spawn adds an effect to Layer.activeLayers. Each update
 * looks up both entries, asks ServerLink for whatever is missing, retries on a timer, and advances
 * and draws frames only once both have arrived. storeSlot and storePage fill the tables when data
 * comes in, and pruneSlots and prunePages evict entries by age.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class AnimEffect extends Layer {
   /**
    * Stays 0 until spawn sets it; -1 means no time limit, otherwise it is an absolute
    * currentTimeMillis deadline.
    */
   private long expiresAt = 0L;
   /**
    * A positive value draws parts unmirrored to the right of baseX; zero or negative mirrors them
    * to the left.
    */
   private int flipX;
   private AnimationTrack slot;
   private boolean looping;
   /**
    * A negative value means loop forever; otherwise it counts the passes left when no deadline is
    * set.
    */
   private byte repeatsLeft;
   /**
    * Position in the track's frameDelays sequence, not a direct index into frames.
    */
   private int frameIndex;
   private CachedImage2 pageImage;
   private short slotId;
   private int baseX;
   private int baseY;
   private static Hashtable pageTable;
   private static Hashtable slotTable;
   private static String pageKeyPrefix;
   private static String errorPrefix;
   static {
      initPrefixes();
      pageTable = new Hashtable();
      slotTable = new Hashtable();
      new SyncList();
   }

   public AnimEffect() {
      this.repeatsLeft = 0;
   }

   private AnimationTrack currentSlot() {
      return this.slot;
   }

   private static AnimationTrack parseSlot(short slotId, byte[] data) {
      try {
         AnimationTrack track = new AnimationTrack();
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);
         // Layout starts with a byte sprite count, then per sprite one skipped byte and four
         // unsigned bytes for the source rectangle.
         track.sprites = new FramePart[in.readByte()];

         for(int i = 0; i < track.sprites.length; ++i) {
            track.sprites[i] = new FramePart();
            in.readByte();
            track.sprites[i].srcX = in.readUnsignedByte();
            track.sprites[i].srcY = in.readUnsignedByte();
            track.sprites[i].srcWidth = in.readUnsignedByte();
            track.sprites[i].srcHeight = in.readUnsignedByte();
         }

         // Next comes a short frame count; each frame is a byte part count followed, per part, by
         // a short x, a short y and a byte sprite index.
         track.frames = new FrameData[in.readShort()];

         for(int i = 0; i < track.frames.length; ++i) {
            track.frames[i] = new FrameData();
            byte partCount = in.readByte();
            track.frames[i].offsetX = new short[partCount];
            track.frames[i].offsetY = new short[partCount];
            track.frames[i].partIndex = new byte[partCount];

            for(int part = 0; part < partCount; ++part) {
               track.frames[i].offsetX[part] = in.readShort();
               track.frames[i].offsetY[part] = in.readShort();
               track.frames[i].partIndex[part] = in.readByte();
            }
         }

         // Last comes a short count of shorts; draw treats each one as an index into frames, so
         // these give the play order.
         track.frameDelays = new short[in.readShort()];

         for(int i = 0; i < track.frameDelays.length; ++i) {
            track.frameDelays[i] = in.readShort();
         }

         return track;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Draws nothing until both the page image and the parsed track are present. Each part is cut
    * from the page by its sprite rectangle and placed at its offset from baseX, baseY, one pixel
    * higher.
    */
   @Override
   public final void draw(Graphics2 g) {
      if (this.pageImage != null && this.pageImage.image != null && this.currentSlot().frameDelays != null) {
         FrameData frame = this.currentSlot().frames[this.currentSlot().frameDelays[this.frameIndex]];

         for(int part = 0; part < frame.offsetX.length; ++part) {
            AnimationTrack track = this.currentSlot();
            byte spriteIndex = frame.partIndex[part];
            FramePart sprite = track.sprites[spriteIndex];
            if (this.flipX > 0) {
               g.drawImageRegion(this.pageImage.image, sprite.srcX, sprite.srcY, sprite.srcWidth, sprite.srcHeight, 0, this.baseX + frame.offsetX[part], this.baseY + frame.offsetY[part] - 1, 20);
            } else {
               // Mirrored parts pass transform 2 and anchor 24 and subtract the x offset, so an
               // offset of 10 lands 10 pixels left of baseX.
               g.drawImageRegion(this.pageImage.image, sprite.srcX, sprite.srcY, sprite.srcWidth, sprite.srcHeight, 2, this.baseX - frame.offsetX[part], this.baseY + frame.offsetY[part] - 1, 24);
            }
         }

      }
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      // The last two bytes are a big-endian 16-bit checksum of the decoded bytes, built as 31 *
      // sum + byte and kept to 16 bits.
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
    * A positive durationSeconds overrides repeats because update checks the deadline first; for
    * example, 5 keeps restarting the sequence for 5000 ms. With no duration, repeats 2 plays twice
    * and a negative value loops.
    */
   public static void spawn(short slotId, int x, int y, byte repeats, short durationSeconds, int flip) {
      AnimEffect effect;
      (effect = new AnimEffect()).slotId = slotId;
      effect.baseX = x;
      effect.baseY = y;
      effect.repeatsLeft = repeats;
      if (effect.repeatsLeft < 0) {
         effect.looping = true;
      } else {
         effect.looping = false;
      }

      if (durationSeconds > 0) {
         effect.expiresAt = System.currentTimeMillis() + (long)(durationSeconds * 1000);
      } else {
         effect.expiresAt = -1L;
      }

      effect.flipX = flip;
      Layer.activeLayers.addElement(effect);
   }

   /**
    * Drops tracks whose startTime is more than 600000 ms (ten minutes) old; any exception silently
    * ends the sweep.
    */
   public static void pruneSlots() {
      try {
         Enumeration keys = slotTable.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            AnimationTrack track;
            if (System.currentTimeMillis() - (track = (AnimationTrack)slotTable.get(key)).startTime > 600000L) {
               slotTable.remove(key);
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Called from the static initializer before the tables exist. pageKeyPrefix plus the slot id
    * names each page in RecordStorage, and errorPrefix starts update's error prints.
    */
   private static void initPrefixes() {
      pageKeyPrefix = decodeString(new byte[]{});
      pageKeyPrefix = pageKeyPrefix.length() == 0 ? "AnimEffect.pageKeyPrefix" : pageKeyPrefix; // a hidden store name: the store is named after its field
      errorPrefix = decodeString(new byte[]{});
   }

   /**
    * Runs each tick: get the track, then the page, then advance one step. Any exception is printed
    * after errorPrefix and the rest of the tick is skipped.
    */
   @Override
   public final void update() {
      try {
         this.slot = (AnimationTrack)slotTable.get(String.valueOf(this.slotId));
         // On first sight of this slot id, a placeholder track with no frameDelays is inserted so
         // other effects sharing the id wait on it instead of sending their own request; then the
         // server is asked with mode byte 1.
         if (this.slot == null) {
            this.slot = new AnimationTrack();
            slotTable.put(String.valueOf(this.slotId), this.slot);
            this.currentSlot().lastUpdate = System.currentTimeMillis();
            ServerLink.getInstance().sendByteShort((byte)1, this.slotId);
         } else if (this.currentSlot().frameDelays == null && System.currentTimeMillis() - this.currentSlot().lastUpdate > 3000L) {
            this.currentSlot().lastUpdate = System.currentTimeMillis();
            ServerLink.getInstance().sendByteShort((byte)1, this.slotId);
         }

         // The page is fetched only after the track has parsed. The record store is tried first,
         // and mode byte 0 asks the server if that yields no image.
         if (this.currentSlot().frameDelays != null) {
            this.pageImage = (CachedImage2)pageTable.get(String.valueOf(this.slotId));
            if (this.pageImage == null) {
               this.pageImage = new CachedImage2();
               pageTable.put(String.valueOf(this.slotId), this.pageImage);
               this.pageImage.image = EntryKeys.createImage(RecordStorage.readBytes(pageKeyPrefix + this.slotId));
               if (this.pageImage.image == null) {
                  this.pageImage.lastUsed = System.currentTimeMillis();
                  ServerLink.getInstance().sendByteShort((byte)0, this.slotId);
               }
            } else if (this.pageImage.image == null && System.currentTimeMillis() - this.pageImage.lastUsed > 6000L) {
               this.pageImage.lastUsed = System.currentTimeMillis();
               ServerLink.getInstance().sendByteShort((byte)0, this.slotId);
            }
         }

         if (this.pageImage != null && this.pageImage.image != null && this.currentSlot().frameDelays != null) {
            ++this.frameIndex;
            // End of the sequence. With no deadline and repeats 2, the first end drops repeatsLeft
            // to 1 and restarts; the second drops it to 0 and removes the effect. Repeats 0 plays
            // once, since 0 is not negative.
            if (this.frameIndex >= this.currentSlot().frameDelays.length) {
               if (this.expiresAt != -1L) {
                  if (this.expiresAt - System.currentTimeMillis() > 0L) {
                     this.frameIndex = 0;
                  } else {
                     Layer.activeLayers.removeElement(this);
                  }
               } else if (!this.looping) {
                  this.repeatsLeft = (byte)(this.repeatsLeft - 1);
                  if (this.repeatsLeft <= 0) {
                     Layer.activeLayers.removeElement(this);
                  } else {
                     this.frameIndex = 0;
                  }
               } else {
                  this.frameIndex = 0;
               }
            }

            // Refreshing the page timestamp on every animated tick keeps prunePages from evicting
            // a page that is still in use.
            this.pageImage.loadedAt = System.currentTimeMillis();
         }
      } catch (Exception e) {
         System.out.println(errorPrefix + e.toString());
      }
   }

   /**
    * Replaces any cached image for the slot. Unless GameMidlet.storageMode is 1, it also writes
    * the raw bytes under pageKeyPrefix so a later update can reload the page without the server.
    */
   public static void storePage(short slotId, byte[] data) {
      CachedImage2 page;
      if ((page = (CachedImage2)pageTable.get(String.valueOf(slotId))) == null) {
         page = new CachedImage2();
         pageTable.put(String.valueOf(slotId), page);
      }

      page.image = EntryKeys.createImage(data);
      if(GameMidlet.storageMode != 1){
    	  RecordStorage.writeBytesLogged(pageKeyPrefix + String.valueOf(slotId), data);
      }
   }

   /**
    * Only an absent or still-placeholder track is replaced, so a duplicate reply leaves a parsed
    * track untouched; effects pick up the new object at their next update lookup.
    */
   public static void storeSlot(short slotId, byte[] data) {
      AnimationTrack track;
      if ((track = (AnimationTrack)slotTable.get(String.valueOf(slotId))) == null || track.frameDelays == null) {
         track = new AnimationTrack();
         track = parseSlot(slotId, data);
         slotTable.put(String.valueOf(slotId), track);
      }

   }

   /**
    * Evicts pages not animated for more than 60000 ms; the next update that needs one reloads it
    * from the record store or requests it again.
    */
   public static void prunePages() {
      try {
         Enumeration keys = pageTable.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            CachedImage2 page;
            if (System.currentTimeMillis() - (page = (CachedImage2)pageTable.get(key)).loadedAt > 60000L) {
               pageTable.remove(key);
            }
         }

      } catch (Exception e) {
      }
   }
}
