package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends a text message on its own thread, then fires the button for sent or for failed. */
public final class SmsLauncher implements Runnable {
	private final String recipient;
	private final String text;
	private final MenuButton onSent;
	private final MenuButton onFailed;

	private SmsLauncher(String recipient, String text, MenuButton onSent, MenuButton onFailed) {
		this.recipient = recipient;
		this.text = text;
		this.onSent = onSent;
		this.onFailed = onFailed;
	}

	public static void sendSms(String recipient, String text, MenuButton onSent, MenuButton onFailed) {
		new Thread(new SmsLauncher(recipient, text, onSent, onFailed)).start();
	}

	public final void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + this.recipient);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setPayloadText(this.text);
			connection.send(message);
			this.onSent.fire();
		} catch (Throwable e) {
			this.onFailed.fire();
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
