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
        if (Connection.instance.closing) {
            try {
                Connection.instance.socket.close();
            }
            catch (Exception ignored) {
                // empty catch block
            }
            Connection.closed = true;
            Connection.instance.closing = false;
            Connection.instance.ready = false;
            Connection.instance.sessionHandler.onTimeout();
        }
    }
}
