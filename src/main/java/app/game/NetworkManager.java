/*
 * Holds the single client socket session: its four threads, the input and output streams, a
 * pending message queue and an XOR stream cipher with separate send and receive positions. Other
 * classes in the package wire it through static helpers such as setOutput, setPendingMessages,
 * sendPacket and decryptNext. sendPacket frames each message as a type byte, a two-byte length and
 * the payload, passing bytes through the send key stream once encryption is on. closeResources
 * resets the cipher and flags, empties the queue, closes the socket and streams, and interrupts
 * the threads. shutdownSession stops the result screen before calling it.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetworkManager {
    public Thread readThread;
    public Thread writeThread;
    public Thread connectThread;
    public Thread pingThread;
    public int errorCode;
    public int bytesSent;
    public boolean ready;
    public boolean sessionActive;
    boolean encrypted;
    public byte[] cipherKey;
    /**
     * Read positions in cipherKey for the receive and send key streams. Each advances
     * independently and wraps at the key length.
     */
    private byte receiveCipherIndex;
    private byte sendCipherIndex;
    private boolean isClosing = false;
    public static boolean loggedIn;
    public  SocketConnection socket;
    public DataInputStream input;
    private DataOutputStream output;
    private SyncVector pendingMessages;
    public PacketDispatcher listener;
    long lastActivity;
    /**
     * Created together with this manager. enqueue reaches the pending queue through its owner.
     */
    private final PacketWriter receiver = new PacketWriter(this);
    public String statusMessage;
    
    protected static NetworkManager instance;
    private static String logPrefix ;
    private static String debugLogPrefix;
    static {
        initStrings();
        // Created eagerly in the static block, so getInstance returns it without any locking.
        instance = new NetworkManager();
        new SyncVector();
    }
    

    public NetworkManager() {
        cipherKey = null;
        statusMessage = "";
    }

    public  final void enqueue(DataStream stream) {
        receiver.owner.pendingMessages.addElement(stream);
    }

    /**
     * Uses the same unmask-and-checksum scheme as the menu's decoder, with its key table declared
     * locally. The early return guards the key index lookups when the table holds no bytes.
     */
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] plain = new byte[len];
        for (int i = 0; i < len; i++) {
            byte by = (byte) (((int) data[i] & 255 ^ (i * 13 & 255) ^ (int) key[(i * 7 + 3) & 15] & 255) - ((int) key[i & 15] & 255) & 255);
            plain[i] = by;
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = ((chk * 31) + ((int) plain[i] & 255)) & 65535;
        }
        int expected = (((int) data[len] & 255) << 8) | ((int) data[len + 1] & 255);
        if (chk != expected) {
            return "";
        } else {
            try {
                return new String(plain, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static void closeResources(NetworkManager manager) {
        manager.closeResources();
    }

    /**
     * Cipher state is reset first, so a later session starts both key streams at index 0 with
     * encryption off. pendingMessages must already have been set through setPendingMessages,
     * because it is emptied unconditionally.
     */
    private void closeResources() {
        cipherKey = null;
        sendCipherIndex = receiveCipherIndex = 0;
        encrypted = false;
        ready = false;
        sessionActive = false;
        pendingMessages.removeAllElements();
        // An exception in any close step skips the steps after it. It is printed, not thrown.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }

             if (output != null) {
                output.close();
                output = null;
            }

            if (input != null) {
                input.close();
                input = null;
            }

            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }
                readThread = null;
            }

            if(writeThread != null)
            {
                if(writeThread.isAlive())
                    writeThread.interrupt();
                writeThread = null;
            }

            if(connectThread != null)
            {
                 if(connectThread.isAlive())
                    connectThread.interrupt();
                 connectThread = null;
            }

            if(pingThread != null)
            {
                 if(pingThread.isAlive())
                    pingThread.interrupt();
                 pingThread = null;
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // XORs an incoming byte with the next byte of the receive key stream.
    static byte decryptNext(NetworkManager manager, byte val) {
        byte[] key = manager.cipherKey;
        byte index = manager.receiveCipherIndex;
        manager.receiveCipherIndex = (byte) (index + 1);
        byte result = (byte) (key[index] & 0xFF ^ val & 0xFF);
        // The index wraps back into the key. A 4-byte key walks positions 0, 1, 2, 3, 0.
        if (manager.receiveCipherIndex >= manager.cipherKey.length) {
            manager.receiveCipherIndex %= manager.cipherKey.length;
        }
        return result;
    }

    /**
     * Synchronized so that frames written from different threads do not interleave on output. When
     * encryption is on, the type byte, then the two length bytes, then each payload byte consume
     * the send key stream in that order. The only exception is type -31, whose length goes out
     * plain. The receiving side must apply the key stream in the same order.
     */
    private  synchronized void sendPacket(DataStream stream) {
        byte[] packetData = stream.toByteArray();
        try {
            byte encryptedType;
            if(encrypted){
            encryptedType = encryptNext(stream.type);
               output.writeByte(encryptedType);
            }
            else
            {
                output.writeByte(stream.type);
            }
            StringBuffer buf = new StringBuffer(NetworkManager.debugLogPrefix);
            buf.append(stream.type);
            // A null payload sends length 0 and adds 5 to bytesSent. A frame with a payload adds 5
            // plus its length, so 10 payload bytes add 15.
            if (packetData == null) {
                output.writeShort(0);
                bytesSent += 5;
            } else {
                int len = packetData.length;
                if(stream.type != -31 && encrypted){
                    output.writeByte(encryptNext((byte) (len >> 8)));
                    output.writeByte(encryptNext((byte) len));
                }else
                output.writeShort(len);

                if(encrypted){
                    for(int i=0; i < packetData.length; i++){
                        packetData[i] = encryptNext(packetData[i]);
                    }
                }

                output.write(packetData);
                bytesSent += 5 + packetData.length;
            }

            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    private static void initStrings() {
    logPrefix = decodeString(new byte[]{});
    debugLogPrefix = decodeString(new byte[]{});
}

    static SyncVector getPendingMessages(NetworkManager manager) {
        return manager.pendingMessages;
    }
     
    /**
     * Does nothing while a session is ready or active, though the log line is printed first.
     * Otherwise it clears encryption and the socket, creates a ConnectRunnable thread for url, and
     * calls SmsLauncher.startWorker.
     */
    public final void connect(String url){
        System.out.println(logPrefix+url+":"+GameMidlet.currentMode);
        if(ready || sessionActive) return;

        encrypted = false;
        socket = null;

        connectThread = new Thread(new ConnectRunnable(this, url));

        SmsLauncher.startWorker();
    }

    static void sendPacket(NetworkManager manager, DataStream stream) {
        manager.sendPacket(stream);
    }

    static void setOutput(NetworkManager manager, DataOutputStream output) {
        manager.output = output;
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    static void setPendingMessages(NetworkManager manager, SyncVector pendingMessages) {
        manager.pendingMessages = pendingMessages;
    }

    /**
     * Send-side twin of decryptNext, with its own index. cipherKey must be set before encrypted is
     * switched on.
     */
    private  byte encryptNext(byte val) {
        byte[] key = cipherKey;
        byte index = sendCipherIndex;
        sendCipherIndex = (byte) (index + 1);
        byte result = (byte) (key[index] & 0xFF ^ val & 0xFF);
        if (sendCipherIndex >= cipherKey.length) {
            sendCipherIndex %= cipherKey.length;
        }
        return result;
    }

    public final void setListener(PacketDispatcher listener) {
        this.listener = listener;
    }

    static PacketWriter getReceiver(NetworkManager manager) {
        return manager.receiver;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void shutdownSession() {
        GameLoop.resultScreen.stop();
        closeResources();
    }

}
