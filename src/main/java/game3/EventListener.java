/*
 * Callback that receives an integer event id with an arbitrary payload.
 */
package game3;

public interface EventListener{
    public void onEvent(int eventId,Object payload);
}
