package app.game3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetConnection {

	protected static NetConnection				instance;

	long lastActivity;
	public SocketConnection socket;
	private DataOutputStream output;
	public DataInputStream input;
	public Thread readerThread;
	public Thread writerThread;
	public Thread connectThread;
	public Thread keepAliveThread;
	private SyncVector pendingQueue;

	public ImageDecoder listener;
	public String token;

	private byte readIndex;
	private byte writeIndex;
	public byte[] cipherKey;
	public int bytesSent;

	public int state;

	private boolean closing = false;
	public static boolean debugEnabled;
	public boolean ready;
	public boolean loggedIn;
	boolean encrypted;

	private static String						connectLogPrefix;
	private static String						logPrefix;
	
	private static void initStrings() {
		NetConnection.connectLogPrefix = decodeString(new byte[] {});
		NetConnection.logPrefix = decodeString(new byte[] {});
	}

	static {
		NetConnection.initStrings();
		NetConnection.instance = new NetConnection();
		new SyncVector();
	}

	private final SendLoop		packetHandler;

	public NetConnection() {
		this.packetHandler = new SendLoop(this);
		this.cipherKey = null;
		this.token = "";
	}

	public final void enqueue(final PacketStream packetStream) {
		this.packetHandler.owner.pendingQueue.addElement(packetStream);
	}


	private static String decodeString(byte[] data) {
		byte[] cipherKey = new byte[] {};
		if (cipherKey.length == 0) return "";
		final int contentLength = data.length - 2;
		byte[] array = new byte[contentLength];
		final int seed = 13;
		final int mult = 7;
		final int mask = 15;
		for (int i = 0; i < contentLength; ++i) {
			array[i] = (byte) ((((data[i] & 0xFF) ^ (i
					* seed & 0xFF)) ^ (cipherKey[i
					* mult + 3 & mask] & 0xFF)) - (cipherKey[i & mask] & 0xFF));
		}
		int checksum = 0;
		for (int j = 0; j < contentLength; ++j) {
			checksum = (checksum * 31 + (array[j] & 0xFF) & 0xFFFF);
		}
	 
		final int ch = ((data[contentLength] & 0xFF) << 8)| (data[contentLength + 1] & 0xFF);
		if (checksum != ch)
			return "";
		
		try{
			final String arrays = new String(array, 0, contentLength, "UTF-8");
			return arrays;
		}catch(Exception e){
			return "";
		}
	}

	static void closeFrom(final NetConnection netConnection) {
		netConnection.closeStreams();
	}

	private void closeStreams() {
		this.cipherKey = null;
		this.writeIndex = 0;
		this.readIndex = 0;
		this.encrypted = false;
		this.ready = false;
		this.loggedIn = false;
		this.pendingQueue.removeAllElements();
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
		} catch (Exception socketEx) {
			socketEx.printStackTrace();
		}
	}

	static byte encryptByte(final NetConnection netConnection, final byte b) {
 
		final byte b2 = (byte) (netConnection.cipherKey[netConnection.readIndex++] & 0xFF ^ b & 0xFF);
		if (netConnection.readIndex >= netConnection.cipherKey.length) {
			netConnection.readIndex %= netConnection.cipherKey.length;
		}
		return b2;
	}

	private synchronized void sendPacket(final PacketStream packetStream) {
		final byte[] toBytes = packetStream.toBytes();
		try {
			if (this.encrypted) {
				this.output.writeByte(encryptByte(packetStream.type));
			} else {
				this.output.writeByte(packetStream.type);
			}
			
			new StringBuffer(NetConnection.logPrefix).append(
					packetStream.type);
			
			if (toBytes == null) {
				this.output.writeShort(0);
				this.bytesSent += 5;
			} else {
				final int length = toBytes.length;
				if (packetStream.type != -31 && this.encrypted) {
					this.output.writeByte(encryptByte((byte) (length >> 8)));
					this.output.writeByte(encryptByte((byte) length));
				} else {
					this.output.writeShort(length);
				}
				if (this.encrypted) {
					for (int i = 0; i < toBytes.length; ++i) {
						toBytes[i] = encryptByte(toBytes[i]);
					}
				}
				this.output.write(toBytes);
				
				this.bytesSent += 5 + toBytes.length;
			}
			this.output.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void connect(final String region) {
		System.out.println(new StringBuilder(NetConnection.connectLogPrefix)
				.append(region).append(":").append(GameMidlet.currentRegion)
				.toString());

		if (this.ready || this.loggedIn) {
			return;
		}
		this.encrypted = false;
		this.socket = null;
		this.connectThread = new Thread(new ConnectTask(this, region));
		SmsLauncher.startWorker();
	}

	final static SendLoop getPacketHandler(final NetConnection netConnection) {
		return netConnection.packetHandler;
	}

	static void setOutput(final NetConnection netConnection, DataOutputStream dataOutputStream) {
		netConnection.output = dataOutputStream;
	}

	static SyncVector getQueue(final NetConnection netConnection) {
		return netConnection.pendingQueue;
	}

	static void sendVia(final NetConnection netConnection, final PacketStream packetStream) {
		netConnection.sendPacket(packetStream);
	}

	public final void setListener(final ImageDecoder imagedecoder) {
		this.listener = imagedecoder;
	}

	public final boolean isReady() {
		return this.ready;
	}

	public static NetConnection getInstance() {
		return NetConnection.instance;
	}


	static void setQueue(final NetConnection netConnection, final SyncVector set) {
		netConnection.pendingQueue = set;
	}

	public final void onDisconnect() {
		GameScreen.instance.handleDisconnect();
		this.closeStreams();
	}

	private byte encryptByte(final byte b) {
		final byte b2 = (byte) (this.cipherKey[this.writeIndex++] & 0xFF ^ b & 0xFF);
		if (this.writeIndex >= this.cipherKey.length) {
			this.writeIndex %= this.cipherKey.length;
		}
		return b2;
	}
}
