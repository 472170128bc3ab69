package game2;

/** Trades with the party leader again and again while trading is on (amounts between tradeLow and tradeHigh). */
public final class TradeRunner implements Runnable {
    public final void run() {
        while (AutoPlayer.trading && AutoPlayer.partyLeader != null) {
            AutoPlayer.tradeWith(AutoPlayer.partyLeader);
            GameController.sleep(AutoPlayer.tradeDelay > 0 ? AutoPlayer.tradeDelay : 1000L);
        }
    }
}
