/*
 * Builds client request packets and queues each one on the shared NetworkManager through enqueue.
 * Every packet is created as a DataStream with a command byte. The createPacketA, createPacketB
 * and createPacketC helpers use the fixed commands -29, -28 and -30 and write a sub-type as the
 * first output byte, so one command value carries many requests. Each send method writes its body
 * fields in a fixed order through getOutput(), enqueues the stream and in most cases closes it
 * afterwards; exceptions are caught inside the method and usually printed. One lazily built
 * instance is shared through getInstance, and sendLoginRequest uses it to queue the login info
 * packet ahead of the credentials.
 */
package app.game;

import java.io.IOException;

public final class PacketSender {

    /**
     * The single shared sender: built by the first getInstance call and returned by every later
     * call.
     */
    private static PacketSender instance;
    /**
     * Read once, when the instance is constructed, so every send method enqueues into the
     * NetworkManager returned at that moment.
     */
    private NetworkManager connection = NetworkManager.getInstance();
    /**
     * Last coordinates given to sendPosition; in the shown code only that method assigns positionX
     * and positionY.
     */
    private int positionX;
    private int positionY;



    static {
        // Runs during class initialization, before any createPacket helper or login method reads
        // the decoded strings. The static fields declared at the end of the class have no
        // initializers, so their declarations do not overwrite what initStrings stores here.
        // Giving them initial values would reset them after this block runs, because static
        // initializers execute in textual order.
        initStrings();
        new SyncVector();
    }


    /**
     * Lazy creation with no locking: the first call builds the instance and later calls return
     * that same object.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    // =============================================================
    //  Построение пакетов
    // =============================================================

    private static DataStream createPacketA(byte type) {
        // The command -29 goes to the DataStream constructor and type is written as the first
        // output byte, so callers append only their own body. An IOException from that write is
        // printed and the stream is still returned. For example, createPacketA((byte) -125) gives
        // command -29 with sub-type -125, which is the layout sendLoginInfo starts with.
        DataStream stream = new DataStream((byte) -29);
        packetAPrefix.concat(String.valueOf(type));
        try {
            stream.getOutput().writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    private static DataStream createPacketB(byte type) {
        // Same sub-type scheme as createPacketA, but under command -28. Sub-type values here are
        // separate from the -29 and -30 families, so -122 means sendSignalE under -28 and
        // sendTextPair under -29.
        DataStream stream = new DataStream((byte) -28);
        packetBPrefix.concat(String.valueOf(type));
        try {
            stream.getOutput().writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    private static DataStream createPacketC(byte type) {
        // Third family, command -30. Several sub-types repeat values used under -28 (for example
        // -62, -79, -105 and -108); they do not clash because the command differs.
        DataStream stream = new DataStream((byte) -30);
        packetCPrefix.concat(String.valueOf(type));
        try {
            stream.getOutput().writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    // =============================================================
    //  sendLoginInfo / sendLoginRequest
    // =============================================================

    public final void sendLoginInfo() {
        try {
            // Header -29, -125. It is followed by device and settings fields in a fixed positional
            // order: client type byte, scale byte, sound flag, screen width and height as
            // four-byte ints, two input flags, a property string, then fixed filler values and the
            // language index.
            DataStream stream = createPacketA((byte) -125);
            
            stream.getOutput().writeByte(GameMidlet.clientType);
            stream.getOutput().writeByte(ScaledGraphics.scale);
            stream.getOutput().writeBoolean(GameScreen.soundOn);
            stream.getOutput().writeInt(GameScreen.screenWidth);
            stream.getOutput().writeInt(GameScreen.screenHeight);
            stream.getOutput().writeBoolean(TextInput.digitsUnlocked);
            stream.getOutput().writeBoolean(GameScreen.hasPointer);
            // System.getProperty throws IllegalArgumentException for an empty key, so the length
            // test guards the lookup. A missing property is sent as an empty string. The property
            // is read twice: once for the null test and once for the value.
            stream.getOutput().writeUTF(propertyKey.length() == 0 || System.getProperty(propertyKey) == null ? "" : System.getProperty(propertyKey));
            // The fixed zero byte, zero int, language index, second zero int and the string "0"
            // hold their positions in the layout; dropping one would shift every later field.
            stream.getOutput().writeByte(0);
            stream.getOutput().writeInt(0);
            stream.getOutput().writeByte(StringConstants.languageIndex);
            stream.getOutput().writeInt(0);
            stream.getOutput().writeUTF("0");
            
            // Close follows enqueue only on success; if any write throws, both enqueue and close
            // are skipped and the exception is printed.
            connection.enqueue(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void sendLoginRequest(String name, String password, String token) {
        // Queues the info packet first through the shared instance, so device details are queued
        // before the credentials packet built below.
        PacketSender.getInstance().sendLoginInfo();
        try {
            // Header -29, -127. The body is name, password, token, two empty strings, a saved
            // string and the client version byte. Each writeUTF puts a two-byte length before the
            // text, so a five-letter ASCII name takes seven bytes.
            DataStream stream = createPacketA((byte) -127);
            stream.getOutput().writeUTF(name);
            stream.getOutput().writeUTF(password);
            stream.getOutput().writeUTF(token);
            stream.getOutput().writeUTF("");
            stream.getOutput().writeUTF("");
            // SaveStore is read twice. When nothing is stored under storeKey, an empty string is
            // sent, because writeUTF cannot encode null.
            stream.getOutput().writeUTF(SaveStore.readString(storeKey) == null ? "" : SaveStore.readString(storeKey));
            stream.getOutput().writeByte(GameMidlet.clientVersion);
            
            connection.enqueue(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // =============================================================
    //  Сигнальные пакеты (sendSignalX)
    // =============================================================

    public final void sendSignalX() {
        // Signal packets carry the sub-type only, with no body; here it is -101 under -28. The
        // close in finally runs whether enqueue succeeded or an exception was printed.
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -101);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -112 under -28; no body.
     */
    public final void sendSignalE2() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -112);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -113 under -28; no body. Its neighbours -112 and -114 are sendSignalE2 and
     * sendSignalG.
     */
    public final void sendSignalD() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -113);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -114 under -28; no body.
     */
    public final void sendSignalG() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -114);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -77 under -30. The family comes from choosing createPacketC, not from the sub-type
     * value.
     */
    public final void sendSignalK() {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -77);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -88 under -30. Under -28 the same sub-type is sendThreeBytes, which adds three body
     * bytes, so only the command separates the two.
     */
    public final void sendSignalZ() {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -88);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -84 under -30; no body.
     */
    public final void sendSignalC() {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -84);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -92 under -28. Nearby values -91 (sendSignalI) and -90, -89 (sendValueAf,
     * sendValueAg) belong to the same family.
     */
    public final void sendSignalH() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -92);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -119 under -28; no body.
     */
    public final void sendSignalW() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -119);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -120 under -28; no body.
     */
    public final void sendSignalV() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -120);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -111 under -28; no body.
     */
    public final void sendSignalF() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -111);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -121 under -28; no body.
     */
    public final void sendSignalU() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -121);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -91 under -28; no body.
     */
    public final void sendSignalI() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -91);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -82 under -28; no body.
     */
    public final void sendSignalM() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -82);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -79 under -28. Under -30 the same value is sendValueT, which adds a four-byte int.
     */
    public final void sendSignalN() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -79);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -68 under -28; no body.
     */
    public final void sendSignalJ() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -68);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -107 under -30. It and sendSignalFn (-106) sit next to sendValueF (-105) and
     * sendValueG (-104) in the -30 family.
     */
    public final void sendSignalM2() {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -107);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -106 under -30; no body.
     */
    public final void sendSignalFn() {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -106);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -122 under -28. Under -29 the same value is sendTextPair, which carries a string.
     */
    public final void sendSignalE() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -122);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -85 under -30. Under -28 that value is sendByteInt, with a byte and an int.
     */
    public final void sendSignalB() {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -85);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -62 under -28. Under -30, -62 is sendValueAd.
     */
    public final void sendSignalL() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -62);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    // =============================================================
    //  Числовые пакеты (sendValueX)
    // =============================================================

    public final void sendValueAi(int value) {
        // Int packets append one four-byte big-endian int after the sub-type. For value 1000 the
        // body bytes are 0, 0, 3, -24 (0x03E8).
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -102);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -62 under -30 with an int. sendValueAb, sendValueAd, sendValueAc and sendValueAe
     * use the consecutive sub-types -63 to -60.
     */
    public final void sendValueAd(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -62);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -63 under -30 with a four-byte int.
     */
    public final void sendValueAb(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -63);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -61 under -30 with a four-byte int.
     */
    public final void sendValueAc(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -61);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -60 under -30 with a four-byte int.
     */
    public final void sendValueAe(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -60);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -105 under -30 with an int. Under -28 the same value is sendValueAh.
     */
    public final void sendValueF(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -105);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -90 under -28 with an int.
     */
    public final void sendValueAf(int value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -90);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -89 under -28 with an int.
     */
    public final void sendValueAg(int value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -89);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -105 under -28 with an int.
     */
    public final void sendValueAh(int value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -105);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -79 under -30 with an int. The bare -79 under -28 is sendSignalN.
     */
    public final void sendValueT(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -79);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -104 under -30 with an int.
     */
    public final void sendValueG(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -104);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 66 with no sub-type byte, so value as a four-byte int is the whole body.
     */
    public final void sendValueL(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 66);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 68; body is one int.
     */
    public final void sendValueS(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 68);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 65; body is one int.
     */
    public final void sendValueR(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 65);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 44; body is one int.
     */
    public final void sendValueH(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 44);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 104; body is one int. Commands 104 and 105 differ only in that byte.
     */
    public final void sendValueAk(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 104);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 105; body is one int.
     */
    public final void sendValueAl(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 105);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -115 under -28 with an int.
     */
    public final void sendValueAa(int value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -115);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -103 under -28 with an int. Under -30, -103 is sendByteE, which carries a single
     * byte.
     */
    public final void sendValueAj(int value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -103);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    // =============================================================
    //  Байтовые пакеты (sendByteX)
    // =============================================================

    public final void sendByteE(int value) {
        // Byte packets write only the low eight bits of value, so 300 goes out as 44 and -1 as
        // 0xFF. Here the sub-type is -103 under -30.
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -103);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 11 with one byte.
     */
    public final void sendByteB(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 11);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
        // After queuing, value is used as an index into the local player's inventory. It must lie
        // inside that array, or the check throws outside the try. When the slot holds an item
        // whose category is 24, the game is refreshed and a banner is shown right away, without
        // waiting for any reply.
        if (Player.getLocalPlayer().inventory[value] != null
                && Player.getLocalPlayer().inventory[value].info.category == 24) {
            Game.getInstance().refresh();
            MessageBanner.show("");
        }
    }

    /**
     * Plain command 107 with one byte.
     */
    public final void sendByteK(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 107);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type 122 under -28, then a fixed 4, then value. This is the same layout sendByteShort
     * produces when its first argument is 4.
     */
    public final void sendByteF(byte value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) 122);
            stream.getOutput().writeByte(4);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command -12 with one byte.
     */
    public final void sendByteN(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) -12);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -109 under -28 with one byte. Under -30 the same value is sendByteShortN, which
     * carries a byte and a short.
     */
    public final void sendByteU(int value) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -109);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -93 under -30 with one byte. Under -28, -93 is sendTextD.
     */
    public final void sendByteV(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -93);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -87 under -30 with one byte. Under -28, -87 is sendTextE.
     */
    public final void sendByteW(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -87);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -86 under -30 with one byte.
     */
    public final void sendByteX2(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -86);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 100 with one byte.
     */
    public final void sendByteY(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 100);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Plain command 15 with one byte.
     */
    public final void sendByteX(int value) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 15);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -70 under -30 with one byte. Under -28, -70 is sendTextF.
     */
    public final void sendByteZ(int value) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -70);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type -85 under -28, then a byte and a four-byte int, five body bytes after the sub-type.
     */
    public final void sendByteInt(int value, int second) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -85);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeInt(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendByteCount(int value, int count) {
        // Unless the current mode passes one of the two ModeCheck tests, only the restricted
        // message is shown and nothing is sent. The open dialog is left in place in that case.
        if (!ModeCheck.isPrimary(ModeCheck.current) && !ModeCheck.isSecondary(ModeCheck.current)) {
            GameScreen.showMessageDialog(restrictedMessage);
            return;
        }
        // The dialog is dismissed only after the mode check has passed.
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 14);
            stream.getOutput().writeByte(value);
            // количество не меньше 1
            if (count > 1) {
                stream.getOutput().writeInt(count);
            } else {
                stream.getOutput().writeInt(1);
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Sub-type 122 under -28, then value and the low byte of second. writeByte drops the upper
     * eight bits, so a second of 258 arrives as 2.
     */
    public final void sendByteShort(byte value, short second) {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) 122);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    /**
     * Unlike sendByteShort, the second value is written as a full two-byte short after the byte,
     * under sub-type -109 of the -30 family.
     */
    public final void sendByteShortN(int value, int second) {
        DataStream stream = null;
        try {
            stream = createPacketC((byte) -109);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeShort(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendByteShortOptional(int first, int second, int count) {
        // Plain command 13. The body is first and second as bytes, plus count as a short only when
        // count is above 1. Count 1 gives a two-byte body and count 5 a four-byte body. No flag
        // marks which form was sent; only the body length differs.
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 13);
            stream.getOutput().writeByte(first);
            stream.getOutput().writeByte(second);
            if (count > 1) {
                stream.getOutput().writeShort(count);
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendByteTriple(int value, int second, int third) {
        DataStream stream = null;
        try {
            // Plain command 47; the body is value then second, one byte each.
            stream = new DataStream((byte) 47);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendThreeBytes(int first, int second, int third) {
        DataStream stream = null;
        try {
            // Sub-type -88 under -28 followed by three single bytes in argument order.
            stream = createPacketB((byte) -88);
            stream.getOutput().writeByte(first);
            stream.getOutput().writeByte(second);
            stream.getOutput().writeByte(third);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendByteTripleA(byte value, int first, int second, int third) {
        DataStream stream = null;
        try {
            // Plain command 29 with four single bytes in argument order.
            stream = new DataStream((byte) 29);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeByte(first);
            stream.getOutput().writeByte(second);
            stream.getOutput().writeByte(third);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendBytePair(int value, int second) {
        DataStream stream = null;
        try {
            // Plain command 12 with two bytes.
            stream = new DataStream((byte) 12);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendBytePairL(int value, int second) {
        DataStream stream = null;
        try {
            // Plain command 42 with two bytes, the same shape as sendBytePair.
            stream = new DataStream((byte) 42);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendBytePairJ(int value, int second) {
        // The stream is created outside the try and closed only when enqueue returns normally. Any
        // exception ends the method quietly, with no close and no output.
        DataStream stream = new DataStream((byte) 28);
        try {
            stream.getOutput().writeByte(value);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
            stream.close();
        } catch (Exception e) {
        }
    }

    public final void sendZeroThenByte(int value) {
        try {
            // Plain command 117 with a leading zero byte before value. This method does not close
            // the stream.
            DataStream stream = new DataStream((byte) 117);
            stream.getOutput().writeByte(0);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendByteText(byte value, String text) {
        DataStream stream = null;
        try {
            // Plain command 121: a byte, then a length-prefixed string.
            stream = new DataStream((byte) 121);
            stream.getOutput().writeByte(value);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    // =============================================================
    //  Текстовые пакеты (sendTextX)
    // =============================================================

    public final void sendTextA(String text) {
        DataStream stream = null;
        try {
            // Text packets carry writeUTF strings: two length bytes, then the modified UTF-8
            // bytes, so "hi" adds four bytes. writeUTF throws UTFDataFormatException when the
            // encoded form exceeds 65535 bytes, and that exception is printed here.
            stream = new DataStream((byte) -19);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextD(String text) {
        DataStream stream = null;
        try {
            // Sub-type -93 under -28 with one string.
            stream = createPacketB((byte) -93);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextZ(String text) {
        DataStream stream = null;
        try {
            // Plain command -21 with one string. sendTwoTextsByte uses the same command but
            // appends a byte, so the packets differ only in their tail.
            stream = new DataStream((byte) -21);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextR(String text) {
        DataStream stream = null;
        try {
            // Plain command -23 with one string. Commands -19 to -23 all carry text, from
            // sendTextA, sendTextY, sendTextZ, sendTwoTexts and this method.
            stream = new DataStream((byte) -23);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextY(String text) {
        DataStream stream = null;
        try {
            // Plain command -20 with one string.
            stream = new DataStream((byte) -20);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextX(String text) {
        DataStream stream = null;
        try {
            // Plain command 24 with one string; command 23 is sendTextW.
            stream = new DataStream((byte) 24);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextW(String text) {
        DataStream stream = null;
        try {
            // Plain command 23 with one string.
            stream = new DataStream((byte) 23);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextT(String text) {
        DataStream stream = null;
        try {
            // Plain command 59 with one string.
            stream = new DataStream((byte) 59);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextU(String text) {
        DataStream stream = null;
        try {
            // Plain command 79 with one string.
            stream = new DataStream((byte) 79);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextV(String text) {
        DataStream stream = null;
        try {
            // Sub-type -83 under -30 with one string.
            stream = createPacketC((byte) -83);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextC(String text) {
        DataStream stream = null;
        try {
            // Sub-type -95 under -28 with one string.
            stream = createPacketB((byte) -95);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextE(String text) {
        DataStream stream = null;
        try {
            // Sub-type -87 under -28 with one string.
            stream = createPacketB((byte) -87);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextF(String text) {
        DataStream stream = null;
        try {
            // Sub-type -70 under -28 with one string.
            stream = createPacketB((byte) -70);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextS(String text) {
        DataStream stream = null;
        try {
            // Sub-type -78 under -28 with one string.
            stream = createPacketB((byte) -78);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    // =============================================================
    //  Текстовые пакеты (продолжение)
    // =============================================================

    public final void sendTwoTexts(String first, String second) {
        DataStream stream = null;
        try {
            // Plain command -22 with two strings back to back. Each has its own length prefix, so
            // the boundary between them is recoverable.
            stream = new DataStream((byte) -22);
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTwoTextsH(String first, String second) {
        DataStream stream = null;
        try {
            // Sub-type -99 under -28 with two length-prefixed strings.
            stream = createPacketB((byte) -99);
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTwoTextsByte(String first, String second, byte value) {
        DataStream stream = null;
        // Joins the parts with one space, so "ab" and "cd" become "ab cd" in a single string
        // field.
        String combined = first + " " + second;
        try {
            stream = new DataStream((byte) -21);
            stream.getOutput().writeUTF(combined);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            // Returns without printing anything, but the finally block still closes the stream.
            return;
        } finally {
            stream.close();
        }
    }

    public final void sendThreeTexts(String first, String second, String third) {
        try {
            // Plain command 118 with three strings. sendTextShort uses the same command with a
            // string and a short, so only the body tells them apart.
            DataStream stream = new DataStream((byte) 118);
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
            stream.getOutput().writeUTF(third);
            connection.enqueue(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendSevenTexts(String first, String second, String third, String fourth, String fifth, String sixth, String seventh) {
        try {
            // Plain command 123 with seven length-prefixed strings in argument order.
            DataStream stream = new DataStream((byte) 123);
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
            stream.getOutput().writeUTF(third);
            stream.getOutput().writeUTF(fourth);
            stream.getOutput().writeUTF(fifth);
            stream.getOutput().writeUTF(sixth);
            stream.getOutput().writeUTF(seventh);
            connection.enqueue(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendTextShort(short value, String text) {
        DataStream stream = null;
        try {
            // The text goes first and the short second, the reverse of the parameter order.
            stream = new DataStream((byte) 118);
            stream.getOutput().writeUTF(text);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextByte(String text, int value) {
        DataStream stream = null;
        try {
            // Plain command 93: text, then a byte that is 0 in every call.
            stream = new DataStream((byte) 93);
            stream.getOutput().writeUTF(text);
            stream.getOutput().writeByte(0);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextTwoBytes(String text, int first, int second) {
        // Builds the -28, -125 pair by hand instead of through createPacketB, then writes text and
        // two bytes. enqueue sits after the try, so the stream is queued even if a write throws
        // part way, and it is not closed here.
        DataStream stream = new DataStream((byte) -28);
        try {
            stream.getOutput().writeByte(-125);
            stream.getOutput().writeUTF(text);
            stream.getOutput().writeByte(first);
            stream.getOutput().writeByte(second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.enqueue(stream);
    }

    public final void sendTextValue(String text, int value) {
        DataStream stream = null;
        try {
            // The int comes before the text here, while sendTextInt writes text first and then a
            // byte.
            stream = createPacketB((byte) -97);
            stream.getOutput().writeInt(value);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextInt(String text, int value) {
        DataStream stream = null;
        try {
            // Sub-type -94 under -28. value is written as a single byte despite its int type, so
            // 256 arrives as 0.
            stream = createPacketB((byte) -94);
            stream.getOutput().writeUTF(text);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendTextData(String text, byte[] data, byte value) {
        DataStream stream = null;
        try {
            // Sub-type -67 under -30. The body is text, the array length as an int, the raw bytes,
            // then value through write(int), which emits its low byte. A three-byte array gives
            // int 3, three bytes and one trailing byte. A null array throws when its length is
            // read, and that exception is printed.
            stream = createPacketC((byte) -67);
            stream.getOutput().writeUTF(text);
            stream.getOutput().writeInt(data.length);
            stream.getOutput().write(data);
            stream.getOutput().write(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeZ(int value) {
        DataStream stream = null;
        try {
            // Plain command 16 with one byte.
            stream = new DataStream((byte) 16);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeY(int value) {
        DataStream stream = null;
        try {
            // Plain command 108 with one byte.
            stream = new DataStream((byte) 108);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeJ(int value) {
        DataStream stream = null;
        try {
            // Plain command 106 with a four-byte int.
            stream = new DataStream((byte) 106);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeA(int value) {
        DataStream stream = null;
        try {
            // Plain command 17 with one byte.
            stream = new DataStream((byte) 17);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeI(int value) {
        DataStream stream = null;
        try {
            // Plain command 99 with a four-byte int.
            stream = new DataStream((byte) 99);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeP(int value) {
        DataStream stream = null;
        try {
            // Plain command 80 with a four-byte int; command 81 is sendCodeQ.
            stream = new DataStream((byte) 80);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeQ(int value) {
        DataStream stream = null;
        try {
            // Plain command 81 with a four-byte int.
            stream = new DataStream((byte) 81);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCodeO(int value) {
        DataStream stream = null;
        try {
            // Plain command 43 with a four-byte int.
            stream = new DataStream((byte) 43);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShort(short value) {
        DataStream stream = null;
        try {
            // Plain command 34 with a big-endian short, so -1 goes out as 0xFF, 0xFF.
            stream = new DataStream((byte) 34);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortAm(int value) {
        DataStream stream = null;
        try {
            // writeShort keeps the low 16 bits of the int, so 70000 is sent as 4464.
            stream = new DataStream((byte) 113);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortAn(int value) {
        DataStream stream = null;
        try {
            // Plain command 125 with a sub-byte of 2 before the short. sendShortOne uses the same
            // command with 1, so that byte chooses between the two.
            stream = new DataStream((byte) 125);
            stream.getOutput().writeByte(2);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortB(short value) {
        DataStream stream = null;
        try {
            // Plain command 119 carrying only the low byte of the short, so 300 goes out as 44.
            stream = new DataStream((byte) 119);
            stream.getOutput().writeByte(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortByte(int value, int second) {
        DataStream stream = null;
        try {
            // Sub-type -108 under -30: a short, then a byte. Under -28 the same value is
            // sendShortW.
            stream = createPacketC((byte) -108);
            stream.getOutput().writeShort(value);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortC(int value) {
        DataStream stream = null;
        try {
            // Plain command 41 with a short.
            stream = new DataStream((byte) 41);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortD(int value) {
        DataStream stream = null;
        try {
            // Plain command 40 with a short.
            stream = new DataStream((byte) 40);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortW(int value) {
        DataStream stream = null;
        try {
            // Sub-type -108 under -28 with a short.
            stream = createPacketB((byte) -108);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortM(int value) {
        DataStream stream = null;
        for (int i = 0; i < Game.pendingEntries.size(); i++) {
            Game.pendingEntries.elementAt(i);
        }
        try {
            // Plain command -14 with a short.
            stream = new DataStream((byte) -14);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortOne(short value) {
        DataStream stream = null;
        try {
            // Command 125 with sub-byte 1; see sendShortAn for sub-byte 2.
            stream = new DataStream((byte) 125);
            stream.getOutput().writeByte(1);
            stream.getOutput().writeShort(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortText(short value, String text) {
        DataStream stream = null;
        try {
            // Plain command 92: a short, then text. sendShortTextByte shares command 92 and adds a
            // trailing byte.
            stream = new DataStream((byte) 92);
            stream.getOutput().writeShort(value);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendShortTextByte(short value, String text, byte second) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 92);
            // Same fields as sendShortText plus one byte at the end.
            stream.getOutput().writeShort(value);
            stream.getOutput().writeUTF(text);
            stream.getOutput().writeByte(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    // =============================================================
    //  Units / Player
    // =============================================================

    public final void sendUnitIdsB(Unit[] units) {
        // Plain command 20: one byte per non-null unit, taken from its speed field, with no count
        // in front. The body length therefore equals the number of non-null entries: [a, null, b]
        // gives two bytes. The open dialog is dismissed first.
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 20);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitIds(Unit[] units) {
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            // Same layout as sendUnitIdsB under command 126.
            stream = new DataStream((byte) 126);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitsAll(Unit[] units) {
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            // Same layout again under command 19.
            stream = new DataStream((byte) 19);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitsFiltered(Unit unit, Unit[] units) {
        // Prints a marker, then the size of Game.entries before and after sending, to standard
        // output.
        System.out.println("1");
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        System.out.println(String.valueOf(Game.entries.size()));
        try {
            // Plain command 111: the chosen unit's byte first, then bytes only for units whose
            // info code is 455, 456 or 457. Other units are skipped, so the body may end after the
            // first byte.
            stream = new DataStream((byte) 111);
            stream.getOutput().writeByte(unit.speed);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null
                        && (units[i].info.code == 455 || units[i].info.code == 456 || units[i].info.code == 457)) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
        System.out.println(String.valueOf(Game.entries.size()));
    }

    public final void sendUnitsFilteredB(Unit unit, Unit[] units) {
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            // Plain command 112: the chosen unit, then every unit coded 454, counted as it is
            // written.
            stream = new DataStream((byte) 112);
            stream.getOutput().writeByte(unit.speed);
            int count = 0;
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null && units[i].info.code == 454) {
                    stream.getOutput().writeByte(units[i].speed);
                    count++;
                }
            }
            // At least 20 matching units are needed. With 19, the not-enough message is shown and
            // nothing is queued, although finally still closes the stream.
            if (count >= 20) {
                connection.enqueue(stream);
            } else {
                GameScreen.showMessageDialog(StringConstants.notEnoughItemsMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitsC(Unit[] units) {
        DataStream stream = null;
        try {
            // Plain command 110, built in two passes over the same array.
            stream = new DataStream((byte) 110);
            // Only the first unit coded 10 or 11 is written, because break stops the scan. If
            // there is none, the body starts straight with the 455/456 bytes.
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null
                        && (units[i].info.code == 10 || units[i].info.code == 11)) {
                    stream.getOutput().writeByte(units[i].speed);
                    break;
                }
            }
            // The second pass adds every unit coded 455 or 456, in array order.
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null
                        && (units[i].info.code == 455 || units[i].info.code == 456)) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitJ(Unit unit) {
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            // Plain command 22 with the unit's speed byte; a null unit throws and the exception is
            // printed.
            stream = new DataStream((byte) 22);
            stream.getOutput().writeByte(unit.speed);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitsWithFlag(Unit unit, Unit[] units, boolean flag) {
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            // Plain command 21: flag as one boolean byte, then the chosen unit, then every
            // non-null unit in array order.
            stream = new DataStream((byte) 21);
            stream.getOutput().writeBoolean(flag);
            stream.getOutput().writeByte(unit.speed);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitAction(byte mode, Unit unit, Unit target, Unit[] units) {
        GameScreen.dialog.dismiss();
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 124);
            // The mode byte decides the rest. Mode 0 sends unit, target and all non-null units; 1
            // sends target and units; 2 or 3 send only target; any other mode sends the mode byte
            // alone. Example: mode 2 with a target speed of 7 gives bytes 2, 7 under command 124.
            stream.getOutput().writeByte(mode);
            if (mode == 0) {
                stream.getOutput().writeByte(unit.speed);
                stream.getOutput().writeByte(target.speed);
                for (byte i = 0; i < units.length; i++) {
                    if (units[i] != null) {
                        stream.getOutput().writeByte(units[i].speed);
                    }
                }
            } else if (mode == 1) {
                stream.getOutput().writeByte(target.speed);
                for (byte i = 0; i < units.length; i++) {
                    if (units[i] != null) {
                        stream.getOutput().writeByte(units[i].speed);
                    }
                }
            } else if (mode == 2 || mode == 3) {
                stream.getOutput().writeByte(target.speed);
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitSelection(int value, Unit[] units) {
        DataStream stream = null;
        try {
            // Plain command 45: value as an int, then a count byte and that many unit bytes.
            stream = new DataStream((byte) 45);
            stream.getOutput().writeInt(value);
            int count = 0;
            // The first pass only counts non-null entries, so [a, null, b] writes count 2 followed
            // by two bytes.
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    count++;
                }
            }
            stream.getOutput().writeByte(count);
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    stream.getOutput().writeByte(units[i].speed);
                }
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    // =============================================================
    //  Misc пакеты
    // =============================================================

    public final void sendIntByte(int i, int j) {
        DataStream stream = null;
        try {
            // Plain command 94: an int, then a byte.
            stream = new DataStream((byte) 94);
            stream.getOutput().writeInt(i);
            stream.getOutput().writeByte(j);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendIntPair(int value, int second) {
        DataStream stream = null;
        try {
            // Sub-type -104 under -28 with two four-byte ints.
            stream = createPacketB((byte) -104);
            stream.getOutput().writeInt(value);
            stream.getOutput().writeInt(second);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendItemIds(SyncVector items) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 25);
            // The count is one byte before the ids, so a list of 300 sends 44 but still writes all
            // 300 ids. Each element is cast to Player; any other type throws ClassCastException,
            // which is printed.
            stream.getOutput().writeByte(items.size());
            for (int i = 0; i < items.size(); i++) {
                Player itemPlayer = (Player) items.elementAt(i);
                stream.getOutput().writeInt(itemPlayer.id);
            }
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendItemSignal() {
        DataStream stream = null;
        try {
            stream = createPacketB((byte) -60);
            // Sends Game.selectedIndex as read at call time, under sub-type -60 of -28.
            stream.getOutput().writeByte(Game.selectedIndex);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendItemSignal2() {
        DataStream stream = null;
        try {
            // Same as sendItemSignal with sub-type -72.
            stream = createPacketB((byte) -72);
            stream.getOutput().writeByte(Game.selectedIndex);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendItemText(String text) {
        DataStream stream = null;
        try {
            // Sub-type -61 under -28: the selected index byte, then the text.
            stream = createPacketB((byte) -61);
            stream.getOutput().writeByte(Game.selectedIndex);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendPosition(int x, int y) {
        try {
            DataStream stream = new DataStream((byte) 1);
            // Coordinates go out as two-byte shorts, so values outside -32768..32767 wrap, while
            // positionX and positionY keep the full int values.
            stream.getOutput().writeShort(x);
            stream.getOutput().writeShort(y);
            // Stored only after both writes succeed; if a write throws, the previous position
            // stays.
            this.positionX = x;
            this.positionY = y;
            connection.enqueue(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendFlag(boolean flag) {
        DataStream stream = null;
        try {
            // Sub-type -76 under -30: one boolean byte, 1 for true and 0 for false.
            stream = createPacketC((byte) -76);
            stream.getOutput().writeBoolean(flag);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendUnitValue(Unit unit, int value) {
        DataStream stream = null;
        try {
            // Plain command 102: the unit's byte, then a four-byte int.
            stream = new DataStream((byte) 102);
            stream.getOutput().writeByte(unit.speed);
            stream.getOutput().writeInt(value);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCardCount() {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 74);
            // Reads the local player's cardCount when the call is made and sends its low byte.
            stream.getOutput().writeByte(Player.getLocalPlayer().cardCount);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendNameB(String name) {
        DataStream stream = null;
        try {
            // Sub-type -65 under -30 with one string.
            stream = createPacketC((byte) -65);
            stream.getOutput().writeUTF(name);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyP() {
        DataStream stream = null;
        try {
            // Command only, with no body. sendEmptyO, sendEmptyR, sendEmptyL, sendEmptyS,
            // sendEmptyA, sendEmptyQ and sendEmptyJ have the same shape with other command values.
            stream = new DataStream((byte) 57);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyO() {
        DataStream stream = null;
        try {
            // Plain command 56, no body; command 57 is sendEmptyP.
            stream = new DataStream((byte) 56);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyR() {
        DataStream stream = null;
        try {
            // Plain command -9, no body; -10 is sendEmptyS.
            stream = new DataStream((byte) -9);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyL() {
        DataStream stream = null;
        try {
            // Plain command 36, no body.
            stream = new DataStream((byte) 36);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyS() {
        DataStream stream = null;
        try {
            // Plain command -10, no body.
            stream = new DataStream((byte) -10);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyA() {
        DataStream stream = null;
        try {
            // Plain command 83, no body.
            stream = new DataStream((byte) 83);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyQ() {
        DataStream stream = null;
        try {
            // Plain command 46, no body.
            stream = new DataStream((byte) 46);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendEmptyJ() {
        // There is no try block here, so an exception from the constructor, enqueue or close
        // reaches the caller.
        DataStream stream = new DataStream((byte) -17);
        connection.enqueue(stream);
        stream.close();
    }

    /** Attacks one player: cmd 61 [playerId:int] (the players-only form of sendCardsData). */
    public final void sendTargetId(int playerId) {
        DataStream stream = null;
        try {
            stream = new DataStream((byte) 61);
            // The body is just the four-byte id, the same as the players-only branch of
            // sendCardsData with one player.
            stream.getOutput().writeInt(playerId);
            connection.enqueue(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
        }
    }

    public final void sendCardsData(SyncVector cards, SyncVector players, int count) {
        DataStream stream = null;
        // A count of 0 returns before any stream is created.
        if (count == 0) {
            return;
        }
        try {
            // When either list is empty, only the non-empty one is sent: cards as one byte each
            // under command 60, or players as four-byte ids under 61, with no count prefix. If
            // both are empty, stream stays null and nothing is queued.
            if (cards.size() <= 0 || players.size() <= 0) {
                if (cards.size() > 0) {
                    stream = new DataStream((byte) 60);
                    for (int i = 0; i < cards.size(); i++) {
                        Card card = (Card) cards.elementAt(i);
                        stream.getOutput().writeByte(card.id);
                    }
                } else if (players.size() > 0) {
                    stream = new DataStream((byte) 61);
                    for (int i = 0; i < players.size(); i++) {
                        Player itemPlayer = (Player) players.elementAt(i);
                        stream.getOutput().writeInt(itemPlayer.id);
                    }
                }
            } else {
                // With both lists non-empty, count 1 selects command 4 and count 2 selects command
                // 73. For any other count no command is chosen, the first write fails into the
                // empty catch, and nothing is queued.
                if (count == 1) {
                    stream = new DataStream((byte) 4);
                } else if (count == 2) {
                    stream = new DataStream((byte) 73);
                }
                // Only the card list gets a count byte; player ids run to the end of the body, and
                // a null entry is written as -1. Example: count 1, two cards and one player give
                // command 4, then 2, both card ids and the four-byte player id.
                stream.getOutput().writeByte(cards.size());
                for (int i = 0; i < cards.size(); i++) {
                    Card card = (Card) cards.elementAt(i);
                    stream.getOutput().writeByte(card.id);
                }
                for (int i = 0; i < players.size(); i++) {
                    Player itemPlayer = (Player) players.elementAt(i);
                    if (itemPlayer != null) {
                        stream.getOutput().writeInt(itemPlayer.id);
                    } else {
                        stream.getOutput().writeInt(-1);
                    }
                }
            }
            // stream can be null here only in the one-list-empty case, when both lists are empty.
            // The stream is not closed in this method.
            if (stream != null) {
                connection.enqueue(stream);
            }
        } catch (Exception e) {
        }
    }

    public final void sendTextPair(String text) {
        try {
            // Sub-type -122 under -29 with one string. Only IOException is caught, so runtime
            // exceptions reach the caller.
            DataStream stream = createPacketA((byte) -122);
            stream.getOutput().writeUTF(text);
            connection.enqueue(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void sendMarkedText(String text) {
        // Hand-built -28, -126 pair, like sendTextTwoBytes. The stream is queued even if the write
        // fails, and it is not closed here.
        DataStream stream = new DataStream((byte) -28);
        try {
            stream.getOutput().writeByte(-126);
            stream.getOutput().writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.enqueue(stream);
    }

    // =============================================================
    //  Декодирование строк
    // =============================================================

    /** Декодирование строковых констант */
    private static void initStrings() {
        // Each constant comes from decodeString on an encoded byte array. Order matters only for
        // storeKey, whose fallback below must come after its own assignment.
        packetAPrefix = decodeString(new byte[] {});
        packetBPrefix = decodeString(new byte[] {});
        packetCPrefix = decodeString(new byte[] {});
        propertyKey = decodeString(new byte[] {});
        storeKey = decodeString(new byte[] {});
        restrictedMessage = decodeString(new byte[] {});
        // When decoding leaves storeKey empty, MenuScreen2.sessionKey is used instead as the
        // SaveStore key read by sendLoginRequest.
        storeKey = storeKey.length() == 0 ? MenuScreen2.sessionKey : storeKey; // the saved device id is read where MenuScreen2 keeps it
    }

    /**
     * Расшифровка закодированных строк с проверкой 16-битной контрольной суммы.
     * Алгоритм: XOR с позиционным множителем и ключ-байтом, затем вычитание ключ-байта.
     */
    private static String decodeString(byte[] encoded) {
        // Key indices are masked with 0x0F, so only the first sixteen entries of the key table are
        // ever read.
        byte[] keyBytes = {};
        // Returns before encoded is touched whenever the key table has no entries.
        if (keyBytes.length == 0) return "";
        // The last two bytes of encoded hold the checksum, so the text part is two bytes shorter:
        // an array of length 10 yields 8 decoded bytes. An array shorter than two bytes makes len
        // negative, and the allocation below throws NegativeArraySizeException.
        int len = encoded.length - 2;
        byte[] decrypted = new byte[len];


        for (int i = 0; i < len; i++) {
            // For each byte: XOR with i*13 and with key entry (i*7+3)&15, then subtract key entry
            // i&15, keeping the low eight bits. Example for i = 1, with encoded 64, key[10] = 5
            // and key[1] = 3: 64 ^ 13 = 77, 77 ^ 5 = 72, 72 - 3 = 69.
            decrypted[i] = (byte) (
                    (encoded[i] & 0xFF
                            ^ (i * 13 & 0xFF)
                            ^ (keyBytes[(i * 7 + 3) & 0x0F] & 0xFF))
                            - (keyBytes[i & 0x0F] & 0xFF)
            );
        }

        // Проверка контрольной суммы
        int crc = 0;
        for (int i = 0; i < len; i++) {
            // Addition binds tighter than &, so the mask applies to crc*31 + byte and crc stays
            // within 0..65535. For decoded bytes 1, 2, crc goes from 1 to 33.
            crc = crc * 31 + (decrypted[i] & 0xFF) & 0xFFFF;
        }

        // The checksum is stored big-endian: trailing bytes 0 and 33 give 33, which matches the
        // example above.
        int checksum = (encoded[len] & 0xFF) << 8 | encoded[len + 1] & 0xFF;
        // A mismatch returns an empty string instead of throwing, so a caller cannot tell a bad
        // checksum from an empty constant.
        if (crc != checksum) {
            return "";
        }

        try {
            // Decoded bytes are read as UTF-8, and any exception from that conversion also yields
            // an empty string.
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    

	/**
	 * Filled once by initStrings during class initialization and read by createPacketA.
	 */
	private static String packetAPrefix;
	/**
	 * Filled once by initStrings and read by createPacketB.
	 */
	private static String packetBPrefix;
	/**
	 * Filled once by initStrings and read by createPacketC.
	 */
	private static String packetCPrefix;
	/**
	 * Name of the system property whose value sendLoginInfo reports; when it is empty, no lookup
	 * is made.
	 */
	private static String propertyKey;
	/**
	 * Key of the SaveStore entry sent with the login request, possibly replaced by the fallback in
	 * initStrings.
	 */
	private static String storeKey;
	/**
	 * Shown by sendByteCount when the current mode fails both ModeCheck tests.
	 */
	private static String restrictedMessage;
}
