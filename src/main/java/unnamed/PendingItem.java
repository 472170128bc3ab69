package unnamed;

/** An entry of the option menu: its title, its kind (2 = one the player may delete), and the value set for it. */
public final class PendingItem {
	public String title;
	public int kind;
	public String owner;
	public String value;

	public PendingItem(String title, int kind) {
		this.title = title;
		this.kind = kind;
	}
}
