/* Stand-in for the SMS API (JSR 120): see MessageConnection. */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
