/*
 * Builds each outgoing client message as a PacketStream tagged with a one-byte packet id, writes
 * its fields in a fixed order through getOutput(), hands it to the shared NetworkClient2
 * connection with queueMessage, and usually closes it. Three helpers open the -29, -28 and -30
 * families, whose first payload byte is a sub-command, so a sub-command number means something
 * only together with its family header. One lazily created instance holds the connection and the
 * last position sent. The static strings used by the login packets and by the item-use warning are
 * filled through decodeString when the class is initialized, before any instance exists. Most
 * methods catch and print exceptions instead of passing them on, and several reset
 * GameScreen.menuDialog or read Actor and Game state while building the packet.
 */
package game3;

import java.io.IOException;

public final class NetworkClient {

    /**
     * Shared instance created on the first getInstance call, so every caller uses the same
     * connection reference and the same recorded position.
     */
    private static NetworkClient instance;

    private static String tagA;
    private static String tagB;
    private static String tagC;
    /**
     * Name of the system property whose value sendLoginInfo reports; when this is empty,
     * sendLoginInfo writes an empty string and does not query System.getProperty.
     */
    private static String propertyKey;
    /**
     * Key passed to RecordStorage.readText when sendLoginCredentials builds its packet;
     * initStrings puts a literal name here when decoding leaves it empty.
     */
    private static String encodedValue;
    /**
     * Text of the warning that sendUseItem shows when neither Settings check passes.
     */
    private static String errorMessage;
    /**
     * posX and posY hold the last coordinates given to sendPosition, stored after both shorts are
     * written and before the packet is queued.
     */
    private int posX;
    private int posY;
    /**
     * Obtained from NetworkClient2.getInstance() when this object is constructed; every send
     * method hands its finished stream to it through queueMessage.
     */
    private NetworkClient2 connection = NetworkClient2.getInstance();

    /**
     * Creates the instance on the first call and returns that same object afterward. The static
     * initializer has already run by then, so the decoded strings are set before any send method
     * can read them.
     */
    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }

        return instance;
    }

    static {
        // Runs once when the class is initialized, so tagA through errorMessage hold their values
        // before any instance or send method reads them.
        initStrings();
        new ObjectList();
    }

    // Packet -29 carrying the given sub-command byte.
    private static PacketStream openPacketA(byte nbr) {
        // When writing the sub-command fails, the exception is printed and the stream is still
        // returned, so callers always receive a non-null stream to append their payload to.
        PacketStream strm = new PacketStream((byte) -29);
        tagA.concat(String.valueOf(nbr));
        try {
            strm.getOutput().writeByte(nbr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strm;
    }

    // Packet -28 carrying the given sub-command byte.
    private static PacketStream openPacketB(byte nbr) {
        // Most prompt, bank and list messages go through this -28 family, with the caller's
        // payload after the sub-command byte; for example sendDeposit(500) produces header -28,
        // sub-command -86, then the int 500.
        PacketStream strm = new PacketStream((byte) -28);
        tagB.concat(String.valueOf(nbr));
        try {
            strm.getOutput().writeByte(nbr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strm;
    }

    // Packet -30 carrying the given sub-command byte.
    private static PacketStream openPacketC(byte nbr) {
        // Sub-command numbers are local to each family: -63 under this -30 header (sendIntAb) and
        // -63 under -28 (sendChoice) are separate messages with different payloads.
        PacketStream strm = new PacketStream((byte) -30);
        tagC.concat(String.valueOf(nbr));
        try {
            strm.getOutput().writeByte(nbr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strm;
    }

    /**
     * Id 59 carries one UTF string. The close in finally runs after queueMessage, whether the
     * write succeeded or threw.
     */
    public final void sendTextT(String text) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 59);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * The first pass counts the non-null entries so the count byte can precede the values. For
     * example, a = 7 with ids [u1, null, u3] sends int 7, byte 2, then u1.value and u3.value. Both
     * passes skip null entries with the same test, so the count always matches the number of
     * values written.
     */
    public final void sendSelectedUnits(int a, GameItem ids[]) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 45);
            strm.getOutput().writeInt(a);
            int count = 0;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != null) {
                    count++;
                }
            }
            strm.getOutput().writeByte(count);
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != null) {
                    strm.getOutput().writeByte(ids[i].value);
                }
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 43 with a single int; ids 44 (sendIntH) and 80 (sendIntP) use the same one-int layout.
     */
    public final void sendIntO(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 43);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Calls sendLoginInfo first, so the client description (-29/-125) is queued before the
     * credentials packet (-29/-127). That packet carries email, password and captcha, two empty
     * strings, the text RecordStorage.readText returns for encodedValue, and GameMidlet.clientType
     * as a byte. An IOException stops the remaining writes and is printed.
     */
    public final void sendLoginCredentials(String email, String password, String captcha) {
        NetworkClient.getInstance().sendLoginInfo();
        try {
            PacketStream strm = openPacketA((byte) -127);
            strm.getOutput().writeUTF(email);
            strm.getOutput().writeUTF(password);
            strm.getOutput().writeUTF(captcha);
            // The two empty strings keep fixed positions between captcha and the stored text; the
            // write order is the packet layout, so removing them shifts every later field.
            strm.getOutput().writeUTF("");
            strm.getOutput().writeUTF("");
            strm.getOutput().writeUTF(RecordStorage.readText(encodedValue));
            strm.getOutput().writeByte(GameMidlet.clientType);
            this.connection.queueMessage(strm);
            strm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under -28/-97 the int is written before the text, the reverse of the parameter order.
     */
    public final void sendTextInt(String text, int a) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -97);
            strm.getOutput().writeInt(a);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Sends only the -28 header and sub-command -114; no payload follows.
     */
    public final void sendFlagFg() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -114);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 41 carries the skill index as a short; sendShortD sends its value as a short under the
     * neighbouring id 40.
     */
    public final void sendShortC(int skillIndex) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 41);
            strm.getOutput().writeShort(skillIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * x and y go out as two shorts under id 1 and are also kept in posX and posY; if a write
     * throws, the fields keep their previous values and nothing is queued.
     */
    public final void sendPosition(int x, int y) {
        try {
            PacketStream strm = new PacketStream((byte) 1);
            strm.getOutput().writeShort(x);
            strm.getOutput().writeShort(y);
            this.posX = x;
            this.posY = y;
            this.connection.queueMessage(strm);
            strm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -28/-109 with a as one byte.
     */
    public final void sendByteU(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -109);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 29 carries flag, a, b and c as four bytes in that order.
     */
    public final void sendFourBytes(byte flag, int a, int b, int c) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 29);
            strm.getOutput().writeByte(flag);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
            strm.getOutput().writeByte(c);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-63 with one int.
     */
    public final void sendIntAb(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -63);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Builds the -28 header directly and writes sub-command -125 as the first payload byte, which
     * gives the layout openPacketB would produce, followed by the text and two bytes. queueMessage
     * sits after the try, so the stream is queued even when a write throws.
     */
    public final void sendTextTwoBytes(String text, int a, int b) {
        PacketStream strm = new PacketStream((byte) -28);
        try {
            strm.getOutput().writeByte(-125);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.connection.queueMessage(strm);
    }

    /**
     * -30/-77 with no payload.
     */
    public final void sendFlagK() {
        PacketStream strm = null;

        try {
            strm = openPacketC((byte) -77);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 57 with no payload; id 56 (sendFlagFo) is also payload-free.
     */
    public final void sendFlagFp() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 57);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 121: the flag byte first, then the text.
     */
    public final void sendByteText(byte flag, String text) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 121);
            strm.getOutput().writeByte(flag);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 66 with one int, the same layout as id 65 in sendIntR.
     */
    public final void sendIntL(int a) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 66);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-122 with no payload.
     */
    public final void sendFlagFt() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -122);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Sends the current Game.mode as one byte under -28/-72. sendDefaultByteP sends the same value
     * under -60, and sendTextG puts it before a string under -61.
     */
    public final void sendDefaultByte() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -72);
            strm.getOutput().writeByte(Game.mode);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-93 with one string.
     */
    public final void sendTextD(String text) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -93);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-119 with no payload.
     */
    public final void sendFlagFw() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -119);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-103 with one byte.
     */
    public final void sendByteE(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -103);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 107 with one byte; id 108 (sendByteY2) has the same layout.
     */
    public final void sendByteK(int a) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 107);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -12 with the item index as one byte, while sendShortValue sends an item id as a short
     * under -14.
     */
    public final void sendByteN(int itemIndex) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) -12);
            strm.getOutput().writeByte(itemIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-88 carrying a, b and c as three bytes in argument order.
     */
    public final void sendThreeByteE(int a, int b, int c) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -88);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
            strm.getOutput().writeByte(c);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 65 with one int.
     */
    public final void sendIntR(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 65);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 36 with no payload.
     */
    public final void sendFlagFl() {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 36);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Same payload as sendDefaultByte, the current Game.mode as one byte, but under sub-command
     * -60.
     */
    public final void sendDefaultByteP() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -60);
            strm.getOutput().writeByte(Game.mode);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-70 with one string; -30/-70 (sendByteZ) carries a byte instead.
     */
    public final void sendTextF(String text) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -70);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-107 with no payload.
     */
    public final void sendFlagFm2() {
        PacketStream strm = null;

        try {
            strm = openPacketC((byte) -107);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Both a and b are written with writeByte, so b goes out as a single byte. Sub-command 122 is
     * also used by sendType4Byte, whose first payload byte is the constant 4.
     */
    public final void sendByteShort(byte a, short b) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) 122);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-109: a as one byte, then b as a short.
     */
    public final void sendByteShortN(int a, int b) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -109);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeShort(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Resets the menu dialog, then writes the value of each non-null item under id 126. No count
     * byte is written, so the list simply runs to the end of the payload; sendUnitsB (20) and
     * sendUnitArray (19) build the same layout.
     */
    public final void sendUnitsD(GameItem[] items) {
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 126);
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    strm.getOutput().writeByte(items[i].value);
                }
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * The first loop writes at most one value, from the first non-null item whose info.id is 10 or
     * 11, because break ends it there. The second loop then adds every item with id 455 or 456 in
     * array order. For items with ids [456, 11, 10, 455] the packet carries the 11 item's value,
     * then the 456 item's, then the 455 item's. Unlike its neighbours, this method does not reset
     * the menu dialog.
     */
    public final void sendUnitsC(GameItem[] items) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 110);
            for (int i = 0; i < items.length; i++) {
                if ((items[i] != null) && ((items[i].info.id == 10) || (items[i].info.id == 11))) {
                    strm.getOutput().writeByte(items[i].value);
                    break;
                }

            }
            for (int i = 0; i < items.length; i++) {
                if ((items[i] != null) && ((items[i].info.id == 455) || (items[i].info.id == 456))) {
                    strm.getOutput().writeByte(items[i].value);
                }

            }


            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Same layout as sendUnitsD: the menu dialog is reset, then non-null item values follow id 20
     * with no count.
     */
    public final void sendUnitsB(GameItem[] items) {
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 20);
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    strm.getOutput().writeByte(items[i].value);
                }
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 111: the building item's value, then the value of each unit whose info.id is 455, 456 or
     * 457; null entries and other ids are skipped.
     */
    public final void sendUnitList(GameItem bldgGameItem, GameItem units[]) {
        System.out.println("1");
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        System.out.println(String.valueOf(Game.itemList.size()));
        try {
            strm = new PacketStream((byte) 111);
            strm.getOutput().writeByte(bldgGameItem.value);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    if ((units[i].info.id == 455) || (units[i].info.id == 456) || (units[i].info.id == 457)) {

                        strm.getOutput().writeByte(units[i].value);
                    }
                }
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
        System.out.println(String.valueOf(Game.itemList.size()));
    }

    /**
     * Writes each unit with info.id 454 while counting them, and queues the packet only when the
     * count reaches 20. With 19 such units nothing is sent and StringConstants.notEnoughUnits is
     * shown instead; the stream is closed in both cases.
     */
    public final void sendUnitListB(GameItem bldgGameItem, GameItem units[]) {
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 112);
            strm.getOutput().writeByte(bldgGameItem.value);
            int ttlPlatoons = 0;
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    if (units[i].info.id == 454) {
                        strm.getOutput().writeByte(units[i].value);
                        ttlPlatoons++;
                    }
                }
            }
            if (ttlPlatoons >= 20) {
                this.connection.queueMessage(strm);
            } else {
                GameScreen.showWarning(StringConstants.notEnoughUnits);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 25: the list size as a byte, then each element's id as an int. Every element is cast to
     * Actor, so a list holding anything else throws, and the exception is printed with nothing
     * queued.
     */
    public final void sendCardList(ObjectList dlist) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 25);
            strm.getOutput().writeByte(dlist.size());
            for (int idx = 0; idx < dlist.size(); idx++) {
                Actor card = (Actor) dlist.elementAt(idx);
                strm.getOutput().writeInt(card.id);
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 19 with the same reset-then-values layout as sendUnitsD.
     */
    public final void sendUnitArray(GameItem[] items) {
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 19);
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    strm.getOutput().writeByte(items[i].value);
                }
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 102: the unit's value as one byte, then the int a.
     */
    public final void sendUnitInt(GameItem unit, int a) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 102);
            strm.getOutput().writeByte(unit.value);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Resets the menu dialog and sends the single unit's value under id 22.
     */
    public final void sendUnitJ(GameItem u) {
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 22);
            strm.getOutput().writeByte(u.value);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-65 with one string; -28/-65 (sendResponse) carries a byte instead.
     */
    public final void sendTextB(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -65);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-67: the text, the blob length as an int, the raw blob bytes, then a through write. A
     * three-byte blob gives the text, int 3, those three bytes, then a, so the length lets the
     * reader find where a starts.
     */
    public final void sendBlob(String text, byte blob[], byte a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -67);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeInt(blob.length);
            strm.getOutput().write(blob);
            strm.getOutput().write(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -19 with one string; ids -19 to -23 in this class all begin with a UTF string.
     */
    public final void sendTextA(String text) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) -19);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -29/-122 with a name string; only IOException is caught here, so any other exception reaches
     * the caller.
     */
    public final void sendNameP(String name) {
        try {
            PacketStream strm = openPacketA((byte) -122);
            strm.getOutput().writeUTF(name);
            this.connection.queueMessage(strm);
            strm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Id 79 with one string.
     */
    public final void sendTextU(String text) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 79);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 117: a constant 0 byte first, then a as one byte.
     */
    public final void sendByteShortAo(int a) {
        try {
            PacketStream strm = new PacketStream((byte) 117);
            strm.getOutput().writeByte(0);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -28/-78 with one string.
     */
    public final void sendTextS(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -78);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 17 with an item index as one byte.
     */
    public final void sendByteA(int itemIndex) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 17);
            strm.getOutput().writeByte(itemIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-79 with the member id as an int; sendTargetId sends a member id under the plain id 33.
     */
    public final void sendIntT(int memberId) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -79);
            strm.getOutput().writeInt(memberId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 40 with the unit type id as a short.
     */
    public final void sendShortD(int unitTypeId) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 40);
            strm.getOutput().writeShort(unitTypeId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-106 with no payload.
     */
    public final void sendFlagFn2() {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -106);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -10 with no payload.
     */
    public final void sendFlagFs() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) -10);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-61: the current Game.mode as a byte, then the text.
     */
    public final void sendTextG(String text) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -61);
            strm.getOutput().writeByte(Game.mode);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Describes the client under -29/-125: platform id and scale as bytes, the full-screen flag,
     * screen width and height as ints, two booleans from TextInput and GameScreen, a property
     * string, then fixed fillers around the language code. The write order is the packet layout,
     * so inserting or moving a field shifts every later one. sendLoginCredentials calls this
     * before sending its own packet.
     */
    public final void sendLoginInfo() {
        try {
            PacketStream strm = openPacketA((byte) -125);
            strm.getOutput().writeByte(GameMidlet.platformId);
            strm.getOutput().writeByte(ScaledGraphics.scale);
            strm.getOutput().writeBoolean(GameScreen.fullScreen);
            strm.getOutput().writeInt(GameScreen.screenWidth);
            strm.getOutput().writeInt(GameScreen.screenHeight);
            strm.getOutput().writeBoolean(TextInput.inputStarted);
            strm.getOutput().writeBoolean(GameScreen.soundEnabled);
            // With an empty propertyKey an empty string is written. Otherwise String.valueOf turns
            // a missing property into the text "null", so writeUTF always receives a non-null
            // string.
            strm.getOutput().writeUTF(propertyKey.length() == 0 ? "" : String.valueOf(System.getProperty(propertyKey)));
            // Byte 0, int 0, the language byte, int 0 and the string "0" keep their slots in this
            // order; only the language code varies between calls.
            strm.getOutput().writeByte(0);
            strm.getOutput().writeInt(0);
            strm.getOutput().writeByte(StringConstants.languageCode);
            strm.getOutput().writeInt(0);
            strm.getOutput().writeUTF("0");
            this.connection.queueMessage(strm);
            strm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * -30/-88 with no payload.
     */
    public final void sendFlagFz() {
        PacketStream strm = null;

        try {
            strm = openPacketC((byte) -88);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-90 with one int.
     */
    public final void sendIntAf(int a) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -90);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-61 with one int.
     */
    public final void sendIntAc(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -61);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * The packet depends on which lists are non-empty. Type 0 sends nothing. With both lists
     * non-empty, type 1 gives id 4 and type 2 gives id 73, carrying the dlist size, each object's
     * slot byte, and one int per slist entry. Only dlist non-empty gives id 60 with slot bytes,
     * only slist gives id 61 with Actor ids, and both empty queues nothing. Exceptions are dropped
     * without output.
     */
    public final void sendCardsAndSlots(ObjectList dlist, ObjectList slist, int type) {
        PacketStream strm = null;
        try {
            if (type == 0) {
                return;
            }
            if ((dlist.size() > 0) && (slist.size() > 0)) {

                if (type == 1) {
                    strm = new PacketStream((byte) 4);
                } else if (type == 2) {
                    strm = new PacketStream((byte) 73);
                }
                strm.getOutput().writeByte(dlist.size());
                int idx;
                GameObject d;
                for (idx = 0; idx < dlist.size(); idx++) {
                    d = (GameObject) dlist.elementAt(idx);
                    strm.getOutput().writeByte(d.slot);
                }
                for (idx = 0; idx < slist.size(); idx++) {
                    Actor slot = null;
                    if ((slot = (Actor) slist.elementAt(idx)) != null) {
                        strm.getOutput().writeInt(slot.id);
                    } else {
                        // A null slist entry is sent as -1 so each position still has one int; for
                        // example [actor with id 5, null] writes 5 then -1.
                        strm.getOutput().writeInt(-1);
                    }
                }
            } else if (dlist.size() > 0) {
                strm = new PacketStream((byte) 60);
                for (int idx = 0; idx < dlist.size(); idx++) {
                    GameObject d = (GameObject) dlist.elementAt(idx);
                    strm.getOutput().writeByte(d.slot);
                }
            } else if (slist.size() > 0) {
                strm = new PacketStream((byte) 61);
                for (int idx = 0; idx < slist.size(); idx++) {
                    Actor a = (Actor) slist.elementAt(idx);
                    strm.getOutput().writeInt(a.id);
                }
            }

            // strm stays null when both lists are empty, which is why queueing is guarded here.
            if (strm != null) {
                this.connection.queueMessage(strm);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends only when either Settings check passes for SETTING_ID; otherwise errorMessage is shown
     * and nothing is sent. Id 14 carries the item index byte and an int count raised to at least
     * 1: a count of 5 sends 5, while 0 or -3 sends 1. The menu dialog is reset before the packet
     * is built.
     */
    public final void sendUseItem(int itemIndex, int count) {

        if ((Settings.isEnabled(Settings.SETTING_ID)) || (Settings.isSet(Settings.SETTING_ID))) {
            GameScreen.menuDialog.resetState();

            PacketStream strm = null;
            try {
                strm = new PacketStream((byte) 14);
                strm.getOutput().writeByte(itemIndex);
                if (count > 1) {
                    strm.getOutput().writeInt(count);
                } else {
                    strm.getOutput().writeInt(1);
                }
                this.connection.queueMessage(strm);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                strm.close();
            }
        } else {
            GameScreen.showWarning(errorMessage);
        }
    }

    /**
     * Id 47 with a and b written as bytes.
     */
    public final void sendThreeBytes(int a, int b, int c) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 47);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 12 with a and b as two bytes; id 42 (sendTwoBytes42) and id 28 (sendTwoBytes28) use the
     * same layout.
     */
    public final void sendTwoBytes(int a, int b) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 12);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -22: two strings in argument order; sendMessage passes the target name first and the
     * message second.
     */
    public final void sendTextPair(String text, String text1) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) -22);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeUTF(text1);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 80 with one int.
     */
    public final void sendIntP(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 80);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 13: a and b as bytes, plus c as a short only when c is above 1. So c = 1 or 0 sends just
     * the two bytes, while c = 3 adds the short 3. The menu dialog is reset first.
     */
    public final void sendItemUse(int a, int b, int c) {
        GameScreen.menuDialog.resetState();

        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 13);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
            if (c > 1) {
                strm.getOutput().writeShort(c);
            }

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -20 with one string; sendMessage uses this form when its target is null.
     */
    public final void sendTextY(String text) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) -20);
            strm.getOutput().writeUTF(text);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -23 with one string.
     */
    public final void sendTextR(String text) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) -23);
            strm.getOutput().writeUTF(text);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-87 with one string.
     */
    public final void sendTextE(String text) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -87);
            strm.getOutput().writeUTF(text);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 15 with the category as one byte.
     */
    public final void sendByteX(int category) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 15);
            strm.getOutput().writeByte(category);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-76 with one boolean.
     */
    public final void sendBool(boolean fullScreen) {
        PacketStream strm = null;

        try {
            strm = openPacketC((byte) -76);
            strm.getOutput().writeBoolean(fullScreen);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 94: the int a, then b as one byte.
     */
    public final void sendIntByteM(int a, int b) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 94);
            strm.getOutput().writeInt(a);
            strm.getOutput().writeByte(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 21: the clear flag, the acting unit's value, then each non-null target's value with no
     * count, so the targets run to the end of the payload. For example clear = true, u.value 4 and
     * targets [null, t with value 9] give true, 4, 9. The menu dialog is reset first.
     */
    public final void sendTargets(GameItem u, GameItem targets[], boolean clear) {
        GameScreen.menuDialog.resetState();

        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 21);
            strm.getOutput().writeBoolean(clear);
            strm.getOutput().writeByte(u.value);
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {

                    strm.getOutput().writeByte(targets[i].value);
                }
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 99 with one int.
     */
    public final void sendIntI(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 99);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -21 with one string; sendJoinedText uses the same id with a joined string followed by a
     * byte.
     */
    public final void sendTextZ(String text) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) -21);
            strm.getOutput().writeUTF(text);

            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-115 with the frame index as an int.
     */
    public final void sendIntAa(int frameIndex) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -115);
            strm.getOutput().writeInt(frameIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-113 with no payload.
     */
    public final void sendFlagFD() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -113);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-85 with no payload.
     */
    public final void sendFlagFB() {
        PacketStream strm = null;

        try {
            strm = openPacketC((byte) -85);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 81 with one int, the same layout as id 80 in sendIntP.
     */
    public final void sendIntQ(int a) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 81);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -17 with no payload. Unlike its neighbours it has no try block, so anything thrown by
     * queueMessage or close reaches the caller.
     */
    public final void sendFlagFj() {
        PacketStream dout = new PacketStream((byte) -17);
        this.connection.queueMessage(dout);
        dout.close();
    }

    /**
     * -28/-121 with no payload.
     */
    public final void sendFlagFu() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -121);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 68 with the target id as an int.
     */
    public final void sendIntS(int targetId) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 68);
            strm.getOutput().writeInt(targetId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-89 with one int.
     */
    public final void sendIntAg(int a) {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -89);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-112 with no payload.
     */
    public final void sendFlagFE() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -112);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 44 with one int.
     */
    public final void sendIntH(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 44);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 83 with no payload.
     */
    public final void sendFlagFA() {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 83);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-103 with one int; -30/-103 (sendByteE) carries a byte instead.
     */
    public final void sendIntAj(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -103);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-91 with no payload.
     */
    public final void sendFlagFI() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -91);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-79 with no payload; -30/-79 (sendIntT) carries an int.
     */
    public final void sendFlagFn() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -79);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 100 with one byte.
     */
    public final void sendByteY(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 100);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-86 with one byte; -28/-86 (sendDeposit) carries an int instead.
     */
    public final void sendByteX2(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -86);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-62 with no payload.
     */
    public final void sendFlagFL() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -62);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 106 with one int.
     */
    public final void sendIntJ(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 106);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 108 with one byte.
     */
    public final void sendByteY2(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 108);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 34 with one short.
     */
    public final void sendShort(short a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 34);
            strm.getOutput().writeShort(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-70 with one byte; -28/-70 (sendTextF) carries a string.
     */
    public final void sendByteZ(int a) {
        PacketStream strm = null;

        try {
            strm = openPacketC((byte) -70);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 11 with the item index as one byte. After the packet is handled and closed, the player's
     * slot at that index is checked, and an item with info.category 24 triggers a screen refresh
     * and an empty Banner line. That check runs outside the try, so itemIndex must lie within the
     * player's slots array.
     */
    public final void sendByteB(int itemIndex) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 11);
            strm.getOutput().writeByte(itemIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
        if ((Actor.getPlayer().slots[itemIndex] != null)
                && (Actor.getPlayer().slots[itemIndex].info.category == 24)) {
            Game.getScreen().refresh();
            Banner.showLine("");
        }
    }

    /**
     * Id 56 with no payload.
     */
    public final void sendFlagFo() {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 56);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 105 with one int, next to id 104 (sendInt104) and id 106 (sendIntJ) with the same layout.
     */
    public final void sendIntAl(int a) {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) 105);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -9 with no payload.
     */
    public final void sendFlagFr() {
        PacketStream strm = null;

        try {
            strm = new PacketStream((byte) -9);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }

    }

    /**
     * -28/-92 with no payload.
     */
    public final void sendFlagFH() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -92);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-120 with no payload.
     */
    public final void sendFlagFv() {
        PacketStream strm = null;

        try {
            strm = openPacketB((byte) -120);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-84 with no payload.
     */
    public final void sendCommandC84() {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -84);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-62 with one int.
     */
    public final void sendIntC62(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -62);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Writes the -28 header by hand with sub-command -126 and one string, matching the openPacketB
     * layout. Like sendTextTwoBytes, it queues the stream after the try, even when a write threw.
     */
    public final void sendTextB126(String text) {
        PacketStream strm = new PacketStream((byte) -28);
        try {
            strm.getOutput().writeByte(-126);
            strm.getOutput().writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.connection.queueMessage(strm);
    }

    /**
     * Id 92: short a, then the text. sendShortTextByte appends one more byte under the same id,
     * and sendMessage uses this form for an empty target.
     */
    public final void sendShortText(short a, String text) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 92);
            strm.getOutput().writeShort(a);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 46 with no payload.
     */
    public final void sendCommand46() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 46);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-83 with one string.
     */
    public final void sendTextC83(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -83);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 113 with a written as a short.
     */
    public final void sendShort113(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 113);
            strm.getOutput().writeShort(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 42 with a and b as two bytes.
     */
    public final void sendTwoBytes42(int a, int b) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 42);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-111 with no payload.
     */
    public final void sendCommandB111() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -111);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-82 with no payload.
     */
    public final void sendCommandB82() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -82);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-69 with no payload.
     */
    public final void sendCommandB69() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -69);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-102 with one int.
     */
    public final void sendIntB102(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -102);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 118 writes the text before the short, the opposite of the parameter order; sendThreeTexts
     * also uses 118, with three strings.
     */
    public final void sendTextShort(short a, String text) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 118);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeShort(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Joins the two strings with one space, so "a" and "b" become "a b", and sends the result
     * followed by byte a under id -21. Any exception ends the method without output, after the
     * finally block closes the stream.
     */
    public final void sendJoinedText(String text, String text1, byte a) {
        PacketStream strm = null;
        String joined = text + " " + text1;
        try {
            strm = new PacketStream((byte) -21);
            strm.getOutput().writeUTF(joined);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            return;
        } finally {
            strm.close();
        }
    }

    /**
     * Id 104 with one int.
     */
    public final void sendInt104(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 104);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-85: a as a byte, then b as an int.
     */
    public final void sendByteIntB85(int a, int b) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -85);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeInt(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 124 starts with the mode byte, and the rest depends on it. Mode 0 sends first, second,
     * then each non-null item; mode 1 sends second and the items; modes 2 and 3 send second only;
     * any other mode sends the mode byte alone. first is read only in mode 0 and items only in
     * modes 0 and 1, so those arguments may be null otherwise. The menu dialog is reset first.
     */
    public final void sendUnitAction(byte mode, GameItem first, GameItem second, GameItem[] items) {
        GameScreen.menuDialog.resetState();
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 124);
            strm.getOutput().writeByte(mode);
            if (mode == 0) {
                strm.getOutput().writeByte(first.value);
                strm.getOutput().writeByte(second.value);
                for (byte i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        strm.getOutput().writeByte(items[i].value);
                    }
                }
            } else if (mode == 1) {
                strm.getOutput().writeByte(second.value);
                for (byte i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        strm.getOutput().writeByte(items[i].value);
                    }
                }
            } else if (mode == 2 || mode == 3) {
                strm.getOutput().writeByte(second.value);
            }
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-108 with a as a short.
     */
    public final void sendShortB108(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -108);
            strm.getOutput().writeShort(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 16 with one byte.
     */
    public final void sendByte16(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 16);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-105 with one int; -28/-105 (sendIntB105) has the same payload under the other family.
     */
    public final void sendIntC105(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -105);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-105 with one int.
     */
    public final void sendIntB105(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -105);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 125 with a leading kind byte, 2 here and 1 in sendShortType1; the short id follows.
     */
    public final void sendShortType2(int spriteId) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 125);
            strm.getOutput().writeByte(2);
            strm.getOutput().writeShort(spriteId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 125 with kind byte 1, then the image id as a short.
     */
    public final void sendShortType1(short imageId) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 125);
            strm.getOutput().writeByte(1);
            strm.getOutput().writeShort(imageId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-101 with no payload.
     */
    public final void sendCommandB101() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -101);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-108: a as a short, then b as a byte.
     */
    public final void sendShortByteC108(int a, int b) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -108);
            strm.getOutput().writeShort(a);
            strm.getOutput().writeByte(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-94: the text, then a as one byte.
     */
    public final void sendTextByteB94(String text, int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -94);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 123 carries the seven strings in argument order, with no count before them.
     */
    public final void sendSevenTexts(String text, String text1, String text2, String text3, String text4,
            String text5, String text6) {
        try {
            PacketStream strm = new PacketStream((byte) 123);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeUTF(text1);
            strm.getOutput().writeUTF(text2);
            strm.getOutput().writeUTF(text3);
            strm.getOutput().writeUTF(text4);
            strm.getOutput().writeUTF(text5);
            strm.getOutput().writeUTF(text6);
            this.connection.queueMessage(strm);
            strm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -28/122 with the constant 4, then a; sendByteShort uses the same sub-command with a
     * caller-supplied first byte.
     */
    public final void sendType4Byte(byte a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) 122);
            strm.getOutput().writeByte(4);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 119 writes a through writeByte, so a single byte goes out for the short.
     */
    public final void sendShortAsByte(short a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 119);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id -14 with the item id as a short.
     */
    public final void sendShortValue(int itemId) {
        PacketStream strm = null;
        for (int i = 0; i < Game.itemQueue.size(); i++) {
            Game.itemQueue.elementAt(i);
        }
        try {
            strm = new PacketStream((byte) -14);
            strm.getOutput().writeShort(itemId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-60 with one int.
     */
    public final void sendIntC60(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -60);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-87 with one byte.
     */
    public final void sendByteC87(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -87);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -30/-93 with one byte; -28/-93 (sendTextD) carries a string.
     */
    public final void sendByteC93(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -93);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 118 with three strings; sendTextShort shares the id with a string-then-short layout.
     */
    public final void sendThreeTexts(String text, String text1, String text2) {
        try {
            PacketStream strm = new PacketStream((byte) 118);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeUTF(text1);
            strm.getOutput().writeUTF(text2);
            this.connection.queueMessage(strm);
            strm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -30/-104 with one int.
     */
    public final void sendIntC104(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketC((byte) -104);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-99: two strings in argument order.
     */
    public final void sendTextPairB99(String text, String text1) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -99);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeUTF(text1);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 74 with the player's current selectedIndex as one byte; sendSkillSlot sets that index
     * just before calling this.
     */
    public final void sendPlayerSelection() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 74);
            strm.getOutput().writeByte(Actor.getPlayer().selectedIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-95 with one string.
     */
    public final void sendTextB95(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -95);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-104: a then b, both ints.
     */
    public final void sendTwoIntsB104(int a, int b) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -104);
            strm.getOutput().writeInt(a);
            strm.getOutput().writeInt(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 23 with one string; id 24 (sendText24) has the same layout.
     */
    public final void sendText23(String text) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 23);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 28 with a and b as two bytes; exceptions are dropped without printing.
     */
    public final void sendTwoBytes28(int a, int b) {
        PacketStream strm = new PacketStream((byte) 28);
        try {
            strm.getOutput().writeByte(a);
            strm.getOutput().writeByte(b);
            this.connection.queueMessage(strm);
            strm.close();
        } catch (Exception e) {
        }
    }

    /**
     * Id 24 with one string.
     */
    public final void sendText24(String text) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 24);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // The int argument is not sent; the packet always carries 0.
    public final void sendTextWithZero(String text, int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 93);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeByte(0);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Id 92 as in sendShortText, with byte b appended after the text.
     */
    public final void sendShortTextByte(short a, String text, byte b) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 92);
            strm.getOutput().writeShort(a);
            strm.getOutput().writeUTF(text);
            strm.getOutput().writeByte(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-68 with no payload.
     */
    public final void sendCommandB68() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -68);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * Fills each static string from decodeString during class initialization. Only encodedValue
     * gets a fallback when the result is empty; the others keep whatever decodeString returns, and
     * sendLoginInfo and sendUseItem use those values as they are.
     */
    private static void initStrings() {
        tagA = decodeString(new byte[]{});

        tagB = decodeString(new byte[]{});

        tagC = decodeString(new byte[]{});

        propertyKey = decodeString(new byte[]{});

        encodedValue = decodeString(new byte[]{});
        if (encodedValue.length() == 0) encodedValue = "generatedId"; // hidden store name: a name of its own, apart from the others

        errorMessage = decodeString(new byte[]{});
    }

    /**
     * Returns an empty string whenever the key table h is empty, before data is read. Otherwise
     * the last two bytes of data hold a checksum: each earlier byte is XORed with (i * 13) and one
     * key byte, then has another key byte subtracted. The result must hash, via ck = ck * 31 +
     * byte kept to 16 bits, to the stored value. A mismatch or a failed UTF-8 conversion also
     * gives an empty string.
     */
    private static String decodeString(byte[] data) {
        byte[] h = new byte[]{};
        if (h.length == 0) return "";
        // The checksum takes the last two bytes, so e counts only the payload; data must hold at
        // least two bytes, or e is negative and the array allocation throws.
        int e = data.length - 2;
        byte[] o = new byte[e];

        for (int i = 0; i < e; i++) {
            // Key bytes are picked with (i * 7 + 3) & 15 and i & 15, so the key table needs at
            // least 16 entries; the difference is cast back to a byte, wrapping values below zero.
            o[i] = (byte) (((data[i] & 255)
                    ^ ((i * 13) & 255)
                    ^ (h[((i * 7) + 3)
                    & 15] & 255))
                    - (h[i & 15]
                    & 255));
        }

        int ck = 0;

        for (int i = 0; i < e; i++) {
            // The & 65535 keeps ck within 16 bits; for payload bytes 1 and 2, ck becomes 1 and
            // then 1 * 31 + 2 = 33.
            ck = ((ck * 31)
                    + (o[i] & 255))
                    & 65535;
        }

        // Combines the last two bytes high byte first, so 0x00 and 0x21 give 33, which would match
        // the checksum in the example above.
        int djb2 = (
                (data[e] & 255) << 8)
                | (data[e + 1] & 255);

        if (ck != djb2) {
            return "";
        }
        try {
            // Only a payload whose checksum matched reaches this conversion, which reads all e
            // bytes as UTF-8.
            return new String(o, 0, e, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    // ---- writers the package calls; ids as the stand-in server's table (stubs/java/stubs/GameServer.java) and
    // the existing writers use them, the rest chosen among the free ids ----
    // fight mode (0 none, 3 all): int mode
    public final void sendIntV(int a) {
        PacketStream strm = null;
        try {
            // The mode travels as a full int here, while sendByteV sends its mode as a single byte
            // under id 70.
            strm = new PacketStream((byte) 69);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // training fight mode: byte mode
    public final void sendByteV(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 70);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // use the skill chosen with 41
    public final void sendFlagFy() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 75);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // confirm the offered items / the chosen slot
    public final void sendConfirm() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 30);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // hand a bag item to the open NPC: byte bagIndex
    public final void sendInventoryItem(int itemIndex) {
        PacketStream strm = null;
        try {
            // Id 27 with one index byte; sendByteA (17) and sendByteN (-12) send an item index
            // byte under other ids.
            strm = new PacketStream((byte) 27);
            strm.getOutput().writeByte(itemIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // ask a player to trade: int playerId
    public final void requestTrade(int a) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 31);
            strm.getOutput().writeInt(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // leave the party
    public final void leaveGroup() {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 32);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // target a party member for the next skill: int playerId
    public final void sendTargetId(int memberId) {
        PacketStream strm = null;
        try {
            // Plain id 33, unlike sendIntT, which sends a member id under -30/-79.
            strm = new PacketStream((byte) 33);
            strm.getOutput().writeInt(memberId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // target a monster: int serverId
    public final void sendSelectB(int monsterId) {
        PacketStream strm = null;
        try {
            // Id 37, while sendActorTarget uses id 35 with the same one-int layout.
            strm = new PacketStream((byte) 37);
            strm.getOutput().writeInt(monsterId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // target an actor: int actorId
    public final void sendActorTarget(int actorId) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 35);
            strm.getOutput().writeInt(actorId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // use a bag item on an actor: int targetId, byte bagIndex
    public final void sendAim(int targetId, int itemIndex) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 38);
            strm.getOutput().writeInt(targetId);
            strm.getOutput().writeByte(itemIndex);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // NPC stage request: byte stage, int value
    public final void sendIntPair(byte a, int b) {
        PacketStream strm = null;
        try {
            strm = new PacketStream((byte) 39);
            strm.getOutput().writeByte(a);
            strm.getOutput().writeInt(b);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // prompt answers (-28 sub-commands)
    public final void sendChoice(int a) {
        // sendChoice, sendChoiceReply and sendResponse share this one-byte layout under -63, -64
        // and -65.
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -63);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendChoiceReply(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -64);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendResponse(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -65);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-66 with one string.
     */
    public final void sendName(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -66);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-67 with one byte; -30/-67 (sendBlob) is a different message with a longer payload.
     */
    public final void sendItemAction(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -67);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-71 with no payload.
     */
    public final void sendRefresh() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -71);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * sendPlayerRequest, sendPlayerAccept and sendPlayerDecline send the same player id int under
     * -73, -74 and -75.
     */
    public final void sendPlayerRequest(int playerId) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -73);
            strm.getOutput().writeInt(playerId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendPlayerAccept(int playerId) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -74);
            strm.getOutput().writeInt(playerId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendPlayerDecline(int playerId) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -75);
            strm.getOutput().writeInt(playerId);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-80 with a as a short.
     */
    public final void sendShortId(short a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -80);
            strm.getOutput().writeShort(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-81 with one byte; sendDecline uses -83, while -82 belongs to sendCommandB82 with no
     * payload.
     */
    public final void sendAccept(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -81);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendDecline(int a) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -83);
            strm.getOutput().writeByte(a);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-84 with one string.
     */
    public final void sendCode(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -84);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-86 with the amount as an int; sendWithdraw uses -96 with the same layout.
     */
    public final void sendDeposit(int amount) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -86);
            strm.getOutput().writeInt(amount);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendWithdraw(int amount) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -96);
            strm.getOutput().writeInt(amount);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-98: the index as a byte, then the count as an int, so index 2 and count 10 give 2, 10.
     */
    public final void sendSplitItem(int itemIndex, int count) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -98);
            strm.getOutput().writeByte(itemIndex);
            strm.getOutput().writeInt(count);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-100 with one int.
     */
    public final void sendCodeVerify(int code) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -100);
            strm.getOutput().writeInt(code);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-106 with one int; sendConfirmedNumber sends the same layout under -110.
     */
    public final void sendNumber(int number) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -106);
            strm.getOutput().writeInt(number);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-107: the old value, then the new value, both as ints.
     */
    public final void sendCodeChange(int oldValue, int newValue) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -107);
            strm.getOutput().writeInt(oldValue);
            strm.getOutput().writeInt(newValue);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendConfirmedNumber(int number) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -110);
            strm.getOutput().writeInt(number);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-116 with no payload.
     */
    public final void sendStatusRequest() {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -116);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    /**
     * -28/-117 with one string.
     */
    public final void sendSearch(String text) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -117);
            strm.getOutput().writeUTF(text);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }
    // a list the player confirms (BoundedCounter: bag index, chosen count): byte n, n x (byte bagIndex, int count)
    private void writeEntries(PacketStream strm, BoundedCounter[] entries) throws IOException {
        // The count comes from the array length, so every element must be non-null. Two entries
        // (3, 10) and (5, 1) write 2, 3, 10, 5, 1.
        strm.getOutput().writeByte(entries.length);
        for (int i = 0; i < entries.length; i++) {
            strm.getOutput().writeByte(entries[i].index);
            strm.getOutput().writeInt(entries[i].count);
        }
    }

    /**
     * -28/-76 with the entry list; sendItemListConfirm sends the same list under -77.
     */
    public final void sendItemList(BoundedCounter[] entries) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -76);
            writeEntries(strm, entries);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    public final void sendItemListConfirm(BoundedCounter[] entries) {
        PacketStream strm = null;
        try {
            strm = openPacketB((byte) -77);
            writeEntries(strm, entries);
            this.connection.queueMessage(strm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            strm.close();
        }
    }

    // choose a skill slot (index into the skill list) for the next cast: the 74 writer, with that slot selected
    public final int sendSkillSlot(int a) {
        // The index must be stored before sendPlayerSelection runs, because that method reads
        // selectedIndex from the player while building the packet; the argument is returned
        // unchanged.
        Actor.getPlayer().selectedIndex = a;
        sendPlayerSelection();
        return a;
    }

    // chat: to everyone on the map (92: short id, UTF text), or to one player by name (-22)
    public final void sendMessage(short id, String text, String target) {
        // A null target sends the text alone under -20. The empty-string test comes after the null
        // test, so it never sees null, and sendTextPair puts the target name before the text.
        if (target == null) {
            sendTextY(text);
        } else if (target.length() == 0) {
            sendShortText(id, text);
        } else {
            sendTextPair(target, text);
        }
    }
}
