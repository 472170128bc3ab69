package app.game;

/**
 * Timed waits share one monitor, lock. Several wait methods first raise a flag, and the matching
 * wake method calls notifyAll only if that flag is set, then clears it. Because every wake
 * notifies the same lock, any wake releases all threads waiting in any method, including the
 * unflagged waitDefault, waitTimed and waitMs. sleepBriefly and waitTimed report whether they
 * returned before their timeout.
 */
public final class ThreadGate {
  public static boolean enabled = false;
  
  public static boolean sleeping = false;
  
  /**
   * Each flag is set before its waiter takes the lock. A wake that runs before the waiter reaches
   * wait() notifies nobody, clears the flag, and leaves the waiter to sit out its full timeout.
   */
  private static boolean shortWaitRequested = false;
  private static boolean wakeupRequested = false;
  private static boolean waitRequested = false;
  
  private static Object lock = new Object();
  
  static {
    new SyncVector();
  }
  
  public static boolean sleepBriefly() {
    sleeping = true;
    long start = System.currentTimeMillis();
    synchronized (lock) {
      
      try {
        lock.wait(350L);
      } catch (InterruptedException exception) {}
    } 
    // Returns true when woken early, for example at 120 ms, and false after the full 350 ms.
    return (System.currentTimeMillis() - start < 350L);
  }
  
  public static void waitForWake() {
    wakeupRequested = true;
    synchronized (lock) {
      
      try {
        lock.wait(2000L);
      } catch (InterruptedException exception) {}
    } 
  }
  
  public static void waitDefault() {
    synchronized (lock) {
      
      try {
        lock.wait(2000L);
      } catch (InterruptedException exception) {}
    } 
  }
  
  public static boolean waitTimed() {
    long start = System.currentTimeMillis();
    synchronized (lock) {
      
      try {
        lock.wait(2000L);
      } catch (InterruptedException exception) {}
    } 
    return (System.currentTimeMillis() - start < 2000L);
  }
  
  public static void wakeSleeping() {
    if (sleeping) {
      
      synchronized (lock) {
        
        lock.notifyAll();
      }  
      // Waiters that start after this need sleeping set again before a wake can reach them.
      sleeping = false;
    }
  }
  
  public static void wakeWakeup() {
    if (wakeupRequested) {
      
      synchronized (lock) {
        
        lock.notifyAll();
      }  
      wakeupRequested = false;
    }
  }
  public static void releaseWait() {
    if (waitRequested) {
      synchronized (lock) {
        
        lock.notifyAll();
      } 
      waitRequested = false;
    }
  }
  
  public static void waitMedium() {
    shortWaitRequested = true;
    synchronized (lock) {
      
      try {
        lock.wait(2000L);
      } catch (InterruptedException exception) {}
    } 
  }
  
  public static void wakeShortWait() {
    if (shortWaitRequested) {
      
      synchronized (lock) {
        
        lock.notifyAll();
      }  
      shortWaitRequested = false;
    }
  }
  
  /**
   * waitMs(0) waits until notified, with no timeout.
   */
  public static void waitMs(long millis) {
    synchronized (lock) {
      
      try {
        lock.wait(millis);
      } catch (InterruptedException exception) {}
    } 
  }
  
  public static void waitLong() {
    waitRequested = true;
    synchronized (lock) {
      
      try {
        lock.wait(3000L);
      } catch (InterruptedException exception) {}
    } 
  }
  
  /**
   * Returns true only if every friendList name appears in the roster; an empty friendList gives
   * true.
   */
  public static boolean allNamesPresent() {
    for (int i = 0; i < GameLoop.friendList.size(); i++) {
      
      String name = (String)GameLoop.friendList.elementAt(i);
      boolean found = false;
      for (int j = 0; j < Game.roster.size(); j++) {
        if (((RosterEntry)Game.roster.elementAt(j)).name.equals(name)) {
          
          found = true;
          break;
        } 
      } 
      if (!found)
        return false; 
    } 
    return true;
  }
}
