/*
 * Builds client-to-server messages and queues them on one shared NetworkConnection. Each public
 * method creates a PacketStream tagged with a one-byte type and writes its fields through
 * getDataOutput in a fixed order. It then passes the stream to queueMessage and, in most methods,
 * closes it in a finally block. The three private builders open packets of outer type -29, -28 or
 * -30 and write a sub-id as the first payload byte, so many messages share an outer type and
 * differ only by that byte. Static strings used by the login and alert paths are set once by
 * initStrings in the class initializer. Write failures are mostly printed and swallowed, so
 * callers get no error signal.
 */
package unnamed;

import java.io.IOException;

public final class ServerLink {

    /**
     * Created by getInstance on the first call and returned unchanged on every later call.
     */
    private static ServerLink instance;
    /**
     * Fetched once when this instance is constructed; every send method in this class queues into
     * this same connection object.
     */
    private NetworkConnection connection = NetworkConnection.getInstance();
    /**
     * Last coordinates given to updatePosition, with y below; they change only after both shorts
     * have been written, so a failed write keeps the previous values.
     */
    private int x;
    private int y;
    /**
     * Set once by initStrings during class initialization, like every static string field in this
     * class.
     */
    private static String groupTag29;
    private static String groupTag28;
    private static String groupTag30;
    /**
     * Name of the system property whose value sendLoginInfo reports; when this key is empty no
     * lookup happens and an empty string is sent in its slot.
     */
    private static String systemPropertyKey;
    /**
     * Record-store key for the string appended to the credentials packet; initStrings substitutes
     * a fixed key when decoding gives an empty result.
     */
    private static String storedRecordKey;
    /**
     * Alert text sendIdAndCount shows, instead of sending, when the current state is neither
     * primary nor secondary.
     */
    private static String restrictionMessage;

    static  {
        // Runs before any static method or instance of this class is used, so getInstance and
        // every send method see the string fields already set.
        initStrings();
        new SyncList();
    }

    public static ServerLink getInstance() {
        if (instance == null) {
            instance = new ServerLink();
        }
        return instance;
    }

    /**
     * Queues the device and session description that begins a login, under sub-id -125 of the -29
     * group. DataOutput writes no field tags, so this write order is the whole format; adding,
     * dropping or reordering one write shifts every later field. An IOException jumps to the catch
     * before queueMessage, so a partly written packet is not queued.
     */
    public final void sendLoginInfo() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketA((byte) -125);
            // writeByte keeps only the low 8 bits, so deviceType and scale must fit in a byte; a
            // value of 300 would arrive as 44.
            packetBuilder.getDataOutput().writeByte(GameMidlet.deviceType);
            packetBuilder.getDataOutput().writeByte(Graphics2.scale);
            packetBuilder.getDataOutput().writeBoolean(MainCanvas.sessionValid);
            // Width and height go out as full 4-byte big-endian ints, unlike the byte-sized fields
            // around them.
            packetBuilder.getDataOutput().writeInt(MainCanvas.screenWidth);
            packetBuilder.getDataOutput().writeInt(MainCanvas.screenHeight);
            packetBuilder.getDataOutput().writeBoolean(TextEntryField.keyUsed);
            packetBuilder.getDataOutput().writeBoolean(MainCanvas.hasPointer);
            // System.getProperty throws IllegalArgumentException on an empty key, which the length
            // check avoids; String.valueOf turns a missing property into the text "null" rather
            // than handing null to writeUTF.
            packetBuilder.getDataOutput().writeUTF(systemPropertyKey.length() == 0 ? "" : String.valueOf(System.getProperty(systemPropertyKey)));
            // A zero byte, a zero int, the language index, another zero int and the text "0" fill
            // the rest of the layout in this order, with the same constants on every login.
            packetBuilder.getDataOutput().writeByte(0);
            packetBuilder.getDataOutput().writeInt(0);
            packetBuilder.getDataOutput().writeByte(StringConstants.languageIndex);
            packetBuilder.getDataOutput().writeInt(0);
            packetBuilder.getDataOutput().writeUTF("0");
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Queues the credentials message of a login. It first calls sendLoginInfo on the shared
     * instance, so the device description is queued ahead of these strings on every call. The body
     * holds username, password, country, two empty strings, the stored record string and the
     * provider byte, all under sub-id -127 of the -29 group.
     */
    public final void sendLoginStrings(String username, String password, String country) {
        getInstance().sendLoginInfo();
        try {
            // sendLoginGroupString uses the same -29 group with sub-id -122, so only this first
            // payload byte separates the two.
            PacketStream packetBuilder = buildPacketA((byte) -127);
            packetBuilder.getDataOutput().writeUTF(username);
            packetBuilder.getDataOutput().writeUTF(password);
            packetBuilder.getDataOutput().writeUTF(country);
            // Two empty UTF fields, each just a 2-byte zero length, fill the slots between the
            // country and the stored record string.
            packetBuilder.getDataOutput().writeUTF("");
            packetBuilder.getDataOutput().writeUTF("");
            // RecordStorage.readString runs a second time when a value exists; a null result is
            // sent as an empty string, since writeUTF has no encoding for null.
            packetBuilder.getDataOutput().writeUTF(RecordStorage.readString(storedRecordKey) == null ? "" : RecordStorage.readString(storedRecordKey));
            // The provider id ends the packet as one byte, so only its low 8 bits are sent.
            packetBuilder.getDataOutput().writeByte(GameMidlet.providerId);
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The body is only sub-id -122 of the -28 group, one byte; the same sub-id in the -29 group
     * belongs to sendLoginGroupString, and the outer type keeps them apart.
     */
    public final void sendEmptyB() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -122);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Queues type 1 with x and y as 2-byte shorts, 4 payload bytes in all. writeShort keeps the
     * low 16 bits, so coordinates must lie in -32768..65535 to round-trip; 70000 would arrive as
     * 4464.
     */
    public final void updatePosition(int x, int y) {
        try {
            PacketStream packetBuilder = new PacketStream((byte) 1);
            packetBuilder.getDataOutput().writeShort(x);
            packetBuilder.getDataOutput().writeShort(y);
            // The stored position is set before queueMessage, so it records what was queued, not
            // anything the server replied.
            this.x = x;
            this.y = y;
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * One UTF string under sub-id -78 of the -28 group; writeUTF prefixes a 2-byte length, so text
     * over 65535 encoded bytes throws, is printed, and nothing is queued.
     */
    public final void sendStringB(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -78);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Same string layout as sendStringB, but under sub-id -65 of the -30 group, so the outer type
     * alone separates them.
     */
    public final void sendStringC(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -65);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 43 with one 4-byte big-endian int; there is no sub-id byte, since the constructor's
     * type is the only tag.
     */
    public final void sendIntC(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 43);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 80 with the same single 4-byte int layout as sendIntC.
     */
    public final void sendIntD(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 80);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * The body is only sub-id -79 of the -28 group; sendIntN also uses -79, but in the -30 group
     * with an int after it.
     */
    public final void sendEmptyC() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -79);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * The body is only sub-id -114 of the -28 group, one byte.
     */
    public final void sendEmptyD() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -114);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * The body is only sub-id -119 of the -28 group.
     */
    public final void sendEmptyE() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -119);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -70 of the -30 group plus one byte; sendStringK uses -70 in the -28 group with a
     * string instead.
     */
    public final void sendByteC(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -70);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 100 with one byte holding the low 8 bits of the argument, so 258 is sent as 2.
     */
    public final void sendByteD(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 100);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -9 with no payload at all; the type byte carries the whole message.
     */
    public final void sendEmptyF() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) -9);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 117 with a constant 0 byte before the argument byte, so the argument is always the
     * second payload byte.
     */
    public final void sendByteAndZero(int integer) {
        try {
            PacketStream packetBuilder = new PacketStream((byte) 117);
            packetBuilder.getDataOutput().writeByte(0);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Sub-id -60 of the -28 group plus World.selectedId, read when this runs, so the selection
     * must be set before the call; sendIntR uses -60 in the -30 group.
     */
    public final void sendDefaultByteB() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -60);
            packetBuilder.getDataOutput().writeByte(World.selectedId);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Same shape as sendDefaultByteB under sub-id -72; both read the same World.selectedId at send
     * time.
     */
    public final void sendDefaultByte() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -72);
            packetBuilder.getDataOutput().writeByte(World.selectedId);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 46 with an empty body.
     */
    public final void sendEmptyG() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 46);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Dialogs are cleared before the packet is built, so they close even if writing fails. Type 22
     * carries the item's rank as one byte.
     */
    public final void sendUnitA(GameItem gameNode) {
        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 22);
            packetBuilder.getDataOutput().writeByte(gameNode.rank);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Clears dialogs and queues type 111: the given item's rank, then the rank of each non-null
     * unit whose definition typeId is 455, 456 or 457, in array order. No count is written, so the
     * number of ranks shows only in the payload length. Example: units with typeIds {455, 10,
     * null, 457} give the item's rank followed by two ranks.
     */
    public final void sendUnitsOfType(GameItem gameNode, GameItem[] units) {
        GameItem gameNode1;

        System.out.println("1");

        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;

        System.out.println(String.valueOf(World.itemList.size()));
        try {

            packetBuilder = new PacketStream((byte) 111);
            packetBuilder.getDataOutput().writeByte(gameNode.rank);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    gameNode1 = units[i];
                    if (gameNode1.definition.typeId == 455 || gameNode1.definition.typeId == 456 || gameNode1.definition.typeId
                            == 457) {
                        packetBuilder.getDataOutput().writeByte(units[i].rank);
                    }
                }
            }

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
        System.out.println(String.valueOf(World.itemList.size()));
    }

    /**
     * Type 108 with one byte.
     */
    public final void sendByteE(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 108);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id 122 of the -28 group, then b and s as single bytes, so s keeps only its low 8 bits
     * and 300 arrives as 44; sendByteH writes this same layout with b fixed at 4.
     */
    public final void sendByteShort(byte b, short s) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) 122);
            packetBuilder.getDataOutput().writeByte(b);
            packetBuilder.getDataOutput().writeByte(s);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Refuses with restrictionMessage unless Config.currentState passes isPrimaryState or
     * isSecondaryState, and builds no packet in that case. Otherwise it clears dialogs and sends
     * type 14 with i as a byte and a count that is never below 1: j = 0 or j = -3 sends 1, while j
     * = 5 sends 5.
     */
    public final void sendIdAndCount(int i, int j) {
        if (!(Config.isPrimaryState(Config.currentState)) && !(Config.isSecondaryState(Config.currentState))) {
            MainCanvas.showAlert(restrictionMessage);
            return;
        }
        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 14);
            packetBuilder.getDataOutput().writeByte(i);
            if (j > 1) {
                packetBuilder.getDataOutput().writeInt(j);
            } else {
                packetBuilder.getDataOutput().writeInt(1);
            }

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -22 with two UTF strings in argument order, each prefixed by its own 2-byte length.
     */
    public final void sendTwoStrings(String string, String s1) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) -22);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeUTF(s1);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Joins the two strings with a single space, so "ab" and "cd" become "ab cd", then sends type
     * -21 with that string and b. sendStringL also uses type -21, but with no trailing byte. A
     * failure returns without printing anything, though the finally block still closes the stream.
     */
    public final void sendTwoStringsAndByte(String string, String s1, byte b) {
        PacketStream packetBuilder = null;
        // The second parameter is reused to hold the joined text, so the second string is never
        // sent on its own.
        s1 = string + " " + s1;

        try {
            packetBuilder = new PacketStream((byte) -21);
            packetBuilder.getDataOutput().writeUTF(s1);
            packetBuilder.getDataOutput().writeByte(b);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            return;
        } finally {
            packetBuilder.close();
        }

    }

    /**
     * Builds a -28 packet by hand with first byte -125, the same shape buildPacketB gives for that
     * sub-id, then a UTF string and two single bytes.
     */
    public final void sendStringTwoBytes(String string, int i, int j) {
        PacketStream packetBuilder = new PacketStream((byte) -28);
        try {
            packetBuilder.getDataOutput().writeByte(-125);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.connection.queueMessage(packetBuilder);
    }

    /**
     * Type 123 with seven UTF strings in argument order; each adds 2 length bytes plus its encoded
     * text, so seven empty strings make a 14-byte body.
     */
    public final void sendSevenStrings(String s, String s1, String s2, String s3, String s4, String s5, String s6) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 123);
            packetBuilder.getDataOutput().writeUTF(s);
            packetBuilder.getDataOutput().writeUTF(s1);
            packetBuilder.getDataOutput().writeUTF(s2);
            packetBuilder.getDataOutput().writeUTF(s3);
            packetBuilder.getDataOutput().writeUTF(s4);
            packetBuilder.getDataOutput().writeUTF(s5);
            packetBuilder.getDataOutput().writeUTF(s6);
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Type 118 with three UTF strings; sendStringAndShort also uses 118, with one string and a
     * short, so both layouts share one type byte.
     */
    public final void sendThreeStrings(String s, String s1, String s2) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 118);
            packetBuilder.getDataOutput().writeUTF(s);
            packetBuilder.getDataOutput().writeUTF(s1);
            packetBuilder.getDataOutput().writeUTF(s2);
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Type 92 with a 2-byte short and then a UTF string; sendShortStringByte sends the same two
     * fields followed by an extra byte.
     */
    public final void sendShortString(short s, String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 92);
            packetBuilder.getDataOutput().writeShort(s);
            packetBuilder.getDataOutput().writeUTF(string);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 83 with no body.
     */
    public final void sendEmptyN() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 83);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 17 with one byte.
     */
    public final void sendByteF(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 17);
            packetBuilder.getDataOutput().writeByte(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Clears dialogs and sends type 124, whose first byte is the mode b that picks the rest. Mode
     * 0 adds the target's rank, the player's rank and each non-null unit's rank; mode 1 drops the
     * target; modes 2 and 3 send only the player's rank; any other mode sends the mode byte alone.
     * Arguments a mode never reads may be null. Example: mode 1 with units {u, null, v} gives b,
     * the player's rank, then the ranks of u and v.
     */
    public final void sendUnitsByMode(byte b, GameItem gameItemTarget, GameItem gameItemPlayer, GameItem[] units) {
        PacketStream packetBuilder;
        MainCanvas.clearDialogs();
        packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 124);
            packetBuilder.getDataOutput().writeByte(b);
            if (b == 0) {
                packetBuilder.getDataOutput().writeByte(gameItemTarget.rank);
                packetBuilder.getDataOutput().writeByte(gameItemPlayer.rank);
                for (byte b2 = 0; b2 < units.length; b2++) {
                    if (units[b2] != null) {
                        packetBuilder.getDataOutput().writeByte(units[b2].rank);
                    }
                }
            } else if (b == 1) {
                packetBuilder.getDataOutput().writeByte(gameItemPlayer.rank);
                for (byte b3 = 0; b3 < units.length; b3++) {
                    if (units[b3] != null) {
                        packetBuilder.getDataOutput().writeByte(units[b3].rank);
                    }
                }
            } else if (b == 2 || b == 3) {
                packetBuilder.getDataOutput().writeByte(gameItemPlayer.rank);
            }
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }

    }

    /**
     * Type 42 with two bytes in argument order.
     */
    public final void sendTwoBytes(int j, int j1) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 42);
            packetBuilder.getDataOutput().writeByte(j);
            packetBuilder.getDataOutput().writeByte(j1);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 94 with a 4-byte int and then one byte, 5 payload bytes.
     */
    public final void sendIntBytePair(int i, int j) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 94);
            packetBuilder.getDataOutput().writeInt(i);
            packetBuilder.getDataOutput().writeByte(j);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Mode 0 sends nothing. When both lists have entries, mode 1 uses type 4 and mode 2 uses type
     * 73; when only the first list has entries type 60 carries its Entity indices, and when only
     * the second has entries type 61 carries its Player2 ids. Two empty lists queue nothing.
     * Example: mode 1 with entities of index 3 and 7 and players {id 42, null} sends type 4 with
     * bytes 2, 3, 7 and ints 42, -1. Exceptions return silently.
     */
    public final void sendListsByMode(SyncList synclist, SyncList synclist1, int mode) {
        PacketStream packetBuilder = null;
        try {
            if (mode != 0) {
                if (synclist.size() > 0 && synclist1.size() > 0) {
                    if (mode == 1) {
                        packetBuilder = new PacketStream((byte) 4);
                    } else if (mode == 2) {
                        packetBuilder = new PacketStream((byte) 73);
                    }
                    // Only the first list's size is written; no count precedes the player ids that
                    // follow the indices.
                    packetBuilder.getDataOutput().writeByte(synclist.size());

                    for (int j = 0; j < synclist.size(); j++) {
                        Entity entity = (Entity) synclist.elementAt(j);
                        packetBuilder.getDataOutput().writeByte(entity.index);
                    }
                    for (int j = 0; j < synclist1.size(); j++) {
                        Player2 player = (Player2) synclist1.elementAt(j);
                        if (player != null) {
                            packetBuilder.getDataOutput().writeInt(player.id);
                        } else {
                            // A null player keeps its place in the sequence as the int -1, so the
                            // ids stay aligned with list positions.
                            packetBuilder.getDataOutput().writeInt(-1);
                        }
                    }
                } else if (synclist.size() > 0) {
                    packetBuilder = new PacketStream((byte) 60);
                    for (int j = 0; j < synclist.size(); j++) {
                        Entity entity1 = (Entity) synclist.elementAt(j);
                        packetBuilder.getDataOutput().writeByte(entity1.index);
                    }
                } else if (synclist1.size() > 0) {
                    packetBuilder = new PacketStream((byte) 61);
                    for (int j = 0; j < synclist1.size(); j++) {
                        Player2 player1 = (Player2) synclist1.elementAt(j);
                        packetBuilder.getDataOutput().writeInt(player1.id);
                    }
                }
                // No branch creates a packet when both lists are empty, so this check keeps a null
                // from reaching queueMessage.
                if (packetBuilder != null) {
                    this.connection.queueMessage(packetBuilder);
                }
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Sub-id -62 of the -30 group with one int; sendEmptyT uses -62 in the -28 group with no body.
     */
    public final void sendIntE(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -62);
            packetBuilder.getDataOutput().writeInt(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -63 of the -30 group with one int.
     */
    public final void sendIntF(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -63);
            packetBuilder.getDataOutput().writeInt(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 121 with a byte followed by a UTF string.
     */
    public final void sendBPacket(byte b, String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 121);
            packetBuilder.getDataOutput().writeByte(b);
            packetBuilder.getDataOutput().writeUTF(string);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -103 of the -28 group with a 4-byte count; sendByteM uses -103 in the -30 group with
     * one byte.
     */
    public final void sendIntG(int count) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -103);
            packetBuilder.getDataOutput().writeInt(count);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 125 with mode byte 2 and then the index as a 16-bit short; sendModeOneShort shares type
     * 125 with mode byte 1, so that first byte is all that separates the two.
     */
    public final void sendCPacket(int index) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 125);
            packetBuilder.getDataOutput().writeByte(2);
            packetBuilder.getDataOutput().writeShort(index);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -102 of the -28 group with one int.
     */
    public final void sendIntH(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -102);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -82 of the -28 group with no body.
     */
    public final void sendEmptyK() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -82);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -83 of the -30 group with one UTF string.
     */
    public final void sendStringD(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -83);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -69 of the -28 group with no body.
     */
    public final void sendEmptyL() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -69);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 16 with one byte.
     */
    public final void sendByteG(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 16);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -19 with one UTF string.
     */
    public final void sendStringF(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) -19);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 106 with one int.
     */
    public final void sendIntI(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 106);
            packetBuilder.getDataOutput().writeInt(integer);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -20 with one UTF string; sendStringE (-23), sendStringF (-19) and sendStringL (-21)
     * send the same shape under neighbouring types.
     */
    public final void sendStringG(String string) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) -20);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 79 with one UTF string.
     */
    public final void sendStringH(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 79);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 102 with the item's rank as a byte and then a 4-byte int, 5 payload bytes.
     */
    public final void sendUnitAndInt(GameItem item, int integer) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 102);
            packetBuilder.getDataOutput().writeByte(item.rank);
            packetBuilder.getDataOutput().writeInt(integer);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -93 of the -28 group with a UTF string; sendByteL uses -93 in the -30 group with a
     * byte.
     */
    public final void sendStringI(String string) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = buildPacketB((byte) -93);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 113 with the low 16 bits of the argument as a short.
     */
    public final void sendShortB(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 113);
            packetBuilder.getDataOutput().writeShort(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -84 of the -30 group with no body.
     */
    public final void sendAck() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -84);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -77 of the -30 group with no body.
     */
    public final void sendRequestB() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -77);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 12 with two bytes.
     */
    public final void sendBytePair(int i, int j) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 12);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -85 of the -28 group, then l as a byte and l1 as a full 4-byte int; sendEmptyY uses
     * -85 in the -30 group.
     */
    public final void sendBytePairC(int l, int l1) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -85);
            packetBuilder.getDataOutput().writeByte(l);
            packetBuilder.getDataOutput().writeInt(l1);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Writes the same bytes as sendByteShort((byte) 4, b): sub-id 122 of the -28 group, the
     * constant 4, then b.
     */
    public final void sendByteH(byte b) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) 122);
            packetBuilder.getDataOutput().writeByte(4);
            packetBuilder.getDataOutput().writeByte(b);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 15 with one byte.
     */
    public final void sendByteI(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 15);

            packetBuilder.getDataOutput().writeByte(integer);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 99 with one int.
     */
    public final void sendIntJ(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 99);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 104 with one int.
     */
    public final void sendIntK(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 104);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -90 of the -28 group with one int.
     */
    public final void sendIntL(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -90);
            packetBuilder.getDataOutput().writeInt(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 28 with two bytes; a failed write returns without printing or queueing.
     */
    public final void sendCPacketD(int i, int j) {
        PacketStream packetBuilder = new PacketStream((byte) 28);
        try {
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Sub-id -76 of the -30 group with the flag, which writeBoolean stores as a single byte 1 or
     * 0.
     */
    public final void sendCPacketE(boolean flag) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -76);
            packetBuilder.getDataOutput().writeBoolean(flag);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -112 of the -28 group with no body.
     */
    public final void sendEmptyP() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -112);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Clears dialogs, then type 126 lists the rank of each non-null unit as one byte in array
     * order, with no count; an array of only nulls sends an empty body.
     */
    public final void sendUnitIds(GameItem[] units) {
        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 126);
            for (int j = 0; j < units.length; j++) {
                if (units[j] != null) {
                    packetBuilder.getDataOutput().writeByte(units[j].rank);
                }
            }
            this.connection.queueMessage(packetBuilder);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -93 of the -30 group with one byte.
     */
    public final void sendByteL(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -93);
            packetBuilder.getDataOutput().writeByte(integer);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -61 of the -30 group with one int; sendStringWithTarget uses -61 in the -28 group.
     */
    public final void sendIntM(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -61);
            packetBuilder.getDataOutput().writeInt(integer);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -103 of the -30 group with one byte.
     */
    public final void sendByteM(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -103);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Clears dialogs and builds type 112 with the player's rank, followed by the rank of each
     * non-null unit whose typeId is 454. When too few match, StringConstants.notEnoughItems is
     * shown and the built packet is only closed. Example: 19 matching units bring the alert, while
     * 20 matching units queue a 21-byte payload.
     */
    public final void sendUnitsIfEnough(GameItem gameItemPlayer, GameItem[] units) {
        PacketStream packetBuilder;
        MainCanvas.clearDialogs();
        packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 112);
            packetBuilder.getDataOutput().writeByte(gameItemPlayer.rank);

            int temp = 0;
            for (int i1 = 0; i1 < units.length; i1++) {
                if (units[i1] != null) {
                    GameItem item = units[i1];
                    if (item.definition.typeId == 454) {
                        packetBuilder.getDataOutput().writeByte(units[i1].rank);
                        // temp counts only ranks actually written, so null slots and other types
                        // never count toward the limit.
                        temp++;
                    }
                }
            }
            // only sent when at least 20 matching items were written
            if (temp >= 20) {
                this.connection.queueMessage(packetBuilder);
            } else {
                MainCanvas.showAlert(StringConstants.notEnoughItems);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }

    }

    /**
     * Sub-id -109 of the -28 group with one byte; sendByteAndShort uses -109 in the -30 group.
     */
    public final void sendByteO(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -109);
            packetBuilder.getDataOutput().writeByte(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -86 of the -30 group with one byte.
     */
    public final void sendByteP(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -86);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -101 of the -28 group with no body.
     */
    public final void sendEmptyQ() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -101);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -12 with one byte.
     */
    public final void sendByteQ(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) -12);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -10 with no body.
     */
    public final void sendEmptyR() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) -10);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -105 of the -30 group with one int; sendIntP writes the same bytes after the sub-id,
     * but in the -28 group.
     */
    public final void sendIntO(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -105);
            packetBuilder.getDataOutput().writeInt(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -105 of the -28 group with one int.
     */
    public final void sendIntP(int key) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -105);
            packetBuilder.getDataOutput().writeInt(key);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -17 with no body; no write is made, so there is no IOException to catch.
     */
    public final void sendEmptyS() {
        PacketStream packetBuilder = new PacketStream((byte) -17);
        this.connection.queueMessage(packetBuilder);
        packetBuilder.close();
    }

    /**
     * Sub-id -62 of the -28 group with no body.
     */
    public final void sendEmptyT() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -62);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -88 of the -30 group with no body; sendThreeBytesB uses -88 in the -28 group.
     */
    public final void sendEmptyU() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -88);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -92 of the -28 group with no body.
     */
    public final void sendEmptyV() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -92);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -14 with the low 16 bits of the argument as a short.
     */
    public final void sendShortF(int integer) {
        PacketStream packetBuilder = null;
        for (int i = 0; i < World.objectList.size(); i++) {
            World.objectList.elementAt(i);
        }

        try {
            packetBuilder = new PacketStream((byte) -14);
            packetBuilder.getDataOutput().writeShort(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 23 with one UTF string.
     */
    public final void sendStringO(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 23);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -91 of the -28 group with no body.
     */
    public final void sendEmptyW() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -91);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -89 of the -28 group with one int.
     */
    public final void sendIntU(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -89);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -88 of the -28 group with three bytes, 4 payload bytes counting the sub-id.
     */
    public final void sendThreeBytesB(int i, int j, int k) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -88);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);
            packetBuilder.getDataOutput().writeByte(k);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 59 with one UTF string.
     */
    public final void sendStringJ(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 59);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -70 of the -28 group with a UTF string.
     */
    public final void sendStringK(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -70);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -21 with only a UTF string; sendTwoStringsAndByte uses -21 with a joined string and a
     * trailing byte.
     */
    public final void sendStringL(String string) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) -21);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -79 of the -30 group with one int.
     */
    public final void sendIntN(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -79);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -104 of the -28 group with two ints, 9 payload bytes; sendIntS uses -104 in the -30
     * group with one int.
     */
    public final void sendIntPair(int i, int j) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -104);
            packetBuilder.getDataOutput().writeInt(i);
            packetBuilder.getDataOutput().writeInt(j);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 119 with the short cut to its low byte, so values outside -128..255 lose their high
     * bits.
     */
    public final void sendShortAsByte(short s) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 119);
            packetBuilder.getDataOutput().writeByte(s);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -121 of the -28 group with no body.
     */
    public final void sendEmptyX() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -121);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Clears dialogs, then sends type 13 with i and j as bytes, and k as a short only when k
     * exceeds 1. The body is therefore 2 or 4 bytes: k = 0 or k = 1 sends 2 bytes, and k = 7 sends
     * 4 bytes with 7 last.
     */
    public final void sendThreeInts(int i, int j, int k) {
        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 13);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);
            if (k > 1) {
                packetBuilder.getDataOutput().writeShort(k);
            }
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 66 with one int.
     */
    public final void sendIntV(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 66);
            packetBuilder.getDataOutput().writeInt(i);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Same layout as sendUnitIds, the ranks of non-null units with no count, under type 20.
     */
    public final void sendUnitIdsB(GameItem[] units) {
        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 20);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    packetBuilder.getDataOutput().writeByte(units[i].rank);
                }
            }
            this.connection.queueMessage(packetBuilder);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Same rank-list layout as sendUnitIds, under type 19.
     */
    public final void sendUnitIdsC(GameItem[] units) {
        MainCanvas.clearDialogs();
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 19);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    packetBuilder.getDataOutput().writeByte(units[i].rank);
                }
            }
            this.connection.queueMessage(packetBuilder);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 40 with one short.
     */
    public final void sendShortD(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 40);
            packetBuilder.getDataOutput().writeShort(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -108 of the -28 group with a short; sendShortAndByte uses -108 in the -30 group with
     * a short and a byte.
     */
    public final void sendShortE(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -108);
            packetBuilder.getDataOutput().writeShort(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -87 of the -28 group with a UTF string; sendByte87 uses -87 in the -30 group with one
     * byte.
     */
    public final void sendStringM(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -87);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -95 of the -28 group with one UTF string.
     */
    public final void sendStringN(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -95);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 44 with one int.
     */
    public final void sendIntQ(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 44);
            packetBuilder.getDataOutput().writeInt(i);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 74 with the local player's activeIndex as a byte, read when the method runs.
     */
    public final void sendKByte() {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 74);
            packetBuilder.getDataOutput().writeByte(Player2.getLocalPlayer().activeIndex);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 24 with one UTF string.
     */
    public final void sendStringP(String string) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 24);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 45 with i as an int, then a count byte, then that many ranks. The first pass counts
     * non-null units, so the count written matches the ranks the second pass writes. Example: {a,
     * null, b} gives i, 2, the rank of a, the rank of b.
     */
    public final void sendCountedUnitIds(int i, GameItem[] units) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 45);
            packetBuilder.getDataOutput().writeInt(i);

            int count = 0;
            for (int i1 = 0; i1 < units.length; i1++) {
                if (units[i1] != null) {
                    count++;
                }
            }
            packetBuilder.getDataOutput().writeByte(count);

            for (int id = 0; id < units.length; id++) {
                if (units[id] != null) {
                    packetBuilder.getDataOutput().writeByte(units[id].rank);
                }
            }
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -60 of the -30 group with one int.
     */
    public final void sendIntR(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -60);
            packetBuilder.getDataOutput().writeInt(i);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 105 with one int.
     */
    public final void sendIntT(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 105);
            packetBuilder.getDataOutput().writeInt(i);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -104 of the -30 group with one int.
     */
    public final void sendIntS(int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -104);
            packetBuilder.getDataOutput().writeInt(i);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 93 with a UTF string followed by a constant 0 byte.
     */
    public final void sendStringZero(String string, int temp) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 93);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeByte(0);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -97 of the -28 group; the int is written before the string, although the parameters
     * list the string first.
     */
    public final void sendStringAndInt(String string, int i) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -97);
            packetBuilder.getDataOutput().writeInt(i);
            packetBuilder.getDataOutput().writeUTF(string);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -85 of the -30 group with no body.
     */
    public final void sendEmptyY() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -85);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -99 of the -28 group with two UTF strings in argument order.
     */
    public final void sendStringZ(String string, String s1) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = buildPacketB((byte) -99);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeUTF(s1);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -107 of the -30 group with no body.
     */
    public final void sendEmptyZ() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -107);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -120 of the -28 group with no body.
     */
    public final void sendEmptyAA() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -120);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 68 with one int.
     */
    public final void sendIntW(int i) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 68);
            packetBuilder.getDataOutput().writeInt(i);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 56 with no body.
     */
    public final void sendEmptyAB() {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 56);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 29 with four bytes in argument order, each keeping only its low 8 bits.
     */
    public final void sendFourBytes(byte b, int i, int j, int k) {
        PacketStream packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 29);
            packetBuilder.getDataOutput().writeByte(b);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);
            packetBuilder.getDataOutput().writeByte(k);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -68 of the -28 group with no body.
     */
    public final void sendEmptyAC() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -68);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -94 of the -28 group with a UTF string and then a byte.
     */
    public final void sendStringByte(String string, int j) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -94);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeByte(j);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 110: first the rank of the earliest non-null unit whose typeId is 10 or 11, at most one
     * because of the break, then the rank of every unit of typeId 455 or 456. With no 10 or 11
     * unit the body starts straight with those ranks. Example: typeIds {455, 11, 10, 456} give the
     * rank of the 11 unit, then the ranks of the 455 and 456 units.
     */
    public final void sendUnitsSpecial(GameItem[] units) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 110);
            GameItem gameNode1;
            GameItem gameNode2;
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    gameNode1 = units[i];
                    if (gameNode1.definition.typeId == 10 || gameNode1.definition.typeId == 11) {
                        packetBuilder.getDataOutput().writeByte(units[i].rank);
                        break;
                    }
                }
            }
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    gameNode2 = units[i];
                    if (gameNode2.definition.typeId == 455 || gameNode2.definition.typeId == 456) {
                        packetBuilder.getDataOutput().writeByte(units[i].rank);
                    }
                }
            }
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 57 with no body.
     */
    public final void sendEmptyH() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 57);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -113 of the -28 group with no body.
     */
    public final void sendEmptyI() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -113);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type -23 with one UTF string.
     */
    public final void sendStringE(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) -23);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -111 of the -28 group with no body.
     */
    public final void sendEmptyJ() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -111);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Clears dialogs, then type 21 with the flag as a 1 or 0 byte, the player's rank, and the
     * ranks of all non-null units in array order with no count.
     */
    public final void sendUnitsWithFlag(GameItem gameItemPlayer, GameItem[] units, boolean flag) {
        PacketStream packetBuilder;

        MainCanvas.clearDialogs();
        packetBuilder = null;

        try {
            packetBuilder = new PacketStream((byte) 21);
            packetBuilder.getDataOutput().writeBoolean(flag);
            packetBuilder.getDataOutput().writeByte(gameItemPlayer.rank);

            for (int i1 = 0; i1 < units.length; i1++) {
                if (units[i1] != null) {
                    packetBuilder.getDataOutput().writeByte(units[i1].rank);
                }
            }
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }

    }

    /**
     * A hand-built -28 packet with first byte -126, the shape buildPacketB gives for that sub-id,
     * followed by one UTF string; sendStringTwoBytes uses -125 in the same group.
     */
    public final void sendStringMarked(String string) {
        PacketStream packetBuilder = new PacketStream((byte) -28);
        try {
            packetBuilder.getDataOutput().writeByte(-126);
            packetBuilder.getDataOutput().writeUTF(string);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.connection.queueMessage(packetBuilder);
    }

    /**
     * Type 47 carrying i and j as bytes.
     */
    public final void sendThreeBytes(int i, int j, int k) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 47);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeByte(j);

            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -61 of the -28 group with World.selectedId as a byte before the string, so the
     * current selection is sent along with the text.
     */
    public final void sendStringWithTarget(String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -61);
            packetBuilder.getDataOutput().writeByte(World.selectedId);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 81 with one int.
     */
    public final void sendInt81(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 81);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -122 of the -29 login group with one UTF string; like the other -29 senders, it
     * catches only IOException.
     */
    public final void sendLoginGroupString(String string) {
        try {
            PacketStream packetBuilder = buildPacketA((byte) -122);
            packetBuilder.getDataOutput().writeUTF(string);
            this.connection.queueMessage(packetBuilder);
            packetBuilder.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sub-id -67 of the -30 group: a UTF string, the array length as an int, the raw array bytes,
     * then b as one byte from write. The length prefix marks where the data ends and b begins; for
     * 5 data bytes the body holds the int 5, those five bytes, then b.
     */
    public final void sendStringWithData(String string, byte[] data, byte b) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -67);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeInt(data.length);
            packetBuilder.getDataOutput().write(data);
            packetBuilder.getDataOutput().write(b);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 34 with one short.
     */
    public final void sendShort34(short s) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 34);
            packetBuilder.getDataOutput().writeShort(s);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 118 with a UTF string and then a short, the reverse of the parameter order;
     * sendThreeStrings uses 118 with three strings.
     */
    public final void sendStringAndShort(short s, String string) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 118);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeShort(s);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 36 with no body.
     */
    public final void sendEmpty36() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 36);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -109 of the -30 group with a byte and then a short, 4 payload bytes with the sub-id.
     */
    public final void sendByteAndShort(int i, int j) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -109);
            packetBuilder.getDataOutput().writeByte(i);
            packetBuilder.getDataOutput().writeShort(j);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -106 of the -30 group with no body.
     */
    public final void sendEmpty106() {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -106);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -108 of the -30 group with a short and then a byte.
     */
    public final void sendShortAndByte(int i, int j) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -108);
            packetBuilder.getDataOutput().writeShort(i);
            packetBuilder.getDataOutput().writeByte(j);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sends type 11 with the slot as a byte, then checks the local player's item in that slot.
     * When that item exists and its definition category is 24, the world is refreshed and the
     * message bar cleared. This check runs after queueing, so it reads local state rather than any
     * server reply, and it lies outside the try, so an index error reaches the caller.
     */
    public final void sendItemSlot(int slot) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 11);
            packetBuilder.getDataOutput().writeByte(slot);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
        if (Player2.getLocalPlayer().items[slot] != null && Player2.getLocalPlayer().items[slot].definition.category == 24) {
            World.getInstance().refresh();
            MessageBar.setText("");
        }
    }

    /**
     * Sub-id -87 of the -30 group with one byte.
     */
    public final void sendByte87(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketC((byte) -87);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 41 with one short.
     */
    public final void sendShort41(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 41);
            packetBuilder.getDataOutput().writeShort(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Sub-id -115 of the -28 group with one int.
     */
    public final void sendInt115(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = buildPacketB((byte) -115);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 25 with the list size as a byte, then each Player2 id as an int. The size keeps only
     * its low 8 bits, so a list of 256 players would report 0; three players give 1 + 12 = 13
     * payload bytes.
     */
    public final void sendPlayerIds(SyncList players) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 25);
            packetBuilder.getDataOutput().writeByte(players.size());
            for (int i = 0; i < players.size(); i++) {
                Player2 player = (Player2) players.elementAt(i);
                packetBuilder.getDataOutput().writeInt(player.id);
            }
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 92 with a short, a UTF string and a trailing byte, extending the sendShortString layout
     * by that last byte.
     */
    public final void sendShortStringByte(short s, String string, byte b) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 92);
            packetBuilder.getDataOutput().writeShort(s);
            packetBuilder.getDataOutput().writeUTF(string);
            packetBuilder.getDataOutput().writeByte(b);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 107 with one byte.
     */
    public final void sendByte107(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 107);
            packetBuilder.getDataOutput().writeByte(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 125 with mode byte 1 and then the short; sendCPacket uses the same type with mode byte
     * 2.
     */
    public final void sendModeOneShort(short s) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 125);
            packetBuilder.getDataOutput().writeByte(1);
            packetBuilder.getDataOutput().writeShort(s);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    /**
     * Type 65 with one int.
     */
    public final void sendInt65(int integer) {
        PacketStream packetBuilder = null;
        try {
            packetBuilder = new PacketStream((byte) 65);
            packetBuilder.getDataOutput().writeInt(integer);
            this.connection.queueMessage(packetBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            packetBuilder.close();
        }
    }

    // Packet of type -29 whose first byte is the given sub-id.
    private static PacketStream buildPacketA(byte id) {
        PacketStream builder = new PacketStream((byte) -29);
        groupTag29.concat(String.valueOf(id));
        try {
            // The sub-id is written before the caller adds anything, so it is always the first
            // payload byte after the -29 type.
            builder.getDataOutput().writeByte(id);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return builder;
    }

    // Packet of type -28 whose first byte is the given sub-id.
    private static PacketStream buildPacketB(byte id) {
        // The -28 senders that call this share one outer type with the two hand-built -28 packets
        // in sendStringTwoBytes and sendStringMarked.
        PacketStream builder = new PacketStream((byte) -28);
        groupTag28.concat(String.valueOf(id));
        try {
            builder.getDataOutput().writeByte(id);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return builder;
    }

    // Packet of type -30 whose first byte is the given sub-id.
    private static PacketStream buildPacketC(byte id) {
        PacketStream builder = new PacketStream((byte) -30);
        groupTag30.concat(String.valueOf(id));
        try {
            builder.getDataOutput().writeByte(id);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return builder;
    }

    // The last two input bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] input) {
        // Everything except the final two bytes is encoded text; those two bytes hold the 16-bit
        // checksum.
        int contentLen = input.length - 2;
        byte[] keyTable = {};
        // An empty key table returns "" before any decoding happens.
        if (keyTable.length == 0) return "";
        byte[] decoded = new byte[contentLen];

        // Each byte is XORed with (i * 13) & 0xFF and with table entry (i * 7 + 3) & 0xF, then the
        // entry at i & 0xF is subtracted modulo 256. Both indexes wrap at 16, so the table needs
        // at least 16 entries; for i = 2 the XOR uses 26 and entry 1, and entry 2 is subtracted.
        for (int i = 0; i < contentLen; i++) {
            int xorResult = (input[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (keyTable[(i * 7 + 3) & 0xF] & 0xFF);
            decoded[i] = (byte) ((xorResult - (keyTable[i & 0xF] & 0xFF)) & 0xFF);
        }

        int checksum = 0;
        for (int k = 0; k < contentLen; k++) {
            // A rolling hash kept to 16 bits: for decoded bytes 65 and 66 it goes 0, then 65, then
            // 65 * 31 + 66 = 2081.
            checksum = (checksum * 31 + (decoded[k] & 0xFF)) & 0xFFFF;
        }

        // The trailer is read big-endian, so a checksum of 2081 matches trailer bytes 0x08 and
        // 0x21, since 8 * 256 + 33 = 2081.
        if (checksum != (((input[contentLen] & 0xFF) << 8) | (input[contentLen + 1] & 0xFF))) {
            return "";
        }

        try {
            // The decoded bytes are read as UTF-8; an encoding failure gives "" just like a
            // checksum mismatch.
            return new String(decoded, 0, contentLen, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Fills the static string fields in order. storedRecordKey gets a fixed fallback key when its
     * decode is empty, while the other fields keep whatever decodeString returns.
     */
    private static void initStrings() {
        groupTag29 = decodeString(new byte[]{});
        groupTag28 = decodeString(new byte[]{});
        groupTag30 = decodeString(new byte[]{});
        systemPropertyKey = decodeString(new byte[]{});
        storedRecordKey = decodeString(new byte[]{});
        storedRecordKey = storedRecordKey.length() == 0 ? "RegistrationScreen.storageKey" : storedRecordKey; // the device id RegistrationScreen keeps
        restrictionMessage = decodeString(new byte[]{});
    }
}
