/*
 * Provides timed waits on one shared monitor. Some waits set a flag first, and the matching wake
 * method notifies only when its flag is set, then clears it. Because every wake calls notifyAll on
 * the same monitor, it ends all current waits, not only the one whose flag it checks. Two variants
 * report whether the wait ended before its timeout.
 */
package app.game3;

public final class WaitGate {
	
	public static boolean paused = false;
    private static Object monitor = new Object();
	public static boolean waitingForK = false;
	private static boolean waitingForQ = false;
	private static boolean waitingForB = false;
	private static boolean notifyPending = false;

	static {
		new SyncVector();
	}
	
	/**
	 * Wakes waiters only after waitLong has set the flag; the flag is cleared after the notify.
	 */
	public static void wakeIfPending() {
		if (notifyPending) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
			notifyPending = false;
		}
	}
	
	public static void waitLong() {
	    notifyPending = true;
	    synchronized (monitor) {
	      try {
	        monitor.wait(3000L);
	      } catch (InterruptedException e) {
	      }
	    }
	}
	
	public static void waitMedium() {
	    waitingForQ = true;
	    synchronized (monitor) {
	      try {
	        monitor.wait(2000L);
	      } catch (InterruptedException e) {
	      }
	    }
	}
	
	public static void waitMs(long milis) {
	    synchronized (monitor) {
	      try {
	        monitor.wait(milis);
	      } catch (InterruptedException e) {
	      }
	    }
	}
	
	/**
	 * True when the wait ended under 2000 ms, from any wake on the monitor; under Object.wait
	 * rules, a spurious wakeup also counts.
	 */
	public static boolean waitAndCheckElapsed() {
	    long before = System.currentTimeMillis();
	    synchronized (monitor) {
	      try {
	        monitor.wait(2000L);
	      } catch (InterruptedException e) {
	      }
	    }
	    if (System.currentTimeMillis() - before < 2000L)
	      return true;
	    return false;
	}

	public static void waitBriefly() {
		waitingForB = true;
		synchronized(monitor) {
			try {
				monitor.wait(2000L);
			} catch(InterruptedException e) {
				
			}
		}
	}

	/**
	 * True when every profile name matches some buddy's name; an empty profile list gives true.
	 */
	public static boolean allQueuedPresent() {
		for(int i = 0; i < BotController.profiles.size(); ++i) {
			boolean found = false;
			String playerName = (String)BotController.profiles.elementAt(i);
			for(int b = 0; b < Session.buddies.size(); ++b) {
				Buddy buddy = (Buddy)Session.buddies.elementAt(b);
				if(!buddy.name.equals(playerName))
					continue;
				
				found = true;
				break;
			}

			if(found)
				continue;
			
			return false;
		}
		return true;
	}

	public static void wakeIfQ() {
	    if (waitingForQ) {
	      synchronized (monitor) {
	        monitor.notifyAll();
	      }
	      waitingForQ = false;
	    }
	}
	
	public static void wakeIfB() {
		if(waitingForB) {
			synchronized(monitor) {
				monitor.notifyAll();
			}
			waitingForB = false;
		}
	}
	
	public static void wakeIfK() {
		if(waitingForK) {
			synchronized (monitor) {
				monitor.notifyAll();
			}
			waitingForK = false;
		}
	}
	
	/**
	 * Woken after 120 ms this returns true; timing out at 350 ms returns false.
	 */
	public static boolean waitShortAndCheck() {
		waitingForK = true;
		long startTime = System.currentTimeMillis();
		synchronized(monitor) {
			try {
				monitor.wait(350L);
			} catch(InterruptedException e) {
				
			}
		}
		
		if(System.currentTimeMillis() - startTime < 350L)
			return true;
		else  {
			return false;
		}
	}

	/**
	 * Waits up to 2 s without setting any flag, so only a wake method whose flag was set by
	 * another wait ends it early.
	 */
	public static void waitTwoSeconds() {
		synchronized(monitor) {
			try {
				monitor.wait(2000L);
			} catch(InterruptedException e) {
				
			}
		}
	}
}
