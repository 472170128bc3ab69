package game2;

/** Receives the action of a pressed MenuItem (soft key, list row, dialog button). */
public interface Callback {
    void onAction(int id, Object payload);
}
