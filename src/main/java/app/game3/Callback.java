/*
 * Single-method listener that receives an integer event code and an arbitrary payload.
 */
package app.game3;

public abstract interface Callback
{
  public abstract void onEvent(int code, Object data);
}
