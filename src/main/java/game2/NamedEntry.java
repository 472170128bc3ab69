package game2;

//Class to represent a named data entry with rank and power
public final class NamedEntry {
	public short rank; // Rank value
	public String name; // Name string
	public short power; // Power level
	public boolean active = false; // Indicates if active

	static {
		new SyncVector();
	}

	// Constructor for named entry
	public NamedEntry(String name, short power, short rank) {
		this.power = power;
		this.rank = rank;
		this.name = name;
	}
}
