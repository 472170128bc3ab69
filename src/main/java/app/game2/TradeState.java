package app.game2;

// A trade in progress: the phase the server reports, what this client asked for (request) and the answer (response).
public final class TradeState {
    public int phase;
    public int request;
    public int response;
}
