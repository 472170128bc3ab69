package game2;

/** Travels to a map on its own thread: asks for the way until the player is there or a minute has gone. */
public final class TravelRunner implements Runnable {
    private final int destination;

    public TravelRunner(int destination) {
        this.destination = destination;
    }

    public final void run() {
        long end = System.currentTimeMillis() + 60000L;
        while (!Config.travelTo(this.destination) && System.currentTimeMillis() < end) {
            GameController.sleep(500L);
        }
        AutoPlayer.showMessage(String.valueOf(Config.mapId));
    }
}
