/*
 * Coordinates threads through one shared monitor: each wait method parks on it with a timeout, and
 * each wake method notifies all waiters. Four flags pair waits with wakes; a wait sets its flag,
 * and its wake notifies only while that flag is set, then clears it. Because all waiters share the
 * monitor, any wake releases every waiting thread, not just the matching kind. clearWait drops all
 * flags and wakes everyone.
 */
package game2;

public class WaitLock {
	/**
	 * Shared monitor to coordinate wake-up events between attack/move threads.
	 */
	private static Object monitor = new Object();
	/**
	 * Not read in this class; clearWait resets it to false.
	 */
	public static boolean busy = false;
	// Requested actions for the attack/resume wake-up loop.
	public static boolean attackRequested = false;
	private static boolean moveRequested = false;
	private static boolean pauseRequested = false;

	public static void sleepShort() {
		sleepRequested = true;
		synchronized (monitor) {
			try {
				// The 3000 ms timeout ends the wait when no wakeSleeper arrives.
				monitor.wait(3000L);
			} catch (InterruptedException ie) {

			}

		}
	}

	private static boolean sleepRequested = false;

	public static void wakeSleeper() {
		// Wake the short-sleep waiters, if any.
		if (sleepRequested) {
			// Lock discipline: notify under monitor.
			synchronized (monitor) {
				monitor.notifyAll();
			}

			// The flag is cleared after the notify, so a second wake with no new wait does
			// nothing.
			sleepRequested = false;
		}
	}

	public static void wakeAttack() {
		if (attackRequested) {
			synchronized (monitor) {
				monitor.notifyAll();
			}

			attackRequested = false;
		}

	}

	public static void waitForMove() {
		moveRequested = true;
		// Lock discipline: wait under shared monitor.
		synchronized (monitor) {
			try {
				monitor.wait(2000L);
			} catch (InterruptedException ie) {
			}

		}
	}

	public static void waitMillis(long millis) {
		synchronized (monitor) {
			try {
				monitor.wait(millis);
			} catch (InterruptedException ie) {

			}
		}
	}

	public static void wakeMover() {
		if (moveRequested) {
			synchronized (monitor) {
				monitor.notifyAll();
			}

			moveRequested = false;
		}
	}

	public static void wakeResumer() {
		// Wake threads waiting for pause/resume events.
		if (pauseRequested) {
			synchronized (monitor) {
				monitor.notifyAll();
			}

			pauseRequested = false;
		}
	}

	public static void waitForResume() {
		pauseRequested = true;
		synchronized (monitor) {
			try {
				monitor.wait(2000L);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * True only if every allowed name matches some party entry's label; an empty allowed list
	 * gives true.
	 */
	public static boolean allNamesPresent() {
		for (int index = 0; index < AutoPlayer.allowedNames.size(); index++) {
			String label = (String) AutoPlayer.allowedNames.elementAt(index);
			boolean found = false;
			for (int owner = 0; owner < World.mapOwners.size(); owner++) {
				MapOwner mapOwner = (MapOwner) World.mapOwners.elementAt(owner);
				if (mapOwner.label.equals(label)) {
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

	public static boolean waitAttackTurn() {
		attackRequested = true;
		long startMs = System.currentTimeMillis();
		synchronized (monitor) {
			try {
				monitor.wait(350L);
			} catch (InterruptedException ie) {

			}
		}

		// True means a notify ended the wait early; e.g. a wake after 120 ms returns true, while
		// the full 350 ms timeout returns false.
		return System.currentTimeMillis() - startMs < 350L;
	}

	public static void waitTwoSeconds() {
		synchronized (monitor) {
			try {
				monitor.wait(2000L);
			} catch (InterruptedException ie) {
			}
		}
	}

	public static boolean waitTwoSecondsCheck() {
		long startMs = System.currentTimeMillis();
		synchronized (monitor) {
			try {
				monitor.wait(2000L);
			} catch (InterruptedException ie) {
			}
		}

		// The same test with a 2000 ms limit: true when woken before it elapses.
		return System.currentTimeMillis() - startMs < 2000L;
	}

	static {
		new InitHook();
	}

	/** Drops every pending wait and wakes whoever waits. */
	public static void clearWait() {
		busy = false;
		attackRequested = false;
		moveRequested = false;
		pauseRequested = false;
		sleepRequested = false;
		// The notify runs after all flags are cleared, so later wake calls find nothing pending.
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}
}
