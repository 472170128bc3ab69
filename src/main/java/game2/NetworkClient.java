/*
 * Holds the single connection to the game server: one static instance created at class load, the
 * socket streams and worker threads, and a rolling XOR cipher. Outgoing packets are framed as a
 * type byte, a two-byte big-endian length and the payload. While encrypted is set, these bytes are
 * XORed with successive key bytes, except the zero length of an empty packet and the length of
 * type -31. Reading and writing keep separate positions in the same key. closeStreams() resets the
 * cipher state, flags, queue, streams and threads so that a later connectTo starts fresh, and
 * reset() stops AutoPlayer before doing the same.
 */
package game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * Purpose: TCP network client handling socket IO, XOR cipher stream
 * and packet encoding.
 */
public final class NetworkClient {
	private static String logPrefixKey;
	/**
	 * When true, sendPacket XORs outgoing bytes with cipherKey.
	 */
	boolean encrypted;
	private boolean connecting;
	public boolean  connected;
	public boolean loggedIn;
	/**
	 * One key serves both directions; closeStreams sets it back to null.
	 */
	public byte[]  cipherKey;
	/**
	 * Positions into cipherKey that advance once per processed byte and wrap at the key length.
	 */
	private byte encryptIndex;
	private byte decryptIndex;
    private final MessageSender handler;
    private SyncVector queue;
    public int pendingBytes;
    private DataOutputStream output;
    public DataInputStream input;
    public SocketConnection socket;
    private static String bufferKey;
    public Thread connectThread;
    public Thread readerThread;
    public Thread checkThread;
    public Thread writerThread;
    public ImageDecoder listener;
    public String lastMessage;
    public int bytesSent;
    long timestamp;
    protected static NetworkClient instance;
    public static boolean  loggingEnabled;
    public final void enqueue(DataPacket packet) {
        // Appends to the queue reached through the handler's connection, not directly to this
        // object's queue field.
        this.handler.connection.queue.addElement(packet);
    }
    private static String decodeString(byte[] data) {
		// Uses the same checksum-trailer layout as MenuScreen2.decodeString. Because the key array
		// here is empty, the length check returns "" before any data is read.
		int len = data.length - 2;
		byte[] rawKey = new byte[] {};
		if (rawKey.length == 0) return "";
		byte[] destBuf = new byte[len];
		for (int i = 0; i < len; i++) {
			destBuf[i] = (byte) (((data[i] & 0xFF) ^ (((i * 13) & 0xFF)) ^ (rawKey[((i * 7) + 3 & 0xF)] & 0xFF)) - (rawKey[i & 0xF] & 0xFF) & 0xFF);
		}
		int verify = 0;
		for (int i = 0; i < len; i++) {
			verify = (((verify * 31) + (destBuf[i] & 0xFF)) & 0xFFFF);
		}
		int expected = (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF));
		if (verify != expected) {
			return "";
		}
		try {
			return new String(destBuf, 0, len, "UTF-8");
		} catch (Exception e) {
        }
		return "";
	}
    public NetworkClient() {
        this.connecting = false;
        this.lastMessage = "";
        this.cipherKey = null;
        // The handler gets this client at construction; cipherKey stays null until it is set
        // elsewhere.
        this.handler = new MessageSender(this);
    }
    /**
     * Start connecting to the given server host unless already connected or logged in.
     */
    public final void connectTo(String host) {
        System.out.println(NetworkClient.logPrefixKey + host + ":" + GameMidlet.currentId);
        // Does nothing while already connected or logged in. Otherwise it clears the encrypted
        // flag and the socket so the new link starts in plain text.
        if(!this.connected && !this.loggedIn) {
            this.encrypted = false;
            this.socket = null;
            this.checkThread = new Thread(new ConnectRunnable(this, host));
            SmsLauncher.startWorker();
        }
    }
    /**
     * Emergency close: drop streams and stop threads.
     */
    static void disconnect(NetworkClient client) {
         client.closeStreams();
     }
    static void setQueue(NetworkClient client, SyncVector queue) {
        // closeStreams empties this queue, so a queue must be set before any disconnect.
        client.queue = queue;
    }
    static SyncVector getQueue(NetworkClient client) {
        return client.queue;
    }
    static void setOutput(NetworkClient client, DataOutputStream output) {
        client.output = output;
    }
    /**
     * XOR a byte with the next byte of the cipher key (incoming stream).
     */
    static byte nextCipherByte(NetworkClient client, byte value) {
         // Uses the key byte at the current read position, then advances. For example, with a
         // four-byte key, position 3 uses key[3] and then wraps to 0.
         byte keyByte = client.cipherKey[client.decryptIndex++];
         byte result = ((byte)(keyByte & 0xFF ^ value & 0xFF));
         if(client.decryptIndex >= client.cipherKey.length) {
             client.decryptIndex %= client.cipherKey.length;
          }
         return result;
     }

    /**
     * Encrypt a byte for the outgoing stream.
     */
    private byte encryptByte(byte value) {
        int cipherVal=this.cipherKey[this.encryptIndex++];
        // Masks the sign-extended key byte to 0..255 before the XOR.
        cipherVal&=0xFF;

        byte b = (byte)(cipherVal^ (value&0xFF));
        if(this.encryptIndex>=this.cipherKey.length)
            this.encryptIndex%=this.cipherKey.length;

        return b;
    }
    /**
     * Synchronized so that frames from different threads do not interleave and the write position
     * stays in step with the bytes actually sent.
     */
    private synchronized void sendPacket(DataPacket packet) {
         byte[] data = packet.toBytes();
         try {
             if(this.encrypted) {
                 // The type byte is always the first byte to consume a key position in each frame.
                 byte typeByte = this.encryptByte(packet.type);
                 this.output.writeByte(typeByte);
              }
             else {
                 this.output.writeByte(packet.type);
              }
             new StringBuffer(NetworkClient.bufferKey).append(packet.type);
             if(data == null) {
                 // An empty payload sends a plain zero length, even when encrypted.
                 this.output.writeShort(0);
                 this.bytesSent += 5;
             }
             else {
                 int length = data.length;
                 // Type -31 sends its length in plain text, so those two bytes do not advance the
                 // key position.
                 if(packet.type != -31 && this.encrypted) {
                     byte lengthByte = this.encryptByte(((byte)(length >> 8)));
                     this.output.writeByte(lengthByte);
                     lengthByte = this.encryptByte(((byte)length));
                     this.output.writeByte(lengthByte);
                 }
                 else {
                     this.output.writeShort(length);
                 }

                 if(this.encrypted) {
                     for(int i = 0; i < data.length; ++i) {
                         // Encrypts the array returned by toBytes in place.
                         data[i] = this.encryptByte(data[i]);
                     }
                     this.output.write(data);
                 }
                 else {
                     this.output.write(data);
                 }

                 // Counts a fixed 5 bytes on top of the payload for every packet.
                 this.bytesSent += data.length + 5;
             }

             this.output.flush();
         }
         catch(IOException e) {
             // Write errors are printed and not rethrown, so callers cannot tell whether a send
             // failed.
             e.printStackTrace();
         }
      }
     static void sendPacketFor(NetworkClient client, DataPacket packet) {
        client.sendPacket(packet);
    }
    private void closeStreams() {
        // Resets the cipher state first, so the next connection starts unencrypted at key position
        // 0.
        this.cipherKey = null;
        this.decryptIndex = 0;
        this.encryptIndex = 0;
        this.encrypted = false;
        this.connected = false;
        this.loggedIn = false;
        this.queue.removeAllElements();

        // An exception from any close skips the remaining steps and is printed.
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

            if (this.readerThread != null) {
                if (this.readerThread.isAlive()) {
                    this.readerThread.interrupt();
                }

                this.readerThread = null;
            }

            if (this.writerThread != null) {
                if (this.writerThread.isAlive()) {
                    this.writerThread.interrupt();
                }

                this.writerThread = null;
            }

            if (this.checkThread != null) {
                if (this.checkThread.isAlive()) {
                    this.checkThread.interrupt();
                }

                this.checkThread = null;
            }

            if (this.connectThread != null) {
                if (this.connectThread.isAlive()) {
                    this.connectThread.interrupt();
                }

                this.connectThread = null;
            }

            // Asks for garbage collection after the socket, streams and threads are released.
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    public final void setListener(ImageDecoder listener) {
        this.listener = listener;
    }
    static MessageSender getHandler(NetworkClient client) {
        return client.handler;
    }
    public final boolean isConnected() {
        return this.connected;
    }

    public final void reset() {
        // Stops AutoPlayer before the link goes down.
        AutoPlayer.instance.stop();
        this.closeStreams();
    }
    public static NetworkClient getInstance() {
        return NetworkClient.instance;
    }

    static  {
        // initStrings runs before the instance is built, so the strings are set before any
        // instance method can use them.
        NetworkClient.initStrings();
        NetworkClient.instance = new NetworkClient();
        new SyncVector();
    }
    private static void initStrings() {
        NetworkClient.logPrefixKey = NetworkClient.decodeString(new byte[]{});
        NetworkClient.bufferKey = NetworkClient.decodeString(new byte[]{});
    }

}
