package app.game2;

public final class MenuNavigator {

  public int cursor;

  private static MenuNavigator instance;

  public ObjectList tabs = new ObjectList();

  public ObjectList options;

  public static boolean showHelp, dirty, autoOpen, pendingClose;

  static {

    new ObjectList();

  }

  public MenuNavigator() {

    this.cursor = 0;

    this.options = new ObjectList();

    this.tabs.addElement(new ChatLog(StringTable.tabOptions[0], 0));

    this.tabs.addElement(new ChatLog(StringTable.tabInfo[0], 1));

    this.tabs.addElement(new ChatLog(StringTable.tabMain[0], 3));

    this.tabs.addElement(new ChatLog(StringTable.tabExit[0], 4));

    ChatLog mainTab;

    mainTab = findTab(StringTable.tabMain[0]);

    mainTab.append("" + StringTable.tabMain[1]);

    mainTab.append("" + StringTable.tabMain[2]);

    mainTab.append("" + StringTable.tabMain[3]);

    findTab(StringTable.tabInfo[0]).append("" + StringTable.tabInfo[1]);

    findTab(StringTable.tabExit[0]).append("" + StringTable.tabExit[1]);

    findTab(StringTable.tabOptions[0]).append("" + StringTable.tabOptions[1]);

  }

  public final void setCursor(int cursor) {

    this.cursor = cursor;

  }

  public final ChatLog findTab(String key) {

    ChatLog item;

    for (int i = 0; i < this.tabs.size(); i++) {

      if ((item = (ChatLog) this.tabs.elementAt(i)).sender.equals(key)) {

        return item;

      }

    }

    return null;

  }

  public final void selectPrevious() {

    this.cursor--;

    if (this.cursor < 0) {

      this.cursor = this.tabs.size() - 1;

    }

  }

  public final boolean hasOption(String key) {

    for (int i = 0; i < this.options.size(); i++) {

      if (((String) this.options.elementAt(i)).equals(key)) {

        return true;

      }

    }

    return false;

  }

  public static void reset() {

    instance = null;

  }

  public final void selectLast() {

    this.cursor = this.tabs.size() - 1;

  }

  public static MenuNavigator getInstance() {

    if (instance == null) {

      return instance = new MenuNavigator();

    }

    return instance;

  }

  public final void addOption(String key) {

    for (int i = 0; i < this.options.size(); i++) {

      if (((String) this.options.elementAt(i)).equals(key)) {

        return;

      }

    }

    this.options.addElement(key);

  }

  public final ChatLog getCurrentTab() {

    return (ChatLog) this.tabs.elementAt(this.cursor);

  }

  public final void selectTab(ChatLog c) {

    this.cursor = this.tabs.indexOf(c);

  }

  public final void removeOption(String key) {

    for (int i = 0; i < this.options.size(); i++) {

      if (((String) this.options.elementAt(i)).equals(key)) {

        this.options.removeElementAt(i);

        return;

      }

    }

  }

  public final void selectNext() {

    this.cursor++;

    if (this.cursor > this.tabs.size() - 1) {

      this.cursor = 0;

    }

  }

  public final ChatLog addTab(String key) {

    ChatLog c = new ChatLog(key, 2);

    if (!GameCanvas.touchEnabled) {

      c.append("" + StringTable.touchHint);

    }

    this.tabs.addElement(c);

    return c;

  }

  public final void updateTab(String sender, String key, String text) {

    ChatLog c;

    if ((c = findTab(sender)) == null) {

      c = addTab(sender);

    }

    c.appendTagged(key, text);

  }

}
