package app.game;

/** Receives the action of a Button: its action id and its data. */
public interface Listener {
    void onEvent(int actionId, Object data);
}
