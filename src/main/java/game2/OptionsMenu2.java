/*
 * Keeps one shared menu: a list of tab Contacts, a duplicate-free list of option strings, and
 * selected, the current tab position. The constructor builds four tabs from StringTable and fills
 * their text; getInstance creates the menu lazily and reset drops it, so the next getInstance
 * rebuilds it. next and previous wrap selected around the tab list.
 */
package game2;

public final class OptionsMenu2 {
    public int selected; // Selected tab index
    public SyncVector options; // Option menu entries
    public SyncVector tabs; // Tab menu entries
    private static OptionsMenu2 instance; // Singleton menu instance

	static {
		new SyncVector();
	}

	public OptionsMenu2() {
		selected = 0;
		tabs = new SyncVector();
		options = new SyncVector();
	    tabs.addElement(new Contact(StringTable.firstTabLines[0], 0));
	    tabs.addElement(new Contact(StringTable.secondTabLines[0], 1));
	    // The tabs carry codes 0, 1, 3 and 4; addTab gives later tabs code 2.
	    tabs.addElement(new Contact(StringTable.thirdTabLines[0], 3));
	    tabs.addElement(new Contact(StringTable.fourthTabLines[0], 4));

		// Tabs are found by title, so when two titles are equal the text goes to the first such
		// tab.
		Contact c = findTab(StringTable.thirdTabLines[0]);

		// Prefixing "" turns each table line into a String, and a null line becomes the text
		// "null".
		c.addText("" + StringTable.thirdTabLines[1]);
		c.addText("" + StringTable.thirdTabLines[2]);
		c.addText("" + StringTable.thirdTabLines[3]);

		c = findTab(StringTable.secondTabLines[0]);
		c.addText("" + StringTable.secondTabLines[1]);

	    c = findTab(StringTable.fourthTabLines[0]);
	    c.addText("" + StringTable.fourthTabLines[1]);

	    c = findTab(StringTable.firstTabLines[0]);
	    c.addText("" + StringTable.firstTabLines[1]);
	}

	// Sets selected tab index
	public final void setSelectedIndex(int index) {
		this.selected = index;
	}

	// Finds tab by name
	public final Contact findTab(String name) {
		Contact found = null;

		for (int i = 0; i < tabs.size(); i++) {
			Contact tab = (Contact)tabs.elementAt(i);

			// The first title match wins; when there is no match the loop ends and null is
			// returned.
			if (tab.title.equals(name)) {
				return tab;
			}
		}

		return found;
	}

	// Decrements selected tab index cyclically
	public final void previous() {
		// With four tabs, moving back from 0 wraps to 3.
		selected--;
		if (selected < 0) {
			selected = tabs.size() - 1;
		}
	}

	// Checks if option exists
	public final boolean hasOption(String name) {
		for (int i = 0; i < options.size(); i++) {
			if (((String)options.elementAt(i)).equals(name)) {
				return true;
			}
		}

		return false;
	}

	public static boolean showGraphics = false;
	public static boolean showSounds = false;
	public static boolean showMusic = false;
	public static boolean showHints = false;

	public final void selectLast() {
		selected = tabs.size() - 1;
	}

	// Returns singleton instance
	public static OptionsMenu2 getInstance() {
		if (instance == null) {
			instance = new OptionsMenu2();
			return instance;
		}

		return instance;
	}

	// Adds option if not existing
	public final void addOption(String option) {
		// A linear scan keeps options free of duplicates and in insertion order.
		for (int i = 0; i < options.size(); i++) {
			if (((String)options.elementAt(i)).equals(option)) {
				return;
			}
		}

		options.addElement(option);
	}

	public final Contact getSelected() {
		// selected must lie within 0 to tabs.size() - 1, because elementAt uses it directly.
		return (Contact)tabs.elementAt(selected);
	}

	// Resets singleton instance
	public static void reset() {
		instance = null;
	}

	public final void setSelected(Contact tab) {
		selected = tabs.indexOf(tab);
	}

	public final void removeOption(String option) {
		// Only the first match is removed; addOption keeps duplicates out, so there is at most
		// one.
		for (int i = 0; i < options.size(); i++) {
			if (((String)options.elementAt(i)).equals(option)) {
				options.removeElementAt(i);
				return;
			}
		}

	}

	// Increments selected tab index cyclically
	public final void next() {
		// With four tabs, moving forward from 3 wraps to 0.
		selected++;
		if (selected > tabs.size() - 1) {
			selected = 0;
		}
	}

	// Adds a new tab with title
	public final Contact addTab(String title) {
		Contact tab = new Contact(title, 2);

		// The key hint line is added only when touch input is off.
		if (!GameScreen.touchEnabled) {
			tab.addText("" + StringTable.keyHint);
		}

		tabs.addElement(tab);
		return tab;
	}

	// Adds label-value entry to tab, creating tab if absent
	public final void addTabEntry(String title, String label, String text) {
		Contact tab;
		// The tab is created on first use, so later entries with the same title go to that tab.
		if ((tab = findTab(title)) == null) {
			tab = addTab(title);
		}
		tab.addLabeled(label, text);
	}
}
