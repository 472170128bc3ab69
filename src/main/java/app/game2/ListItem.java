package app.game2;

public final class ListItem {

	public String label;

	public short level, cost;

	public boolean selected = false;

	static {

		new ObjectList();

	}

	public ListItem(String label, short level, short cost) {

		this.level = level;

		this.cost  = cost;

		this.label = label;

	}

}
