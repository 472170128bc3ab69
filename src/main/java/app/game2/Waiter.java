package app.game2;

//Shared monitor with flagged waits and notifies
public final class Waiter {
    public static boolean enabled;
    private static boolean phaseThree;
    private static boolean phaseOne;
    private static boolean phaseTwo;
    private static Object monitor;
    public static boolean busy;
    
    static {
        enabled = false;
        busy = false;
        phaseThree = false;
        phaseOne = false;
        phaseTwo = false;
        monitor = new Object();
        new ObjectList();
    }
    
    /**
     * Notify phase two
     * Notify all threads waiting on the monitor if the flag is set
     */
    public static void notifyPhaseTwo() {
        if(phaseTwo) {
            //lock monitor
            synchronized(monitor) {
                //notify all
                monitor.notifyAll();
            }
            //set flag
            phaseTwo = false;
        }
    }
    
    //wait phase two
    public static void waitPhaseTwo() {
        //set flag
        phaseTwo = true;
        //wait
        synchronized(monitor) {
            try {
                monitor.wait(3000L);
            } catch(InterruptedException ex) {
            }
        }
    }
    
    //Wait phase three
    public static void waitPhaseThree() {
        //set flag
        phaseThree = true;
        //wait for 2 seconds
        synchronized(monitor) {
            try {
                monitor.wait(2000L);
            } catch(InterruptedException ex) {
            }
        }
    }
    
    public static boolean allQueuedPresent() {
        //loop through
        for(int i = 0; i < GameBot.requiredNames.size(); i++) {
            //get name
            String name = (String)GameBot.requiredNames.elementAt(i);
            //find any party member that matches name
            boolean matched = false;
            for(int j = 0; j < Session.partyMembers.size(); j++) {
                if(((PartyMember)Session.partyMembers.elementAt(j)).label.equals(name)) {
                    matched = true;
                    break;
                }
            }
            //if none matched, return false
            if(!matched) return false;
        }
        return true;
    }

    //Wait on monitor up to the given time
    public static void waitFor(long timeout) {
        synchronized(monitor) {
            try {
                monitor.wait(timeout);
            } catch(InterruptedException ex) {
            }
        }
    }

    public static void waitBriefly() {
        synchronized(monitor) {
            try {
                monitor.wait(2000);
            } catch(InterruptedException ex) {
            }
        }
    }


    //notify phase three
    public static void notifyPhaseThree() {
        //if flag phase three set
        if(phaseThree) {
            //lock monitor
            synchronized(monitor) {
                //notify all
                monitor.notifyAll();
            }
            //set flag
            phaseThree = false;
        }
    }
    public static boolean waitShortly() {
        long currentTime = System.currentTimeMillis();
        synchronized(monitor) {
            try {
                monitor.wait(2000L);
            } catch(InterruptedException ex) {
            }
        }
        if(System.currentTimeMillis() - currentTime < 2000L) {
            return true;
        } else {
            return false;
        }
    }

    //Wait phase one
    public static void waitPhaseOne() {
        //set flag to true
        phaseOne = true;
        //wait 2 seconds
        synchronized(monitor) {
            try {
                monitor.wait(2000L);
            } catch(InterruptedException ex) {
            }
        }
    }
    

    //Notify phase one if flag set
    public static void notifyPhaseOne() {
        //if flag is set
        if(phaseOne) {
            //lock monitor
            synchronized(monitor) {
                //notify all
                monitor.notifyAll();
            }
            //reset flag
            phaseOne = false;
        }
    }

    //Notify busy
    public static void notifyBusy() {
        if(busy) {
            synchronized(monitor) {
                monitor.notifyAll();
            }
            busy = false;
        }
    }

    //Wait busy and return true if woken early
    public static boolean waitBusy() {
        //set flag busy
        busy = true;
        //wait 350 ms
        long currentTime = System.currentTimeMillis();
        synchronized(monitor) {
            try {
                monitor.wait(350L);
            } catch(InterruptedException ex) {
            }
        }
        //if woken before 350ms, return true
        if(System.currentTimeMillis() - currentTime < 350L) {
            return true;
        } else {
            return false;
        }
    }
 
}
