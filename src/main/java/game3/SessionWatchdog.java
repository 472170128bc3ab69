package game3;

final class SessionWatchdog
implements Runnable {
    static {
        new ObjectList();
    }

    SessionWatchdog() {
    }

    // Forces the connection closed if it is still marked as closing after the wait.
    public final void run() {
        try {
            Thread.sleep(20000L);
        }
        catch (InterruptedException ignored) {
            // empty catch block
        }
        if (NetworkClient2.instance.closing) {
            try {
                NetworkClient2.instance.socket.close();
            }
            catch (Exception ignored) {
                // empty catch block
            }
            NetworkClient2.closed = true;
            NetworkClient2.instance.closing = false;
            NetworkClient2.instance.ready = false;
            NetworkClient2.instance.listener.onTimeout();
        }
    }
}
