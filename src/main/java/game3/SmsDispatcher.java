/*
 * Starts background threads: send runs an SmsSender for one text message, and startConnection
 * starts NetworkClient2's connect thread.
 */
package game3;

public final class SmsDispatcher {
    static {
        new ObjectList();
    }

    public static void send(String body, String address, UiElement onSuccess, UiElement onFailure) {
        new Thread(new SmsSender(address, body, address, onSuccess, onFailure)).start();
    }

    public static void startConnection() {
        NetworkClient2.instance.connectThread.start();
    }
}
