/*
 * Holds the single socket connection to the game server. connect creates a connection thread,
 * writeMessage frames each outgoing packet as a type byte, a two-byte length and the body, and
 * closeConnection or reset tears everything down. Outgoing packets wait in the handlers list and
 * go out through the package-level static accessors, which give other classes in the package
 * access to private fields. Once encrypted is set, each written byte is XORed with the next byte
 * of cipherKey. The key position carries on across the type, the length and the body, and from one
 * packet to the next.
 */
package game3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetworkClient2 {

    protected static NetworkClient2 instance;
    private DataOutputStream output;
    public DataInputStream input;
    /**
     * Outgoing packet queue. It is emptied on close and can be replaced through setHandlers.
     */
    private ObjectList handlers = new ObjectList();
    public boolean encrypted;
    public byte[] cipherKey;
    /**
     * keyIndexOut is advanced only by encryptByte and keyIndexIn only by nextCipherByte. Both wrap
     * below cipherKey.length and return to 0 on close.
     */
    private byte keyIndexOut;
    private byte keyIndexIn;
    public static boolean debugEnabled;
    public static boolean closed;
    public boolean ready;
    private final PacketWriter reader;
    public boolean closing;
    public String host;
    private static String connectLogPrefix;
    private static String bufferPrefix;
    public MessageHandler listener;
    public SocketConnection socket;
    private boolean connecting;
    public Thread connectThread;
    public Thread readerThread;
    public Thread writerThread;
    public Thread mainThread;
    public int bytesSent;
    public int pendingCount;
    long lastTime;

    static {
        // initStrings runs before the instance is built, so the log prefixes are set before any
        // connect.
        initStrings();
        instance = new NetworkClient2();
        new ObjectList();
    }

    public NetworkClient2() {
        reader = new PacketWriter(this);
        cipherKey = (byte[])null;
        connecting = false;
        host = "";
    }

    public final void connect(String encryptedHost) {
        System.out.println(connectLogPrefix + encryptedHost +":"+ GameMidlet.currentName); 
        Settings.setMode(GameMidlet.currentName);
        // A call while ready or closing is ignored. Otherwise encryption is switched off and the
        // socket cleared before a new connection thread is created and stored, so closeConnection
        // can interrupt it.
        if (!ready && !closing) {
            encrypted = false;
            socket = null;//重置连接
            connectThread = new Thread(new ConnectRunnable(this, encryptedHost));//连接线程
            SmsDispatcher.startConnection();//连接开始
        }
    }

    private static String decodeString(byte[] data) {
        byte[] key = new byte[] {};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] buf = new byte[len];
        //解码data
        for (int i = 0; i < len; i++) {
            buf[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }
        int sum = 0;
        for (int j = 0; j < len; j++) {
            sum = sum * 31 + (buf[j] & 255) & '\uffff';
        }
        //取出校验和
        int expected = (data[len] & 0xff) << 8 | data[len + 1] & 0xff;
        //错误
        if (sum != expected) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static void closeConnection(NetworkClient2 client) {
        client.closeConnection();
    }

    private void closeConnection() {
        // Puts the cipher and status fields back to their pre-connect values, so a later connect
        // starts unencrypted at key position 0.
        cipherKey = (byte[])null;
        keyIndexOut = (byte)0;
        keyIndexIn = (byte)0;
        encrypted = false;
        ready = false;
        closing = false;
        handlers.removeAllElements();//清空数据
        //关闭相关的连接
        try {
            if (socket != null) {
                socket.close();
                socket = (SocketConnection)null;
            }
            if (output != null) {
            	output.close();
                output = (DataOutputStream)null;
            }
            if (input != null) {
            	input.close();
                input = (DataInputStream)null;
            }
            if (readerThread != null) {
                if (readerThread.isAlive()) {
                	//若正在运作，则中断线程
                	readerThread.interrupt();
                }
                readerThread = (Thread)null;
            }
            if (writerThread != null) {
                if (writerThread.isAlive()) {
                	writerThread.interrupt();
                }
                writerThread = (Thread)null;
            }
            if (connectThread != null) {
                if (connectThread.isAlive()) {
                	connectThread.interrupt();
                }
                connectThread = (Thread)null;
            }
            if (mainThread != null) {
                if (mainThread.isAlive()) {
                	mainThread.interrupt();
                }
                mainThread = (Thread)null;
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean isReady() {
        return ready;
    }

    public final void reset() {
    	//停止后关闭连接
    	BotController.instance.stop();
        closeConnection();
    }

    static byte encryptByte(NetworkClient2 client, byte data) {
    	byte[] key = client.cipherKey;
        byte keyIdx = client.keyIndexOut;
        client.keyIndexOut = (byte)(keyIdx + 1);
        // 异或加密
        byte result = (byte)((key[keyIdx] & 255) ^ (data & 255));
        // Example: with a 4-byte key, index 3 becomes 4 after use and wraps to 0.
        if (client.keyIndexOut >= client.cipherKey.length) {
        	//防止溢出
        	client.keyIndexOut %= client.cipherKey.length;
        }
        return result;
    }
    // Data exchange is performed on high and low bytes
    // Byte Order: MSB to LSB
    private synchronized void writeMessage(PacketStream packet) {
        byte[] body = packet.toBytes();
        try {
            if (encrypted) {
                byte type = nextCipherByte(packet.type);
                output.writeByte(type);
            } else {
                output.writeByte(packet.type);
            }
            new StringBuffer(bufferPrefix).append(packet.type);
            if (body == null) {
                // A packet with no body is sent with length 0.
                output.writeShort((short)0);
                bytesSent = bytesSent + 5;
            } else {
            	int length = body.length;
                // Type -31 keeps its length unencrypted even on an encrypted link, while its type
                // byte and body are still XORed.
                if (packet.type != -31 && encrypted) {
                	byte msb = nextCipherByte((byte)(length >> 8));
                    output.writeByte(msb);
                    byte lsb = nextCipherByte((byte)length);
                    output.writeByte(lsb);
                } else {
                    output.writeShort((short)length);
                }
                //原始数据加密
                if (encrypted) {
                    // The body is XORed in place in the array returned by toBytes, before it is
                    // written.
                    for (int i = 0; i < body.length; i++) {
                    	body[i] = nextCipherByte(body[i]);
                    }
                }
                output.write(body);
                bytesSent = bytesSent + 5 + body.length;
            }
            output.flush();
        } catch (IOException ex) {
            // A write failure is printed, and the call returns without retrying.
            ex.printStackTrace();
            return;
        }
    }
    private static void initStrings() {
        byte[] arr = new byte[] {};
        connectLogPrefix = decodeString(arr);
        arr = new byte[] {};
        bufferPrefix = decodeString(arr);
    }

    public final void setListener(MessageHandler listener) {
        this.listener = listener;
    }
    //添加消息到发送队列
    public final void queueMessage(PacketStream action) {
    	// Appends to the handlers list of the client that the PacketWriter was built with. This
    	// class's constructor passes itself.
    	reader.connection.handlers.addElement(action);
    }

    static void setOutput(NetworkClient2 client, DataOutputStream stream) {
        client.output = stream;
    }

    static void setHandlers(NetworkClient2 client, ObjectList handlers) {
        client.handlers = handlers;
    }

    static void sendMessage(NetworkClient2 client, PacketStream action) {
        client.writeMessage(action);
    }

    static ObjectList getHandlers(NetworkClient2 client) {
        return client.handlers;
    }

    private byte nextCipherByte(byte data) {
        byte[] key = cipherKey;
        byte keyIdx = keyIndexIn;
        keyIndexIn = (byte)(keyIdx + 1);
        //异或运算
        byte result = (byte)((key[keyIdx] & 255) ^ (data & 255));
        // Same wrap as encryptByte, but on keyIndexIn, which writeMessage uses for every encrypted
        // byte.
        if (keyIndexIn >= cipherKey.length) {
        	keyIndexIn %= cipherKey.length;
        }
        return result;
    }

    static PacketWriter getReader(NetworkClient2 client) {
        return client.reader;
    }

    public static NetworkClient2 getInstance() {
        return instance;
    }
}
