package app.game;

/** Starts the worker thread the network manager prepared (its connect thread). */
public final class SmsLauncher {
    public static void startWorker() {
        Thread t = NetworkManager.getInstance().connectThread;
        if (t != null && !t.isAlive()) {
            t.start();
        }
    }
}
