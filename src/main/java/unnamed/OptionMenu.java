package unnamed;

/** The option menu's entries (PendingItem), searched by title. */
public final class OptionMenu {
	private static OptionMenu instance;
	public SyncList items = new SyncList();

	static {
		new SyncList();
	}

	public static OptionMenu getInstance() {
		if (instance == null) {
			instance = new OptionMenu();
		}
		return instance;
	}

	public final PendingItem findItem(String title) {
		for (int i = 0; i < this.items.size(); i++) {
			PendingItem item = (PendingItem) this.items.elementAt(i);
			if (item.title.equals(title)) {
				return item;
			}
		}
		return null;
	}

	public final boolean containsOption(String title) {
		return findItem(title) != null;
	}

	public final void removeOption(String title) {
		PendingItem item = findItem(title);
		if (item != null) {
			this.items.removeElement(item);
		}
	}

	// sets the value an owner gave an entry, adding the entry (deletable) when it is new
	public final void setItemValue(String title, String owner, String value) {
		PendingItem item = findItem(title);
		if (item == null) {
			item = new PendingItem(title, 2);
			this.items.addElement(item);
		}
		item.owner = owner;
		item.value = value;
	}
}
