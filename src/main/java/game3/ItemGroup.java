/*
 * Holds a name, a size value and an array of LevelData entries.
 */
package game3;

public final class ItemGroup {
	public String name;
	public int size;
	public LevelData[] items;

	static {
		new ObjectList();
	}
}
