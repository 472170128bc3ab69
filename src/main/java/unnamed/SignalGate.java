/*
 * Timed waits on one shared monitor, paired with flag-guarded wake-ups. Most waiting methods first
 * set their own flag (notifyPending, pendingReset, interruptRequested or busyFlag), and the
 * matching notify method wakes waiters only when that flag is set, then clears it. A wait ends on
 * timeout, on a notify or on an interrupt, which is swallowed. Because every wait shares one
 * monitor, any of these notifies wakes all current waiters, not only the one whose flag was set.
 */
package unnamed;

public final class SignalGate {
	
	public static boolean enabled;
	
	private static boolean notifyPending;
	
	private static boolean interruptRequested;
	
	private static boolean pendingReset;
	
	private static Object monitor;
	
	public static boolean busyFlag;
    
    /**
     * The flag is cleared only after notifyAll, so a call made while no wait flag is set does
     * nothing.
     */
    public static void notifyIfPending() {
        if (SignalGate.notifyPending) {
            synchronized (SignalGate.monitor) {
            	monitor.notifyAll();
            }
            SignalGate.notifyPending = false;
        }
    }
    
    public static void waitForSignal3s() {
    	SignalGate.notifyPending = true;
        synchronized (SignalGate.monitor) {
            try {
                monitor.wait(3000L);
            } catch (InterruptedException ex) {}
        }
    }
    
    public static void waitForSignal2s() {
    	SignalGate.pendingReset = true;
        synchronized (SignalGate.monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {}
        }
    }
    
    public static void waitMillis(final long millis) {
        synchronized (SignalGate.monitor) {
            try {
                SignalGate.monitor.wait(millis);
            }
            catch (InterruptedException ex) {}
        }
    }
    
    /**
     * Returns true if woken before the full two seconds: a notify after 500 ms gives 500 < 2000,
     * true, while a timeout gives false.
     */
    public static boolean waitReturnedEarly() {
        final long startMs = System.currentTimeMillis();
        synchronized (SignalGate.monitor) {
            try {
                SignalGate.monitor.wait(2000L);
            }
            catch (InterruptedException ex) {}
        }
        return System.currentTimeMillis() - startMs < 2000L;
    }
    
    public static void waitWithInterruptFlag() {
    	SignalGate.interruptRequested = true;
        synchronized (SignalGate.monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {}
        }
    }
    
    /**
     * Each queued name must equal the label of some ally. The first missing name returns false,
     * and an empty queue returns true.
     */
    public static boolean areAllQueuedPresent() {
        for (int i = 0; i < GameBot.requiredNames.size(); ++i) {
            final String name = (String)GameBot.requiredNames.elementAt(i);
            boolean found = false;
            for (int j = 0; j < World.allies.size(); ++j) {
                if (((Ally)World.allies.elementAt(j)).label.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
    
    public static void notifyIfPendingReset() {
        if (SignalGate.pendingReset) {
            synchronized (SignalGate.monitor) {
            	monitor.notifyAll();
            }
            SignalGate.pendingReset = false;
        }
    }
    
    public static void notifyIfInterruptRequested() {
        if (SignalGate.interruptRequested) {
            synchronized (SignalGate.monitor) {
            	monitor.notifyAll();
            }
            SignalGate.interruptRequested = false;
        }
    }
    
    public static void clearBusyAndNotify() {
        if (SignalGate.busyFlag) {
            synchronized (SignalGate.monitor) {
            	monitor.notifyAll();
            }
            SignalGate.busyFlag = false;
        }
    }
    
    /**
     * Sets busyFlag so clearBusyAndNotify can end the 350 ms wait. It returns true if the wait
     * ended before 350 ms had passed.
     */
    public static boolean waitBriefly() {
        SignalGate.busyFlag = true;
        final long startMs = System.currentTimeMillis();
        synchronized (SignalGate.monitor) {
            try {
                monitor.wait(350L);
            } catch (InterruptedException ex) {}
        }
        return System.currentTimeMillis() - startMs < 350L;
    }
    
    static {
        SignalGate.enabled = false;
        SignalGate.notifyPending = false;
        SignalGate.pendingReset = false;
        SignalGate.interruptRequested = false;
        SignalGate.busyFlag = false;
        // The monitor is created here, so every wait and notify method can use it once the class
        // has loaded.
        SignalGate.monitor = new Object();
        new SyncList();
    }
    
	/**
	 * Sets no flag, so it ends early only when a notify triggered by another method's flag
	 * arrives, or on an interrupt.
	 */
	public static void waitTwoSeconds() {
		synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ex) {}
        }
	}
   
}
