/*
 * Holds a name, an array of `UnitType` entries and a separate count field that the code does not
 * derive from the array.
 */
package app.game3;

public final class LevelInfo2 {
	public String name;
	public UnitType[] entries;
	public int count;

	static {
		new SyncVector();
	}

}
