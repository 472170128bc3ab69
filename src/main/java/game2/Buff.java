/*
 * Holds one timed modifier: its definition from the shared skillDefs table, an amount, a tick
 * interval and a duration.
 */
package game2;

public final class Buff 
{
	public Modifier kind;
	public int amount;
	public int interval;
	public short duration;
	public static Modifier[] skillDefs;
	
	static {
		new SyncVector();
	}
	
	public Buff( final byte type, final int amount, final int time, final short duration )
	{
		// The type byte indexes the static skillDefs table, so that table must be filled before
		// any Buff is built.
		this.kind = Buff.skillDefs[type];
		this.amount = amount;
		// Milliseconds become whole seconds, rounded down: 1500 gives 1, and anything under 1000
		// gives 0.
		this.interval = time / 1000;
		this.duration = duration;
	}
}
