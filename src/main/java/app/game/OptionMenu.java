package app.game;

public final class OptionMenu {
   private static OptionMenu instance;
   public static boolean flagSound;
   public SyncVector activeFlags;
   public static boolean flagVibrate;
   public SyncVector entries = new SyncVector();
   public int selectedIndex;
   public static boolean flagMusic;
   public static boolean flagNotify;

   static {
      new SyncVector();
   }

   public final void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }

   public final MenuEntry findEntry(String name) {
      for(int i = 0; i < this.entries.size(); ++i) {
         MenuEntry entry;
         if ((entry = (MenuEntry)this.entries.elementAt(i)).name.equals(name)) {
            return entry;
         }
      }

      return null;
   }

   public final void selectPrevious() {
      --this.selectedIndex;
      if (this.selectedIndex < 0) {
         this.selectedIndex = this.entries.size() - 1;
      }

   }

   public final boolean hasActiveFlag(String flag) {
      for(int i = 0; i < this.activeFlags.size(); ++i) {
         if (((String)this.activeFlags.elementAt(i)).equals(flag)) {
            return true;
         }
      }

      return false;
   }

   public static void clearInstance() {
      instance = null;
   }

   public final void selectLast() {
      this.selectedIndex = this.entries.size() - 1;
   }

   public static OptionMenu getInstance() {
      return instance == null ? (instance = new OptionMenu()) : instance;
   }

   public final void addActiveFlag(String flag) {
      for(int i = 0; i < this.activeFlags.size(); ++i) {
         if (((String)this.activeFlags.elementAt(i)).equals(flag)) {
            return;
         }
      }

      this.activeFlags.addElement(flag);
   }

   public final MenuEntry getSelectedEntry() {
      return (MenuEntry)this.entries.elementAt(this.selectedIndex);
   }

   public final void setSelectedEntry(MenuEntry entry) {
      this.selectedIndex = this.entries.indexOf(entry);
   }

   public final void removeActiveFlag(String flag) {
      for(int i = 0; i < this.activeFlags.size(); ++i) {
         if (((String)this.activeFlags.elementAt(i)).equals(flag)) {
            this.activeFlags.removeElementAt(i);
            return;
         }
      }

   }

   public final void selectNext() {
      ++this.selectedIndex;
      if (this.selectedIndex > this.entries.size() - 1) {
         this.selectedIndex = 0;
      }

   }

   public final MenuEntry addEntry(String name) {
      MenuEntry entry = new MenuEntry(name, 2);
      if (!GameSettings.hideFallbackLabel) {
         entry.addLine((new StringBuilder("")).append(StringConstants.fallbackLabel).toString());
      }

      this.entries.addElement(entry);
      return entry;
   }

   public final void upsertEntry(String name, String first, String second) {
      MenuEntry entry;
      if ((entry = this.findEntry(name)) == null) {
         entry = this.addEntry(name);
      }

      entry.setValues(first, second);
   }

   public OptionMenu() {
      this.selectedIndex = 0;
      this.activeFlags = new SyncVector();
      this.entries.addElement(new MenuEntry(StringConstants.optionNames[0], 0));
      this.entries.addElement(new MenuEntry(StringConstants.musicNames[0], 1));
      this.entries.addElement(new MenuEntry(StringConstants.vibrateNames[0], 3));
      this.entries.addElement(new MenuEntry(StringConstants.notifyNames[0], 4));
      MenuEntry vibrateEntry;
      (vibrateEntry = this.findEntry(StringConstants.vibrateNames[0])).addLine((new StringBuilder("")).append(StringConstants.vibrateNames[1]).toString());
      vibrateEntry.addLine((new StringBuilder("")).append(StringConstants.vibrateNames[2]).toString());
      vibrateEntry.addLine((new StringBuilder("")).append(StringConstants.vibrateNames[3]).toString());
      this.findEntry(StringConstants.musicNames[0]).addLine((new StringBuilder("")).append(StringConstants.musicNames[1]).toString());
      this.findEntry(StringConstants.notifyNames[0]).addLine((new StringBuilder("")).append(StringConstants.notifyNames[1]).toString());
      this.findEntry(StringConstants.optionNames[0]).addLine((new StringBuilder("")).append(StringConstants.optionNames[1]).toString());
   }
}
