/*
 * Keeps one shared instance holding a list of PendingItem tabs, an index cursor into it, and a
 * list of option strings without duplicates. getInstance creates the instance lazily, and reset
 * drops it so the next call rebuilds the four fixed tabs. next and previous move the cursor with
 * wrap-around, and getSelected reads the tab under it. updateTab changes a tab's text and creates
 * the tab first when no tab has that name.
 */
package game3;

public final class MenuManager {
    private static MenuManager instance;

    /**
     * Cursor into tabs; setIndex and select store whatever they are given, and getSelected reads
     * through it.
     */
    public int index;
    public ObjectList tabs;
    public static boolean showTab, menuVisible, menuLocked, hasBank;
    /**
     * Holds option names; addOption keeps each name at most once.
     */
    public ObjectList options;

    static {
        new ObjectList();
    }

    public MenuManager() {
        tabs = new ObjectList();
        this.index = 0;
        this.options = new ObjectList();

        // The fixed tabs use codes 0, 1, 3 and 4; tabs added later through addTab use 2.
        tabs.addElement(new PendingItem(StringConstants.tabOne[0], 0));
        tabs.addElement(new PendingItem(StringConstants.tabTwo[0], 1));
        tabs.addElement(new PendingItem(StringConstants.tabThree[0], 3));
        tabs.addElement(new PendingItem(StringConstants.tabFour[0], 4));

        // findTab returns the first tab with a matching name, so the sub-entries go to whichever
        // fixed tab comes first if two share a name.
        PendingItem tab = findTab(StringConstants.tabThree[0]);
        tab.addSub(new StringBuilder("").append(StringConstants.tabThree[1]).toString());
        tab.addSub(new StringBuilder("").append(StringConstants.tabThree[2]).toString());
        tab.addSub(new StringBuilder("").append(StringConstants.tabThree[3]).toString());

        tab = (findTab(StringConstants.tabTwo[0]));
        tab.addSub(new StringBuilder("").append(StringConstants.tabTwo[1]).toString());

        tab = (findTab(StringConstants.tabFour[0]));
        tab.addSub(new StringBuilder("").append(StringConstants.tabFour[1]).toString());

        tab = (findTab(StringConstants.tabOne[0]));
        tab.addSub(new StringBuilder("").append(StringConstants.tabOne[1]).toString());
    }

    public final void setIndex(int index) {
        this.index = index;
    }


    /**
     * Linear search comparing names with equals; returns null when none matches.
     */
    public final PendingItem findTab(String name) {
        for (int i = 0; i < tabs.size(); i++) {
            PendingItem tab = (PendingItem) tabs.elementAt(i);
            if (tab.name.equals(name))
                return tab;
        }
        return null;
    }


    /**
     * Wraps below zero to the last tab; with four tabs, index 0 becomes 3.
     */
    public final void previous() {
        this.index--;
        if (this.index < 0) {
            this.index = tabs.size() - 1;
        }
    }

    public final boolean hasOption(String name) {
        for (int i = 0; i < this.options.size(); i++)
            if (((String) this.options.elementAt(i)).equals(name))
                return true;
        return false;
    }

    /**
     * The next getInstance call builds a new manager with only the fixed tabs and no options.
     */
    public static void reset() {
        instance = null;
    }


    public final void selectLast() {
        this.index = tabs.size() - 1;
    }

    public static MenuManager getInstance() {
        if (instance == null)
            return instance = new MenuManager();
        else
            return instance;
    }

    /**
     * Ignores names already present, so each name is stored at most once.
     */
    public final void addOption(String name) {
        for (int i = 0; i < this.options.size(); i++) {
            String option = (String) this.options.elementAt(i);
            if (option.equals(name))
                return;
        }
        this.options.addElement(name);
    }

    public final PendingItem getSelected() {
        return (PendingItem) tabs.elementAt(this.index);
    }

    public final void select(PendingItem item) {
        this.index = tabs.indexOf(item);
    }

    /**
     * Removes only the first equal entry and does nothing when the name is absent.
     */
    public final void removeOption(String name) {
        for (int i = 0; i < this.options.size(); i++) {
            String option = (String) this.options.elementAt(i);
            if (option.equals(name)) {
                this.options.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Wraps past the end to zero; with four tabs, index 3 becomes 0.
     */
    public final void next() {
        this.index++;
        if (this.index > tabs.size() - 1)
            this.index = 0; 
    }

    /**
     * The bank sub-entry is added only outside guest mode, and the tab is appended at the end of
     * the list.
     */
    public final PendingItem addTab(String name) {
        PendingItem tab = new PendingItem(name, 2);
        if (!GameScreen.guestMode)
            tab.addSub(new StringBuilder("").append(StringConstants.bankText).toString());
        tabs.addElement(tab);
        return tab;
    }

    /**
     * Looks up by name first, so repeated calls with the same name update one tab and do not add
     * duplicates.
     */
    public final void updateTab(String name, String first, String second) {
        PendingItem tab;
        if ((tab = findTab(name)) == null) {
            tab = addTab(name);
        }
        tab.setText(first, second);
    }
}
