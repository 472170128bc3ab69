/*
 * Stand-in for the SMS API (JSR 120), which no served package gives. Only the members the clients call.
 * Premium SMS is a billing service: nothing here sends, and the device opens no "sms://" connection,
 * so a client's own failure path runs (unpaid).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
