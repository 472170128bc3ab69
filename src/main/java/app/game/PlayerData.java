/*
 * Holds an owner, label, size and count; label starts as "" not null.
 */
package app.game;

public final class PlayerData
{
	public Unit owner;
	public String label;
	public int height;
	public int width;
	public int count;

	static
	{
		new SyncVector();
	}

	public PlayerData()
	{
		label = "";
	}
}
