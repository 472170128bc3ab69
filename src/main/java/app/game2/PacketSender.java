/*
 * Builds client-to-server messages and hands them to a shared ServerConnection. Most public
 * methods follow one pattern: open a PacketStream with a one-byte type, write fields through its
 * DataOutput in a fixed order, enqueue the stream on the connection, then close it. Three private
 * factories open wrapper packets of type -29, -30 or -28 that carry a subtype as their first byte,
 * so one subtype value can mean different requests under different wrappers. Several methods read
 * global state from Session, Player, GameCanvas, Config and the login helpers, and some also hide
 * the dialog or show a message. The static strings are filled once at class load, before
 * getInstance can return the single lazily created sender.
 */
package app.game2;

import java.io.IOException;

public final class PacketSender {
   /**
    * Created by the first getInstance call and returned by every later one; it is the only place
    * this class stores a sender.
    */
   private static PacketSender instance;
   /**
    * Set only by sendPosition, after both coordinates have been written into the packet and before
    * it is enqueued.
    */
   private int targetY;
   /**
    * Set from the connection's own getInstance when a sender is built, so all send methods of one
    * sender use this one connection object.
    */
   private ServerConnection connection = ServerConnection.getInstance();
   /**
    * Paired with targetY; a failed coordinate write leaves both fields at their previous values.
    */
   private int targetX;
   /**
    * System property name whose value sendLoginInfo puts in the login info packet; assigned by
    * initStrings during class loading.
    */
   private static String propertyKey;
   /**
    * Name of the stored record that sendLoginRequest reads through SaveStore; initStrings replaces
    * an empty decoded value with a fixed name.
    */
   private static String secretKey;
   /**
    * Assigned in initStrings and read by the packet factories.
    */
   private static String tagPrefixA;
   private static String tagPrefixB;
   private static String tagPrefixC;
   /**
    * Text shown by sendByteCountGuarded when the current Config value is neither allowed nor
    * unlocked.
    */
   private static String errorText;

   /**
    * Sends a -28 packet with subtype -72 whose body is one byte, Session.selectedId. writeByte
    * keeps only the low 8 bits, so an id of 300 goes out as 44.
    */
   public final void sendConfirmRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-72);
         packet.getDataOutput().writeByte(Session.selectedId);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         // Write failures are printed and swallowed, so callers never learn whether the message
         // was queued.
         e.printStackTrace();
      } finally {
         // The finally block closes the stream after enqueue has returned or after a write has
         // failed.
         packet.close();
      }
   }

   /**
    * Same body as sendConfirmRequest, one byte of Session.selectedId, under -28 subtype -60.
    */
   public final void sendDeclineRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-60);
         packet.getDataOutput().writeByte(Session.selectedId);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -62 and no body beyond the subtype byte; -62 under the -30 wrapper
    * is sendIntUnit, which carries an int.
    */
   public final void sendAcceptRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-62));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Empty-bodied -28 request with subtype -68.
    */
   public final void sendDismissRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-68));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Plain type -9 message with an empty body; no wrapper or subtype byte is written.
    */
   public final void sendReadySignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-9);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Empty-bodied -28 request with subtype -92.
    */
   public final void sendDrawRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-92));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 59 with one writeUTF string: a two-byte big-endian length, then modified UTF-8 bytes, so
    * "hi" becomes 00 02 68 69. writeUTF throws when the encoded text exceeds 65535 bytes; that
    * error is printed and the message is not queued.
    */
   public final void sendChatText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte) 59);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -19 carrying a single writeUTF string.
    */
   public final void sendAliasText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-19);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -87 and one writeUTF string; -87 under the -30 wrapper is
    * sendByteIndex, which carries a byte.
    */
   public final void sendCodeText(String text) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-87);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -20 carrying one writeUTF string.
    */
   public final void sendReasonText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-20);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -83 and one writeUTF string.
    */
   public final void sendNoteText(String text) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte)-83);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -65 and one writeUTF string.
    */
   public final void sendTaggedText(String text) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte)-65);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -61: the selected id byte comes first, then the text. For id 5 and
    * "hi" the body after the subtype is 05 00 02 68 69.
    */
   public final void sendSearchText(String text) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-61);
         packet.getDataOutput().writeByte(Session.selectedId);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -93 and one string; -93 under -30 is sendByteLevelAlt with a byte
    * body.
    */
   public final void sendKeyText(String text) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-93);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -78 and one writeUTF string.
    */
   public final void sendAltTaggedText(String text) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-78);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -21 with one string; sendTextPairByte uses the same type and appends a byte after its
    * string.
    */
   public final void sendDetailText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-21);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 24 carrying one writeUTF string.
    */
   public final void sendGreetingText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)24);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 79 carrying one writeUTF string.
    */
   public final void sendInputText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)79);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -95 and one writeUTF string.
    */
   public final void sendHandleText(String text) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-95);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -23 carrying one writeUTF string.
    */
   public final void sendLabelText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-23);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 23 carrying one writeUTF string.
    */
   public final void sendMessageText(String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)23);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -70 and one string; -70 under -30 is sendByteTier.
    */
   public final void sendPathText(String text) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-70);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -94: the string first, then one byte of value. sendIntText writes
    * its number before its string, so the two layouts are not interchangeable.
    */
   public final void sendTextByte(String text, int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-94);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -97: a four-byte big-endian int before the string, so 258 and "a"
    * give 00 00 01 02 00 01 61.
    */
   public final void sendIntText(String text, int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-97);
         packet.getDataOutput().writeInt(value);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 93: one string followed by a constant 0 byte.
    */
   public final void sendTextByteZero(String text, int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)93);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(0);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 121: the kind byte precedes the string.
    */
   public final void sendByteText(byte kind, String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)121);
         packet.getDataOutput().writeByte(kind);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 16 with a single byte taken from the low 8 bits of value.
    */
   public final void sendByteGroup(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)16);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -29 packet with subtype -122 and one string. There is no finally here, so close runs only
    * when enqueue returns normally; -122 under -28 is sendLeaveRequest.
    */
   public final void sendCommandText(String text) {
      try {
         PacketStream packet;
         (packet = newPrefixedPacket((byte)-122)).getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
         packet.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * A -30 packet with subtype -76; writeBoolean writes one byte, 1 for true and 0 for false.
    */
   public final void sendFlag(boolean flag) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte)-76);
         packet.getDataOutput().writeBoolean(flag);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Builds the -28 wrapper by hand with subtype -126, the same leading bytes newAltTaggedPacket
    * would write, then one string. The stream is not closed in this method.
    */
   public final void sendFlaggedText(String text) {
      PacketStream packet = new PacketStream((byte)-28);

      try {
         packet.getDataOutput().writeByte(-126);
         packet.getDataOutput().writeUTF(text);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Outside the try, so enqueue runs even when a write above threw, and the packet then holds
      // only the bytes written before the failure.
      this.connection.enqueue(packet);
   }

   /**
    * Hand-built -28 packet with subtype -125: a string, then two bytes in argument order. Like
    * sendFlaggedText it enqueues after any write failure and does not close the stream.
    */
   public final void sendTextTwoBytes(String text, int first, int second) {
      PacketStream packet = new PacketStream((byte)-28);

      try {
         packet.getDataOutput().writeByte(-125);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection.enqueue(packet);
   }

   /**
    * Type -22 with two writeUTF strings in argument order; sendNamedPair sends the same body under
    * -28 subtype -99.
    */
   public final void sendTextPair(String first, String second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-22);
         packet.getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 80 carrying one big-endian int; -1 goes out as FF FF FF FF.
    */
   public final void sendIntLevel(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)80);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 66 carrying one int.
    */
   public final void sendIntSlot(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)66);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 44 carrying one int.
    */
   public final void sendIntTarget(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)44);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 45: an int, then a count byte, then one tier byte per non-null unit. The array is
    * scanned twice so the count can precede the tiers.
    */
   public final void sendIntUnitList(int value, GameItem[] units) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)45);
         packet.getDataOutput().writeInt(value);
         // The count covers only non-null slots; [a, null, b] gives count 2 followed by a.tier and
         // b.tier.
         int count = 0;

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               ++count;
            }
         }

         // Only the low 8 bits of the count are sent, so the count matches the tiers that follow
         // only for up to 255 units.
         packet.getDataOutput().writeByte(count);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getDataOutput().writeByte(units[i].tier);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 43 carrying one int.
    */
   public final void sendIntCode(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)43);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 17 with one byte from value.
    */
   public final void sendByteId(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)17);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 100 with one byte from value.
    */
   public final void sendByteCode(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)100);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 107 with one byte; sendIntMode uses type 105 with an int instead.
    */
   public final void sendByteMode(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)107);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 105 carrying one int.
    */
   public final void sendIntMode(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)105);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 125 with a leading byte 2, then a short; sendShortB shares type 125 but leads with 1, so
    * that first byte separates the two bodies.
    */
   public final void sendShortMode(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)125);
         packet.getDataOutput().writeByte(2);
         // writeShort keeps the low 16 bits: 70000 goes out as 4464, bytes 11 70.
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 113 with one two-byte short.
    */
   public final void sendShortValue(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)113);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 34 carrying one short.
    */
   public final void sendShortCode(short value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)34);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 40 carrying one short.
    */
   public final void sendShortIndex(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)40);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 41 carrying one short.
    */
   public final void sendShortAmount(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)41);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -108 and a short; under -30 the same subtype is sendShortByte, a
    * short followed by a byte.
    */
   public final void sendAltShort(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-108);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -61 and one int.
    */
   public final void sendIntDelay(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte)-61);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -104: two ints in argument order, eight bytes after the subtype.
    */
   public final void sendTwoInts(int first, int second) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-104);
         packet.getDataOutput().writeInt(first);
         packet.getDataOutput().writeInt(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 94: an int, then one byte of extra.
    */
   public final void sendIntByte(int value, int extra) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)94);
         packet.getDataOutput().writeInt(value);
         packet.getDataOutput().writeByte(extra);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 29: the kind byte, then first, second and third, each reduced to one byte, four bytes in
    * all.
    */
   public final void sendByteThreeInts(byte kind, int first, int second, int third) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)29);
         packet.getDataOutput().writeByte(kind);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         packet.getDataOutput().writeByte(third);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -99 and two strings in argument order.
    */
   public final void sendNamedPair(String first, String second) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte)-99);
         packet.getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 118 with three strings; sendShortTextAlt also uses type 118 but writes one string and a
    * short. close runs only if enqueue returns.
    */
   public final void sendNamedTrio(String first, String second, String third) {
      try {
         PacketStream packet;
         packet = new PacketStream((byte)118);
         packet.getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         packet.getDataOutput().writeUTF(third);
         this.connection.enqueue(packet);
         packet.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A -30 packet with subtype -67: the name string, the array length as an int, the raw bytes,
    * then kind as one byte. For a 3-byte array the body after the name is 00 00 00 03, the three
    * bytes, and kind.
    */
   public final void sendBlobRecord(String name, byte[] data, byte kind) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte)-67);
         packet.getDataOutput().writeUTF(name);
         packet.getDataOutput().writeInt(data.length);
         packet.getDataOutput().write(data);
         // write(int) keeps the low 8 bits, the same as writeByte, so kind takes exactly one byte.
         packet.getDataOutput().write(kind);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Joins the two strings with one space before sending, so "ab" and "cd" go out as the single
    * string "ab cd" under type -21, followed by the kind byte.
    */
   public final void sendTextPairByte(String first, String second, byte kind) {
      PacketStream packet = null;
      String joined = first + " " + second;

      try {
         packet = new PacketStream((byte)-21);
         packet.getDataOutput().writeUTF(joined);
         packet.getDataOutput().writeByte(kind);
         this.connection.enqueue(packet);
      } catch (Exception ignored) {

      } finally {
         packet.close();
      }
   }

   /**
    * Type 106 carrying one int.
    */
   public final void sendIntIndex(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)106);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 65 carrying one int.
    */
   public final void sendIntPacket(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)65);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -60 and an int; -60 under -28 is sendDeclineRequest, which carries
    * the selected id byte.
    */
   public final void sendIntStep(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-60));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 81 carrying one int.
    */
   public final void sendIntValue(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)81);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 99 carrying one int.
    */
   public final void sendIntAmount(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)99);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -104 and one int; -104 under -28 is sendTwoInts.
    */
   public final void sendIntFlag(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-104));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 104 carrying one int.
    */
   public final void sendIntRound(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)104);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -63 and one int.
    */
   public final void sendIntScore(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-63));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -79 and an int; -79 under -28 is the empty sendCloseRequest.
    */
   public final void sendIntPrice(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-79));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -62 and an int; under -28 the same subtype is the empty
    * sendAcceptRequest.
    */
   public final void sendIntUnit(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-62));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -105 and an int; sendIntLimit uses -105 under -28, so only the
    * wrapper type tells the two apart.
    */
   public final void sendIntOffset(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-105));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -105 and one int.
    */
   public final void sendIntLimit(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-105));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -115 and one int.
    */
   public final void sendIntGold(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-115));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -90 and one int.
    */
   public final void sendIntSeed(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-90));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -89 and one int.
    */
   public final void sendIntTime(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-89));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -102 and one int; sendIntMin is the same layout with -103.
    */
   public final void sendIntMax(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-102));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -103 and an int; under -30, -103 is sendByteOffset with a byte
    * body.
    */
   public final void sendIntMin(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-103));
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 68 carrying one int.
    */
   public final void sendIntCount(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)68);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 25: a count byte, then each player's id as an int. Every element must be a non-null
    * Player, or the cast or field read throws, the send is abandoned and the error is printed.
    */
   public final void sendIntList(ObjectList players) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)25);
         // Only the low 8 bits of the size are written, so the count agrees with the ids that
         // follow only for up to 255 players.
         packet.getDataOutput().writeByte(players.size());

         for (int i = 0; i < players.size(); ++i) {
            Player player = (Player) players.elementAt(i);
            packet.getDataOutput().writeInt(player.id);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   // The list a server prompt asked for (-30/-100): byte n, n x (int id, int amount).
   public final void sendEntries(ItemEntry[] entries) {
      this.sendEntryList((byte)-100, entries);
   }

   // The other list prompt (-30/-101), same layout.
   public final void sendEntriesAlt(ItemEntry[] entries) {
      this.sendEntryList((byte)-101, entries);
   }

   /**
    * Body under the -30 wrapper: entries.length as one byte, then id and amount as ints for each
    * entry, so two entries make 17 bytes after the subtype. Every element must be non-null.
    */
   private void sendEntryList(byte subType, ItemEntry[] entries) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket(subType);
         packet.getDataOutput().writeByte(entries.length);

         for (int i = 0; i < entries.length; ++i) {
            packet.getDataOutput().writeInt(entries[i].id);
            packet.getDataOutput().writeInt(entries[i].amount);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Chooses the message from which lists are non-empty. Both non-empty gives type 4 or 73,
    * depending on mode, with an item count, item indexes and player ids. Items alone give type 60
    * and players alone give type 61, both without a count. Two empty lists send nothing.
    */
   public final void sendSelection(ObjectList items, ObjectList players, int mode) {
      PacketStream packet = null;

      // Mode 0 suppresses the message before either list is read.
      if (mode == 0) {
          return;
      }

      try {
          if (items.size() > 0 && players.size() > 0) {
              // Only modes 1 and 2 open a packet in the combined branch.
              if (mode == 1) {
                  packet = new PacketStream((byte) 4);
              } else if (mode == 2) {
                  packet = new PacketStream((byte) 73);
              }

              packet.getDataOutput().writeByte(items.size());

              for (int i = 0; i < items.size(); ++i) {
                  Item item = (Item) items.elementAt(i);
                  packet.getDataOutput().writeByte(item.index);
              }

              // Player ids follow the item indexes with no count of their own, and a null entry is
              // written as -1 so every slot keeps its place.
              for (int i = 0; i < players.size(); ++i) {
                  Player player;
                  if ((player = (Player) players.elementAt(i)) != null) {
                      packet.getDataOutput().writeInt(player.id);
                  } else {
                      packet.getDataOutput().writeInt(-1);
                  }
              }
          } else if (items.size() > 0) {
              // In this branch the item indexes are written without a count byte.
              packet = new PacketStream((byte) 60);

              for (int i = 0; i < items.size(); ++i) {
                  Item item = (Item) items.elementAt(i);
                  packet.getDataOutput().writeByte(item.index);
              }
          } else if (players.size() > 0) {
              packet = new PacketStream((byte) 61);

              // Unlike the combined branch, a null player here makes the field read throw, and the
              // empty catch below drops the message.
              for (int i = 0; i < players.size(); ++i) {
                  Player player = (Player) players.elementAt(i);
                  packet.getDataOutput().writeInt(player.id);
              }
          }

          // packet stays null when both lists are empty; this method never closes the stream.
          if (packet != null) {
              this.connection.enqueue(packet);
          }
      } catch (Exception ignored) {
      }
   }

   /**
    * Hides the dialog before building the message, then sends type 22 with the unit's tier byte; a
    * null unit throws inside the try and nothing is queued.
    */
   public final void sendUnitOnly(GameItem unit) {

      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)22);
         packet.getDataOutput().writeByte(unit.tier);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 102: the unit's tier byte, then an int. Unlike sendUnitOnly it leaves the dialog open.
    */
   public final void sendUnitValue(GameItem unit, int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)102);
         packet.getDataOutput().writeByte(unit.tier);
         packet.getDataOutput().writeInt(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 19: one tier byte per non-null unit in array order, with no count. sendUnitListB and
    * sendUnitListBatch write the same body under types 20 and 126.
    */
   public final void sendUnitListA(GameItem[] units) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)19);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getDataOutput().writeByte(units[i].tier);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Same body as sendUnitListA under type 20.
    */
   public final void sendUnitListB(GameItem[] units) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)20);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getDataOutput().writeByte(units[i].tier);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Same body as sendUnitListA under type 126.
    */
   public final void sendUnitListBatch(GameItem[] units) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)126);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getDataOutput().writeByte(units[i].tier);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 110, with no count and no dialog hide: at most one tier from the first pass, then the
    * tiers of every unit whose info id is 455 or 456.
    */
   public final void sendUnitListC(GameItem[] units) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)110);

         // only the first unit with template 10 or 11 is sent
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null && (units[i].info.id == 10 || units[i].info.id == 11)) {
               packet.getDataOutput().writeByte(units[i].tier);
               break;
            }
         }

         // This pass does not stop early; [id 455, id 10, id 456] sends the id-10 tier, then the
         // 455 tier, then the 456 tier.
         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null && (units[i].info.id == 455 || units[i].info.id == 456)) {
               packet.getDataOutput().writeByte(units[i].tier);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 112: the main unit's tier, then the tier of each unit whose info id is 454. The count is
    * only checked after the tiers are written, and it is never sent.
    */
   public final void sendUnitListCount(GameItem unit, GameItem[] units) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)112);
         packet.getDataOutput().writeByte(unit.tier);
         int count = 0;

         for(int i = 0; i < units.length; ++i) {
            // Units with other ids are skipped; with 19 matches the message is dropped and the
            // not-enough-items text is shown.
            if (units[i] != null && units[i].info.id == 454) {
               packet.getDataOutput().writeByte(units[i].tier);
               ++count;
            }
         }

         // the request is only sent with at least 20 matching units
         if (count >= 20) {
            this.connection.enqueue(packet);
         } else {
            GameCanvas.showDialogMessage(StringTable.notEnoughItems);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 21: the flag as one boolean byte, the main unit's tier, then every non-null unit's tier,
    * with no count.
    */
   public final void sendUnitListFlag(GameItem unit, GameItem[] units, boolean flag) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)21);
         packet.getDataOutput().writeBoolean(flag);
         packet.getDataOutput().writeByte(unit.tier);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               packet.getDataOutput().writeByte(units[i].tier);
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 11 with the slot byte. After sending, if the local player's inventory slot holds an item
    * with info id 24, the session is refreshed and the subtitle text is cleared.
    */
   public final void sendByteAndCheck(int slot) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)11);
         packet.getDataOutput().writeByte(slot);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }

      // This check runs outside the try, so slot must be a valid index into the local inventory,
      // or the exception reaches the caller.
      if (Player.getLocalPlayer().inventory[slot] != null && Player.getLocalPlayer().inventory[slot].info.id == 24) {
         Session.getInstance().refresh();
         MessageBanner.showSubtitleText("");
      }

   }

   /**
    * Type 12 with two bytes in argument order.
    */
   public final void sendByteSelection(int first, int second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)12);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 47 carrying the first and second bytes.
    */
   public final void sendBytePairWithExtra(int first, int second, int extra) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)47);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -109 and one byte; under -30, -109 is sendByteShortCode.
    */
   public final void sendByteChoice(int value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-109));
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 108 with one byte.
    */
   public final void sendByteCell(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)108);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 42 with two bytes in argument order.
    */
   public final void sendByteCodePair(int first, int second) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)42);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Sends only when Config.current passes isAllowed or isUnlocked; otherwise it shows errorText
    * and leaves the dialog up.
    */
   public final void sendByteCountGuarded(int value, int count) {
      if (!Config.isAllowed(Config.current) && !Config.isUnlocked(Config.current)) {
         GameCanvas.showDialogMessage(errorText);
      } else {
         GameCanvas.dialog.hide();
         PacketStream packet = null;

         try {
            packet = new PacketStream((byte)14);
            packet.getDataOutput().writeByte(value);
            // Any count of 1 or less is sent as 1: 0 and -5 both become 1, while 3 stays 3.
            if (count > 1) {
               packet.getDataOutput().writeInt(count);
            } else {
               packet.getDataOutput().writeInt(1);
            }

            this.connection.enqueue(packet);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            packet.close();
         }

      }
   }

   /**
    * A -28 packet with subtype 122 whose body is the constant byte 4, then value;
    * sendByteShortPair uses the same subtype with a caller-chosen first byte.
    */
   public final void sendByteFlag(byte value) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) 122);
         packet.getDataOutput().writeByte(4);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * A -30 packet with subtype -87 and one byte.
    */
   public final void sendByteIndex(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-87));
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -88 and no body; under -28 the same subtype is sendByteTrio with
    * three bytes.
    */
   public final void sendByteIndexCheckA() {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-88));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -85: one byte, then an int, five bytes after the subtype.
    */
   public final void sendByteIntPair(int first, int second) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-85));
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeInt(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -93 and one byte.
    */
   public final void sendByteLevelAlt(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-93));
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 15 with one byte.
    */
   public final void sendByteMove(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)15);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -103 and one byte.
    */
   public final void sendByteOffset(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-103));
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 28 with two bytes. Errors are dropped without printing, and close runs only after a
    * successful enqueue.
    */
   public final void sendByteQuietPair(int first, int second) {
      PacketStream packet = new PacketStream((byte)28);

      try {
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.connection.enqueue(packet);
         packet.close();
      } catch (Exception e) {
      }
   }

   /**
    * A -30 packet with subtype -109: a byte, then a two-byte short.
    */
   public final void sendByteShortCode(int first, int second) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-109));
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeShort(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -108: a short, then a byte, the reverse of sendByteShortCode.
    */
   public final void sendShortByte(int first, int second) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-108));
         packet.getDataOutput().writeShort(first);
         packet.getDataOutput().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Hides the dialog, then sends type 13 with two bytes and, only when amount is above 1, a
    * short; amount 1 gives a 2-byte body and amount 5 gives 4 bytes.
    */
   public final void sendByteShortOpt(int first, int second, int amount) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)13);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         if (amount > 1) {
            packet.getDataOutput().writeShort(amount);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * A -28 packet with subtype 122 carrying two bytes; writeByte keeps only the low 8 bits of
    * second, so 300 goes out as 44.
    */
   public final void sendByteShortPair(byte first, short second) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) 122);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -12 with one byte.
    */
   public final void sendByteSlot(int value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-12);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -70 and one byte.
    */
   public final void sendByteTier(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-70));
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -88 with three bytes in argument order.
    */
   public final void sendByteTrio(int first, int second, int third) {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-88));
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         packet.getDataOutput().writeByte(third);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -86 and one byte.
    */
   public final void sendByteKind(int value) {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-86));
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 117: a constant 0 byte, then value. The stream is not closed here.
    */
   public final void sendZeroPrefixedByte(int value) {
      try {
         PacketStream packet;
         (packet = new PacketStream((byte)117)).getDataOutput().writeByte(0);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Type 119 with a single byte; only the low 8 bits of the short are written, so 300 goes out as
    * 44.
    */
   public final void sendShortA(short value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)119);
         packet.getDataOutput().writeByte(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 125 led by byte 1, then the short; see sendShortMode for the variant led by 2.
    */
   public final void sendShortB(short value) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)125);
         packet.getDataOutput().writeByte(1);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 92: a short, then a string; sendShortTextByte shares type 92 and appends a kind byte.
    */
   public final void sendShortText(short value, String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)92);
         packet.getDataOutput().writeShort(value);
         packet.getDataOutput().writeUTF(text);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 92 with a short, a string and a trailing kind byte.
    */
   public final void sendShortTextByte(short value, String text, byte kind) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)92);
         packet.getDataOutput().writeShort(value);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(kind);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -14 carrying one short.
    */
   public final void sendShortSlot(int value) {
      PacketStream packet = null;

      for (int i = 0; i < Session.effects.size(); ++i) {
         Session.effects.elementAt(i);
      }

      try {
         packet = new PacketStream((byte)-14);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 118, with the string before the short, the reverse of the parameter order.
    */
   public final void sendShortTextAlt(short value, String text) {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)118);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeShort(value);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 1 with x and y as shorts, four bytes in all, and records them in targetX and targetY.
    * Coordinates outside the short range wrap: 40000 goes out as -25536.
    */
   public final void sendPosition(int x, int y) {
      try {
         PacketStream packet;
         packet = new PacketStream((byte)1);
         packet.getDataOutput().writeShort(x);
         packet.getDataOutput().writeShort(y);
         this.targetX = x;
         this.targetY = y;
         this.connection.enqueue(packet);
         // close is skipped if enqueue throws, because there is no finally.
         packet.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Hides the dialog, then sends type 111: the main unit's tier, then the tiers of units whose
    * info id is 455, 456 or 457, with no count. It prints the size of Session.entries to standard
    * output before and after sending.
    */
   public final void sendUnitAndList(GameItem unit, GameItem[] units) {
      System.out.println("1");
      GameCanvas.dialog.hide();
      PacketStream packet = null;
      System.out.println(String.valueOf(Session.entries.size()));

      try {
         packet = new PacketStream((byte)111);
         packet.getDataOutput().writeByte(unit.tier);

         for(int i = 0; i < units.length; ++i) {
            if (units[i] != null) {
               if (units[i].info.id == 455 || units[i].info.id == 456 || units[i].info.id == 457) {
                  packet.getDataOutput().writeByte(units[i].tier);
               }
            }
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }

      System.out.println(String.valueOf(Session.entries.size()));
   }

   /**
    * Type 124: the order byte picks which tiers follow. Order 0 sends attacker, target, then every
    * non-null unit; order 1 sends target, then the units; orders 2 and 3 send only target; any
    * other order sends the order byte alone.
    */
   public final void sendBattleOrders(byte order, GameItem attacker, GameItem target, GameItem[] units) {
      GameCanvas.dialog.hide();
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)124);
         packet.getDataOutput().writeByte(order);
         // Objects not used by the chosen order are never read, so for orders 2 and 3 attacker and
         // units may be null.
         if (order == 0) {
            packet.getDataOutput().writeByte(attacker.tier);
            packet.getDataOutput().writeByte(target.tier);

            for(byte i = 0; i < units.length; ++i) {
               if (units[i] != null) {
                  packet.getDataOutput().writeByte(units[i].tier);
               }
            }
         } else if (order == 1) {
            packet.getDataOutput().writeByte(target.tier);

            for(byte i = 0; i < units.length; ++i) {
               if (units[i] != null) {
                  packet.getDataOutput().writeByte(units[i].tier);
               }
            }
         } else if (order == 2 || order == 3) {
            packet.getDataOutput().writeByte(target.tier);
         }

         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 123 with seven strings in parameter order; close runs only if enqueue returns.
    */
   public final void sendProfileRecord(String first, String second, String third, String fourth, String fifth, String sixth, String seventh) {
      try {
         PacketStream packet;
         packet = new PacketStream((byte)123);
         packet.getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         packet.getDataOutput().writeUTF(third);
         packet.getDataOutput().writeUTF(fourth);
         packet.getDataOutput().writeUTF(fifth);
         packet.getDataOutput().writeUTF(sixth);
         packet.getDataOutput().writeUTF(seventh);
         this.connection.enqueue(packet);
         packet.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Type 74 with the local player's selectedSlot as one byte.
    */
   public final void sendLoadRequest() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)74);
         packet.getDataOutput().writeByte(Player.getLocalPlayer().selectedSlot);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -84 and no body.
    */
   public final void sendHeartbeat() {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte)-84);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -10 with an empty body.
    */
   public final void sendQuitSignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)-10);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -113 and no body.
    */
   public final void sendUndoRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-113));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type -17 with no body and no try block, so any exception from enqueue or close reaches the
    * caller.
    */
   public final void sendSwapRequest() {
      PacketStream packet = new PacketStream((byte)-17);
      this.connection.enqueue(packet);
      packet.close();
   }

   /**
    * A -28 packet with subtype -101 and no body.
    */
   public final void sendSaveRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-101));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -82 and no body; it is passed to the connection's sendMessage, not
    * to enqueue like the other senders.
    */
   public final void sendRetreatRequest()
     {
       PacketStream packet = null;
       try
       {
         packet = newAltTaggedPacket((byte)-82);

         connection.sendMessage(packet);
       } catch (Exception e) {
         e.printStackTrace();
       } finally {
         packet.close();
       }
     }

   /**
    * A -28 packet with subtype -112 and no body.
    */
   public final void sendRestartRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-112));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 46 with an empty body.
    */
   public final void sendStartSignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)46);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 57 with an empty body.
    */
   public final void sendPauseSignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)57);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 36 with an empty body.
    */
   public final void sendResumeSignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)36);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 83 with an empty body.
    */
   public final void sendFinishSignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)83);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Type 56 with an empty body.
    */
   public final void sendSyncSignal() {
      PacketStream packet = null;

      try {
         packet = new PacketStream((byte)56);
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -111 and no body.
    */
   public final void sendClaimRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-111));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -106 and no body.
    */
   public final void sendCollectRequest() {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-106));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -69 and no body.
    */
   public final void sendSkipRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-69));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -77 and no body.
    */
   public final void sendCancelAction() {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-77));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -119 and no body.
    */
   public final void sendSurrenderRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-119));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -85 and no body; -85 under -28 is sendByteIntPair.
    */
   public final void sendRewardRequest() {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-85));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -30 packet with subtype -107 and no body.
    */
   public final void sendClaimRewardRequest() {
      PacketStream packet = null;

      try {
         packet = newTaggedPacket((byte) (-107));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -114 and no body.
    */
   public final void sendRefreshRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-114));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -91 and no body.
    */
   public final void sendEndTurnRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-91));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -122 and no body; under -29 the same subtype is sendCommandText.
    */
   public final void sendLeaveRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-122));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -79 and no body.
    */
   public final void sendCloseRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-79));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -120 and no body; sendPurchaseRequest is the same with -121.
    */
   public final void sendBuyRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-120));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * A -28 packet with subtype -121 and no body.
    */
   public final void sendPurchaseRequest() {
      PacketStream packet = null;

      try {
         packet = newAltTaggedPacket((byte) (-121));
         this.connection.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.close();
      }
   }

   /**
    * Builds the -29 subtype -125 client description in this order: platform byte, scale byte,
    * music flag, screen width and height as ints, two more flags, one string, a 0 byte, a 0 int,
    * the language byte, another 0 int, and the string "0".
    */
   public final void sendLoginInfo() {
      try {
         PacketStream packet;
         packet = newPrefixedPacket((byte)-125);
         packet.getDataOutput().writeByte(GameMidlet.platform);
         packet.getDataOutput().writeByte(ScaledGraphics.scale);
         packet.getDataOutput().writeBoolean(GameCanvas.musicOn);
         packet.getDataOutput().writeInt(GameCanvas.screenWidth);
         packet.getDataOutput().writeInt(GameCanvas.screenHeight);
         packet.getDataOutput().writeBoolean(TextInputField.lettersUnlocked);
         packet.getDataOutput().writeBoolean(GameCanvas.touchEnabled);
         // An empty propertyKey sends an empty string. Otherwise the property value is sent, and
         // String.valueOf turns an unset property into the text "null".
         packet.getDataOutput().writeUTF(propertyKey.length() == 0 ? "" : String.valueOf(System.getProperty(propertyKey)));
         packet.getDataOutput().writeByte(0);
         packet.getDataOutput().writeInt(0);
         packet.getDataOutput().writeByte(StringTable.language);
         packet.getDataOutput().writeInt(0);
         packet.getDataOutput().writeUTF("0");
         this.connection.enqueue(packet);
         packet.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Queues the client description first, so it precedes the credentials, then sends -29 subtype
    * -127: account, password, version, two empty strings, the stored record or an empty string,
    * and the mode byte.
    */
   public final void sendLoginRequest(String account, String password, String version) {
      getInstance().sendLoginInfo();

      try {
         PacketStream packet;
         (packet = newPrefixedPacket((byte)-127)).getDataOutput().writeUTF(account);
         packet.getDataOutput().writeUTF(password);
         packet.getDataOutput().writeUTF(version);
         packet.getDataOutput().writeUTF("");
         packet.getDataOutput().writeUTF("");
         // The record is read twice; a null result becomes an empty string so writeUTF always has
         // a value.
         packet.getDataOutput().writeUTF(SaveStore.readString(secretKey) == null ? "" : SaveStore.readString(secretKey));
         packet.getDataOutput().writeByte(GameMidlet.mode);
         this.connection.enqueue(packet);
         packet.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   // Packet of type -29 whose first byte is the subtype.
   private static PacketStream newPrefixedPacket(byte packetType) {
      // If writing the subtype fails, the error is printed and the packet is still returned
      // without its subtype byte.
      PacketStream packet = new PacketStream((byte)-29);
      tagPrefixA.concat(String.valueOf(packetType));

      try {
         packet.getDataOutput().writeByte(packetType);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   // Packet of type -30 whose first byte is the subtype.
   private static PacketStream newTaggedPacket(byte packetType) {
      // Callers append their body after this subtype byte, so body offsets start one byte into the
      // -30 payload.
      PacketStream packet = new PacketStream((byte)-30);
      tagPrefixC.concat(String.valueOf(packetType));

      try {
         packet.getDataOutput().writeByte(packetType);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   // Packet of type -28 whose first byte is the subtype.
   private static PacketStream newAltTaggedPacket(byte packetType) {
      // Subtype values here are independent of those under -30; the same number can name unrelated
      // requests in the two wrappers.
      PacketStream packet = new PacketStream((byte)-28);
      tagPrefixB.concat(String.valueOf(packetType));

      try {
         packet.getDataOutput().writeByte(packetType);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   /**
    * Not synchronized: two threads calling at the same time before the first assignment could each
    * build a sender.
    */
   public static PacketSender getInstance() {
      if (instance == null) {
         instance = new PacketSender();
      }

      return instance;
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum of the result.
   private static String decodeString(byte[] data) {
      // The last two input bytes hold the checksum, so for empty input length becomes -2.
      int length = data.length - 2;
      byte[] key = new byte[]{};
      // With an empty key the method returns before allocating, so the negative length is never
      // used for an array size.
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];
      int multiplier = 13;
      int stride = 7;

      int i;
      for(i = 0; i < length; ++i) {
         // Each output byte is the input byte XORed with i*13 and with the key byte at index
         // (i*7+3)&15, minus the key byte at index i&15, all masked to 8 bits. Both indexes reach
         // up to 15, so a non-empty key needs at least 16 bytes.
         decoded[i] = (byte)((data[i] & 255 ^ i * multiplier & 255 ^ key[i * stride + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(int j = 0; j < length; ++j) {
         // A rolling hash, h = h*31 + byte, kept to 16 bits; decoded bytes 1 and 2 give 1*31+2 =
         // 33.
         hash = hash * 31 + (decoded[j] & 255) & '\uffff';
      }

      // The stored checksum is big-endian, so 33 must appear as the bytes 00 21.
      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if (hash != expected) {
         return "";
      } else {
         try {
            // A checksum mismatch or a failed UTF-8 conversion gives an empty string, never null,
            // so callers can call length() directly.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // Runs once at class load, before any static field is read or the first getInstance call, so
      // every static string is set before a send method runs.
      initStrings();
      new ObjectList();
   }

   /**
    * Assigns every static string in one pass; each call here decodes an empty array, so each
    * returns an empty string before the fallback for secretKey is applied.
    */
   private static void initStrings() {
      tagPrefixA = decodeString(new byte[]{});
      tagPrefixB = decodeString(new byte[]{});
      tagPrefixC = decodeString(new byte[]{});
      propertyKey = decodeString(new byte[]{});
      secretKey = decodeString(new byte[]{});
      if (secretKey.length() == 0) secretKey = "DEVICE_ID_KEY"; // hidden store name: the device id the start menu writes once
      errorText = decodeString(new byte[]{});
   }
}
