/*
 * Carries the game's socket traffic through one shared instance created in the static block.
 * Outgoing messages are queued through sendMessage or enqueue, and writeMessage (reached through
 * sendNow) frames each one as a type byte, a two-byte length and the payload. Once encrypted is
 * set, bytes are XORed with cipherKey using a send position that advances per byte, while
 * decryptByte keeps a separate receive position. connect acts only when neither connected nor
 * connecting. closeAll, reached through close and resetSession, clears the key state and queue,
 * closes the socket and streams and interrupts the worker threads.
 */
package app.game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

// Socket connection to the game server; bytes are XOR-encrypted with cipherKey once encryption is on.
public final class ServerConnection {
    /**
     * Set through setQueue; closeAll calls removeAllElements on it, so it must be set before any
     * close.
     */
    private ObjectList queue;
    boolean encrypted;
    public Thread receiveThread;
    private static String SEND_LOG_PREFIX;
    public byte[] cipherKey;
    public Thread sendThread;
    private boolean stopped = false;
    public SocketConnection socket;
    public static boolean online;
    public Thread keepAliveThread;
    /**
     * Next cipherKey position for incoming bytes, kept apart from sendKeyIndex so the two
     * directions advance independently.
     */
    private byte receiveKeyIndex;
    private DataOutputStream output;
    public Codec handler;
    public String trafficKb;
    public Thread connectThread;
    private byte sendKeyIndex;
    public int bytesSent;
    private final EventPump sender = new EventPump(this);
    long lastActivityTime;
    private static String CONNECT_LOG_PREFIX;
    protected static ServerConnection instance;
    public DataInputStream input;
    public int bytesReceived;
    public boolean connecting;
    public boolean connected;

    static {
        // Runs before the instance is built, so the log prefixes already exist for the first
        // connect call.
        initStrings();
        instance = new ServerConnection();
        new ObjectList();
    }

    public ServerConnection() {
        this.cipherKey = null;
        this.trafficKb = "";
    }

    public final void sendMessage(PacketStream message) {
        // Only appends to the EventPump's queue; nothing is written to the stream here.
        this.sender.client.queue.addElement(message);
    }

    // the packet writer's name for the same job: queue a message for the send loop
    public final void enqueue(PacketStream message) {
        sendMessage(message);
    }

    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static void close(ServerConnection connection) {
        connection.closeAll();
    }

    /**
     * Key positions return to 0 so a new key is applied from its first byte in both directions.
     * The queue is emptied so no message from the old session is written on the next one. Flags
     * are reset before the closes, so they stay cleared even when a close throws.
     */
    private void closeAll() {
        this.cipherKey = null;
        this.receiveKeyIndex = 0;
        this.sendKeyIndex = 0;
        this.encrypted = false;
        this.connected = false;
        this.connecting = false;
        this.queue.removeAllElements();
        // Any exception ends the whole sequence: the remaining streams and threads are left as
        // they are and only the stack trace is printed.
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.receiveThread != null) {
                if (this.receiveThread.isAlive()) {
                    this.receiveThread.interrupt();
                }
                this.receiveThread = null;
            }
            if (this.sendThread != null) {
                if (this.sendThread.isAlive()) {
                    this.sendThread.interrupt();
                }
                this.sendThread = null;
            }
            if (this.connectThread != null) {
                if (this.connectThread.isAlive()) {
                    this.connectThread.interrupt();
                }
                this.connectThread = null;
            }
            if (this.keepAliveThread != null) {
                if (this.keepAliveThread.isAlive()) {
                    this.keepAliveThread.interrupt();
                }
                this.keepAliveThread = null;
            }
            System.gc();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    // Decrypts one received byte and advances the receive key position.
    static byte decryptByte(ServerConnection connection, byte value) {
        // Requires cipherKey to be set. Example: with a 4-byte key at position 3, key[3] is used
        // and the position becomes 4, which wraps to 0.
        byte[] key = connection.cipherKey;
        byte index = connection.receiveKeyIndex;
        connection.receiveKeyIndex = (byte) (index + 1);
        byte result = (byte) (key[index] & 0xff ^ value & 0xff);
        if (connection.receiveKeyIndex >= connection.cipherKey.length) {
            connection.receiveKeyIndex %= connection.cipherKey.length;
        }
        return result;
    }

    // Writes command byte, 2-byte length and payload.
    private synchronized void writeMessage(PacketStream message) {
        byte[] data = message.getData();
        try {
            if (this.encrypted) {
                // Bytes are encrypted in the order type, length high, length low, payload, and the
                // send position advances in that order, so the peer must decrypt them in the same
                // order.
                byte encoded = encryptByte(message.type);
                this.output.writeByte(encoded);
            } else {
                this.output.writeByte(message.type);
            }
            new StringBuffer(SEND_LOG_PREFIX).append(message.type);
            if (data == null) {
                this.output.writeShort(0);
                this.bytesSent += 5;
            } else {
                int length = data.length;
                // Type -31 keeps a plain length even while encrypted; its type byte and payload
                // are still encrypted.
                if (message.type != -31 && this.encrypted) {
                    byte high = encryptByte((byte) (length >> 8));
                    this.output.writeByte(high);
                    byte low = encryptByte((byte) length);
                    this.output.writeByte(low);
                } else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    // Encrypts in place, overwriting the array returned by getData.
                    for (int i = 0; i < data.length; i++) {
                        data[i] = encryptByte(data[i]);
                    }
                }
                this.output.write(data);
                this.bytesSent += 5 + data.length;
            }
            this.output.flush();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    private static void initStrings() {
        CONNECT_LOG_PREFIX = decodeString(new byte[]{});
        SEND_LOG_PREFIX = decodeString(new byte[]{});
    }

    static ObjectList getQueue(ServerConnection connection) {
        return connection.queue;
    }

    public final void connect(String address) {
        System.out.println(new StringBuilder(CONNECT_LOG_PREFIX).append(address).append(":").append(GameMidlet.mode).toString());
        // While connected or connecting, a call only prints the log line.
        if (!this.connected && !this.connecting) {
            this.encrypted = false;
            this.socket = null;
            this.connectThread = new Thread(new ConnectTask(this, address));
            SmsLauncher.startPolling();
        }
    }

    static void sendNow(ServerConnection connection, PacketStream message) {
        connection.writeMessage(message);
    }

    static void setOutput(ServerConnection connection, DataOutputStream output) {
        connection.output = output;
    }

    public static ServerConnection getInstance() {
        return instance;
    }

    static void setQueue(ServerConnection connection, ObjectList queue) {
        connection.queue = queue;
    }

    // Encrypts one outgoing byte and advances the send key position.
    private byte encryptByte(byte value) {
        // Same XOR and wrap as decryptByte but on sendKeyIndex. Example: with an 8-byte key,
        // position 7 moves to 8 and wraps to 0.
        byte[] key = this.cipherKey;
        byte index = this.sendKeyIndex;
        this.sendKeyIndex = (byte) (index + 1);
        byte result = (byte) (key[index] & 0xff ^ value & 0xff);
        if (this.sendKeyIndex >= this.cipherKey.length) {
            this.sendKeyIndex %= this.cipherKey.length;
        }
        return result;
    }

    public final void setHandler(Codec handler) {
        this.handler = handler;
    }

    static EventPump getSender(ServerConnection connection) {
        return connection.sender;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final void resetSession() {
        // The handler is notified before teardown and must already be set through setHandler,
        // otherwise this call fails.
        this.handler.onDisconnected();
        closeAll();
    }
}
