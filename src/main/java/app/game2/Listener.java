/*
 * Callback that receives an event id and an untyped payload.
 */
package app.game2;

public interface Listener {
    void onEvent(int eventId, Object data);
}
