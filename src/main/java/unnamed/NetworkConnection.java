package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

import lib.Connector;

/**
 * The connection to the game server. Messages are queued and sent by a sender thread; a receiver thread reads
 * the server's messages and hands them to the PacketHandler. Frame: [command:1][length:2][payload]; once the
 * server's -27 key has arrived every byte is XORed with the key, one running index for each direction. The
 * connection is opened on the first message queued while there is none.
 */
public final class NetworkConnection implements Runnable {
	private static NetworkConnection instance;
	// connected and keyed: messages go out
	public volatile boolean ready;
	private volatile boolean connecting;
	private volatile boolean connected;
	private StreamConnection socket;
	private DataInputStream input;
	private DataOutputStream output;
	private byte[] key;
	private int sendIndex;
	private int receiveIndex;
	private final SyncList queue = new SyncList();
	private PacketHandler handler;
	// raised on each new connection so the threads of an old one stop
	private int generation;

	static {
		new SyncList();
	}

	public static NetworkConnection getInstance() {
		if (instance == null) {
			instance = new NetworkConnection();
		}
		return instance;
	}

	public final void setHandler(PacketHandler handler) {
		this.handler = handler;
	}

	public final boolean isReady() {
		return this.ready;
	}

	public final void queueMessage(PacketStream message) {
		synchronized (this.queue) {
			this.queue.addElement(message);
			this.queue.notifyAll();
		}
		synchronized (this) {
			if (!this.connected && !this.connecting) {
				this.connecting = true;
				new Thread(this).start();
			}
		}
	}

	// drops the connection and the messages still waiting, and wakes the tasks waiting on the server;
	// the next message opens a new connection
	public final void resetAndNotify() {
		close();
		synchronized (this.queue) {
			this.queue.removeAllElements();
		}
		BotController.wakeWaiters();
		SignalGate.notifyIfPending();
	}

	public final synchronized void close() {
		this.generation++;
		this.ready = false;
		this.connected = false;
		this.connecting = false;
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException e) {
		}
		this.socket = null;
		synchronized (this.queue) {
			this.queue.notifyAll();
		}
	}

	// connects, asks for the key and reads the server's messages until the connection ends
	public final void run() {
		int current = -1;
		try {
			synchronized (this) {
				current = this.generation;
				this.key = null;
				this.sendIndex = 0;
				this.receiveIndex = 0;
				this.socket = (StreamConnection) Connector.open("socket://" + GameMidlet.selectedServer);
				this.input = this.socket.openDataInputStream();
				this.output = this.socket.openDataOutputStream();
				this.connected = true;
				this.connecting = false;
			}
			write(new PacketStream((byte) -27));
			final int sender = current;
			new Thread(new Runnable() {
				public void run() {
					sendLoop(sender);
				}
			}).start();
			while (current == this.generation) {
				PacketStream message = readMessage();
				if (message.command == -27) {
					setKey(message.getData());
				} else if (this.handler != null) {
					try {
						this.handler.handle(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// a connection that failed or ended by itself (not one closed on purpose)
			boolean lost;
			synchronized (this) {
				lost = current == -1 || current == this.generation;
			}
			if (lost) {
				close();
				synchronized (this.queue) {
					this.queue.removeAllElements();
				}
				if (this.handler != null) {
					this.handler.onDisconnect();
				}
			}
		}
	}

	// [n:1][key:n]; each key byte is chained with the one before it
	private void setKey(byte[] data) {
		byte[] newKey = new byte[data[0]];
		System.arraycopy(data, 1, newKey, 0, newKey.length);
		for (int j = 0; j < newKey.length - 1; j++) {
			newKey[j + 1] ^= newKey[j];
		}
		synchronized (this) {
			this.key = newKey;
		}
		this.ready = true;
		synchronized (this.queue) {
			this.queue.notifyAll();
		}
	}

	private void sendLoop(int current) {
		while (current == this.generation) {
			PacketStream message = null;
			synchronized (this.queue) {
				if (!this.ready || this.queue.size() == 0) {
					try {
						this.queue.wait(1000L);
					} catch (InterruptedException e) {
					}
					continue;
				}
				message = (PacketStream) this.queue.elementAt(0);
				this.queue.removeElementAt(0);
			}
			try {
				write(message);
			} catch (IOException e) {
				close();
			}
		}
	}

	private synchronized void write(PacketStream message) throws IOException {
		byte[] data = message.getData();
		this.output.writeByte(encrypt(message.command));
		if (message.command == -31 && this.key != null) {
			this.output.writeShort(data.length);
		} else {
			this.output.writeByte(encrypt((byte) (data.length >> 8)));
			this.output.writeByte(encrypt((byte) data.length));
		}
		for (int i = 0; i < data.length; i++) {
			data[i] = encrypt(data[i]);
		}
		this.output.write(data);
		this.output.flush();
	}

	// [command:1][length:2][payload], or [-32][command:1][length:4][payload] for a long one
	private PacketStream readMessage() throws IOException {
		byte command = decrypt(this.input.readByte());
		int length;
		if (command == -32) {
			command = decrypt(this.input.readByte());
			length = 0;
			for (int i = 0; i < 4; i++) {
				length = (length << 8) | (decrypt(this.input.readByte()) & 0xFF);
			}
		} else {
			length = ((decrypt(this.input.readByte()) & 0xFF) << 8) | (decrypt(this.input.readByte()) & 0xFF);
		}
		byte[] payload = new byte[length];
		this.input.readFully(payload);
		for (int i = 0; i < length; i++) {
			payload[i] = decrypt(payload[i]);
		}
		return new PacketStream(command, payload);
	}

	private byte encrypt(byte value) {
		if (this.key == null || this.key.length == 0) {
			return value;
		}
		byte result = (byte) (value ^ this.key[this.sendIndex]);
		this.sendIndex = (this.sendIndex + 1) % this.key.length;
		return result;
	}

	private byte decrypt(byte value) {
		if (this.key == null || this.key.length == 0) {
			return value;
		}
		byte result = (byte) (value ^ this.key[this.receiveIndex]);
		this.receiveIndex = (this.receiveIndex + 1) % this.key.length;
		return result;
	}
}
