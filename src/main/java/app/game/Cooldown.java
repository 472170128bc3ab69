/*
 * Holds a countdown state: remaining starts equal to duration, done starts false, and retries
 * defaults to 3.
 */
package app.game;

public final class Cooldown
{
	public int x;
	public boolean done;
	public int retries = 3;
	public int duration;
	public int remaining;

	static
	{
		new SyncVector();
	}

	public Cooldown(int x, int duration)
	{
		this.x = x;
		this.duration = duration;
		remaining = duration;
		done = false;
	}
}
