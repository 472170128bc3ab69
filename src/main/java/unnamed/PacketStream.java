package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** One message: its command byte and payload, written by the senders or read by the dispatcher. */
public final class PacketStream {
	public final byte command;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	private DataInputStream input;
	private byte[] payload;

	static {
		new SyncList();
	}

	// a message to send
	public PacketStream(byte command) {
		this.command = command;
		this.buffer = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.buffer);
	}

	// a received message
	public PacketStream(byte command, byte[] payload) {
		this.command = command;
		this.payload = payload;
		this.input = new DataInputStream(new ByteArrayInputStream(payload));
	}

	public final DataOutputStream getDataOutput() {
		return this.output;
	}

	public final DataInputStream getDataInput() {
		return this.input;
	}

	// the payload: what was written so far, or what was received
	public final byte[] getData() {
		if (this.buffer != null) {
			return this.buffer.toByteArray();
		}
		return this.payload;
	}

	public final void close() {
		try {
			if (this.output != null) {
				this.output.close();
			}
			if (this.input != null) {
				this.input.close();
			}
		} catch (Exception e) {
		}
	}
}
