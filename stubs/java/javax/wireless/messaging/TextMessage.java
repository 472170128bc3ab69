/* Stand-in for the SMS API (JSR 120): see MessageConnection. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
