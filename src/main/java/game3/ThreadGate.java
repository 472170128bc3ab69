/*
 * Coordinates timed waits on one static monitor. Each wait method blocks on it for a fixed time,
 * and most first set a pending flag. The matching release method notifies only if its flag is set,
 * then clears it. Because every wait shares the monitor, any release wakes all waiters, not just
 * its partner. waitAndCheckElapsed and waitBriefly report whether they were woken early.
 */
package game3;

public final class ThreadGate {
	private static java.lang.Object monitor;

	/**
	 * Set by waitAndSetWaitPending and cleared by releaseWait.
	 */
	private static boolean waitPending;

	private static boolean sleepPending;

	private static boolean delayPending;

	public ThreadGate() {
		super();
	}

	/**
	 * Sets no flag, so it is woken early only when some other flag happens to be set and its
	 * release runs.
	 */
	public static void waitTwoSeconds() {
		synchronized (monitor) {
			try {
				monitor.wait(2000);
			} catch (InterruptedException ignored) {
			}
		}
	}

	static {
		waitPending = false;
		sleepPending = false;
		delayPending = false;
		monitor = new Object();
		new ObjectList();
	}

	public static boolean paused = false;

	/**
	 * Pairs with waitThreeSeconds; does nothing unless that wait has set delayPending.
	 */
	public static void releaseDelay() {
		if (delayPending) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
			delayPending = false;
		}
	}

	public static void waitThreeSeconds() {
		delayPending = true;
		synchronized (monitor) {
			try {
				monitor.wait(3000);
			} catch (InterruptedException ignored) {
			}
		}
	}

	public static void waitAndSetWaitPending() {
		waitPending = true;
		synchronized (monitor) {
			try {
				monitor.wait(2000);
			} catch (InterruptedException ignored) {
			}
		}
	}

	public static void waitMillis(long ms) {
		synchronized (monitor) {
			try {
				monitor.wait(ms);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * Returns true when woken before 2000 ms. For example, a notify after 800 ms gives true, and a
	 * full timeout gives false.
	 */
	public static boolean waitAndCheckElapsed() {
		long start = System.currentTimeMillis();
		synchronized (monitor) {
			try {
				monitor.wait(2000);
			} catch (InterruptedException ignored) {
			}
		}
		long elapsed = System.currentTimeMillis() - start;
		if (elapsed < 2000)
			return true;
		return false;
	}

	public static void waitAndSetSleepPending() {
		sleepPending = true;
		synchronized (monitor) {
			try {
				monitor.wait(2000);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * True when every name in nameList matches some party member's label exactly. An empty
	 * nameList gives true.
	 */
	public static boolean allPlayersOnline() {
		for (int i = 0; i < BotController.nameList.size(); i++) {
			String name = (String) BotController.nameList.elementAt(i);
			boolean found = false;
			for (int j = 0; j < Game.partyMembers.size(); j++) {
				Npc member = (Npc) Game.partyMembers.elementAt(j);
				if (member.label.equals(name)) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	/**
     * Wakes the threads waiting on the monitor if a wait is pending and
     * clears the wait flag.
     */
	public static void releaseWait() {
		if (waitPending) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
			waitPending = false;
		}
	}

	public static void wakeSleepers() {
		if (sleepPending) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
			sleepPending = false;
		}
	}

	public static boolean interruptPending = false;

	public static void wakeInterrupt() {
		if (interruptPending) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
			interruptPending = false;
		}
	}

	/**
	 * Sets interruptPending so that wakeInterrupt can end the 350 ms wait early; returns true if
	 * it was woken before the wait ran out.
	 */
	public static boolean waitBriefly() {
		interruptPending = true;
		long start = System.currentTimeMillis();
		synchronized (monitor) {
			try {
				monitor.wait(350);
			} catch (InterruptedException ignored) {
			}
		}
		long elapsed = System.currentTimeMillis() - start;
		if (elapsed < 350)
			return true;
		return false;
	}
}
