package unnamed;

/** A party member: its id, its character when it is on the map, and its name. */
public final class Ally {
	public int id;
	public Player2 character;
	public String label;

	public Ally(int id, String label) {
		this.id = id;
		this.label = label;
	}
}
