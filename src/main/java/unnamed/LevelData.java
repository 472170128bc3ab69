package unnamed;

/** A friend-list entry: the friend's name and id. */
public final class LevelData {
	public String name;
	public short flagsShort;

	public LevelData(String name, short flagsShort) {
		this.name = name;
		this.flagsShort = flagsShort;
	}
}
