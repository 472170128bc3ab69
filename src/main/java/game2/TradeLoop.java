package game2;

/** Trades with the party leader a given number of times, tradeDelay apart. */
public final class TradeLoop implements Runnable {
    private final int count;

    public TradeLoop(int count) {
        this.count = count;
    }

    public final void run() {
        for (int i = 0; i < this.count && AutoPlayer.partyLeader != null; i++) {
            AutoPlayer.tradeWith(AutoPlayer.partyLeader);
            GameController.sleep(AutoPlayer.tradeDelay);
        }
    }
}
