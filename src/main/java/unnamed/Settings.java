package unnamed;

/** The option menu's entries as a numbered list ("1. title") and their values as numbers. */
public final class Settings {
	public static SyncList createList() {
		SyncList list = new SyncList();
		SyncList items = OptionMenu.getInstance().items;
		for (int i = 0; i < items.size(); i++) {
			list.addElement((i + 1) + ". " + ((PendingItem) items.elementAt(i)).title);
		}
		return list;
	}

	// the entry's value; 5 (a random value) when it has none
	public static int getInt(String title) {
		PendingItem item = OptionMenu.getInstance().findItem(title);
		if (item == null || item.value == null) {
			return 5;
		}
		int value = BotController.parseIntSafe(item.value);
		return value < 0 ? 5 : value;
	}
}
